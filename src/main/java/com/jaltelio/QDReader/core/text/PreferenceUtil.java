/*
 * Reads and writes single values in private SharedPreferences files, using the "pref_utils" file
 * when no file name is given. Every write calls commit(), which blocks until the value is written
 * and returns whether it succeeded. A null context never throws. Writes then return false, and
 * reads return a fixed zero-like value instead of the caller's default.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static boolean saveString(Context context, String key, String value) {
        return saveString(context, "pref_utils", key, value);
    }

    public static boolean saveString(Context context, String fileName, String key, String value) {
        boolean result = false;
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously on the calling thread.
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            editor.putString(key, value);
            result = editor.commit();
        }

        return result;
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null through this overload.
        return getString(context, key, (String)null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString(context, "pref_utils", key, defaultValue);
    }

    public static String getString(Context context, String fileName, String key, String defaultValue) {
        // With a null context the result is "" rather than defaultValue, so callers cannot tell a
        // missing context from a stored empty string.
        return context != null ? context.getSharedPreferences(fileName, 0).getString(key, defaultValue) : "";
    }

    public static boolean saveInt(Context context, String key, int value) {
        return saveInt(context, "pref_utils", key, value);
    }

    public static boolean saveInt(Context context, String fileName, String key, int value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            editor.putInt(key, value);
            result = editor.commit();
        }

        return result;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, "pref_utils", key, defaultValue);
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        // A null context yields 0 whatever defaultValue is. Reading a key stored with another type
        // throws ClassCastException from SharedPreferences.
        return context != null ? context.getSharedPreferences(fileName, 0).getInt(key, defaultValue) : 0;
    }

    public static boolean saveLong(Context context, String key, long value) {
        return saveLong(context, "pref_utils", key, value);
    }

    public static boolean saveLong(Context context, String fileName, String key, long value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            editor.putLong(key, value);
            result = editor.commit();
        }

        return result;
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as -1 through this overload.
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, "pref_utils", key, defaultValue);
    }

    public static long getLong(Context context, String fileName, String key, long defaultValue) {
        // A null context gives 0L, not defaultValue.
        return context != null ? context.getSharedPreferences(fileName, 0).getLong(key, defaultValue) : 0L;
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        return saveBoolean(context, "pref_utils", key, value);
    }

    public static boolean saveBoolean(Context context, String fileName, String key, boolean value) {
        boolean result = false;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }

        return result;
    }

    // Another name the callers use for saveBoolean.
    public static boolean putBoolean(Context context, String key, boolean value) {
        return saveBoolean(context, key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, "pref_utils", key, defaultValue);
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        // A null context gives false whatever defaultValue is.
        return context != null ? context.getSharedPreferences(fileName, 0).getBoolean(key, defaultValue) : false;
    }

    /**
     * Removal exists only in this form, so callers must name the file, "pref_utils" included.
     * Removing an absent key still commits.
     */
    public static boolean removeKey(Context context, String fileName, String key) {
        boolean result = false;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, 0).edit();
            editor.remove(key);
            result = editor.commit();
        }

        return result;
    }
}
