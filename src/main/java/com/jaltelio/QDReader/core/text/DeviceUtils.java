/*
 * Each method compares Build.MANUFACTURER with one maker name, ignoring case; other spellings of a
 * maker are not matched.
 */
package com.jaltelio.QDReader.core.text;

import android.os.Build;

/**
 * Tells the device makers whose notch APIs DeviceUtil reads, from Build.MANUFACTURER.
 */
public class DeviceUtils {

    public static boolean isXiaomi() {
        // Calling equalsIgnoreCase on the literal needs no null check; a null MANUFACTURER simply
        // gives false.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** vivo, the maker whose android.util.FtFeature DeviceUtil asks */
    public static boolean isFt() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** whether the reader's read-area setting is left out on this device; no device is known to lack it */
    public static boolean isReadAreaUnsupported() {
        // Constant false, so the unsupported branch in every caller is never taken.
        return false;
    }
}
