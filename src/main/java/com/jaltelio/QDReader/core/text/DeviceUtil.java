/*
 * Detects whether the screen has a display cutout and reports its size, choosing a detection route
 * by vendor checks from DeviceUtils. isNotchScreen and getNotchSize test the vendors in the same
 * order, so a device matching two checks always takes the first branch in both. Most routes use
 * reflection into platform classes outside the public SDK. Each route catches its own failures and
 * returns false or a default, so callers never see a reflection exception.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;

import java.lang.reflect.Method;

public class DeviceUtil {
    /**
     * Returns false without probing anything when none of the four vendor checks match.
     */
    public static boolean isNotchScreen(Context context) {
        boolean hasNotch = false;
        if (DeviceUtils.isXiaomi()) {
            hasNotch = hasXiaomiNotch(context);
        } else if (DeviceUtils.isHuawei()) {
            hasNotch = hasHuaweiNotch(context);
        } else if (DeviceUtils.isFt()) {
            hasNotch = hasFtNotch(context);
        } else if (DeviceUtils.isOppo()) {
            hasNotch = hasOppoNotch(context);
        }

        return hasNotch;
    }

    /**
     * Returns a two-element array, or null when no vendor check matches, so callers must test for
     * null. It never consults isNotchScreen, so a size comes back even on devices that report no
     * cutout.
     */
    public static int[] getNotchSize(Context context) {
        int[] size;
        if (DeviceUtils.isXiaomi()) {
            // The second entry is the framework status_bar_height dimension in pixels, read from
            // the android package resources.
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
            size = new int[]{324, statusBarHeight};
            return size;
        } else if (DeviceUtils.isHuawei()) {
            return getHuaweiNotchSize(context);
        } else {
            if (DeviceUtils.isFt()) {
                // The dp values go through DensityUtil, so the pixel size scales with screen
                // density.
                int width = DensityUtil.dpToPx(100.0F);
                int height = DensityUtil.dpToPx(27.0F);
                size = new int[]{width, height};
                return size;
            } else if (DeviceUtils.isOppo()) {
                size = new int[]{324, 80};
                return size;
            } else {
                return null;
            }
        }
    }

    /**
     * Calls the static getNotchSize on a class found through the app class loader; the class
     * object passed as receiver is ignored for a static call. Any failure leaves the {0, 0}
     * default, so a zero size can mean either no data or a failed lookup.
     */
    public static int[] getHuaweiNotchSize(Context context) {
        int[] size = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getSizeMethod = notchSizeUtil.getMethod("getNotchSize");
            size = (int[]) getSizeMethod.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchInScreenUtil", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchInScreenUtil", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchInScreenUtil", "getNotchSize Exception");
        } finally {
            // any other throwable is swallowed and the current size returned
            return size;
        }
    }

    /**
     * Reflects into the same class as getHuaweiNotchSize. A missing class or method, or a null
     * result whose unboxing throws, ends in the catch blocks and yields false.
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchMethod = notchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (Boolean) hasNotchMethod.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchInScreenUtil", "hasNotchInScreen ClassNotFoundException");
            hasNotch = false;
        } catch (NoSuchMethodException e) {
            Log.e("NotchInScreenUtil", "hasNotchInScreen NoSuchMethodException");
            hasNotch = false;
        } catch (Exception e) {
            Log.e("NotchInScreenUtil", "hasNotchInScreen Exception");
            hasNotch = false;
        } finally {
            return hasNotch;
        }
    }

    public static boolean hasOppoNotch(Context context) {
        // Relies only on a package manager feature flag, so it needs no reflection or exception
        // handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasFtNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", new Class[]{Integer.TYPE});
            // The integer argument is passed to isFeatureSupport unchanged; any reflection or
            // unboxing failure is logged and becomes false.
            hasNotch = (Boolean) isFeatureSupport.invoke(ftFeature, new Object[]{Integer.valueOf(32)});
        } catch (Exception e) {
            Log.e("NotchInScreenUtil", "hasNotchInScreen Exception");
            hasNotch = false;
        } finally {
            return hasNotch;
        }
    }

    public static boolean hasXiaomiNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            // Reads the ro.miui.notch system property through the hidden SystemProperties.getInt
            // with a default of 0, so only an explicit value of 1 counts as a cutout.
            Integer notch = (Integer) getInt.invoke(systemProperties, new Object[]{new String("ro.miui.notch"), new Integer(0)});
            hasNotch = notch.intValue() == 1;
        } catch (Exception e) {
            // Prints the stack trace and leaves hasNotch false.
            ThrowableExtension.printStackTrace(e);
        } finally {
            return hasNotch;
        }
    }
}
