/*
 * Stores and reads single values in the private preferences file "ywlogin_share_date". The typed
 * accessor is chosen from the runtime class of the value for put, or of the default for get.
 */
package com.ixlefen.ywlogin;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static void put(Context context, String key, Object value) {
        // A null value throws NullPointerException here. A type outside the five handled, such as
        // Double, writes nothing, but the empty edit is still committed.
        String simpleName = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = context.getSharedPreferences("ywlogin_share_date", 0).edit();
        if ("String".equals(simpleName)) {
            editor.putString(key, ((String) value));
        } else if ("Integer".equals(simpleName)) {
            editor.putInt(key, ((Integer) value));
        } else if ("Boolean".equals(simpleName)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(simpleName)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(simpleName)) {
            editor.putLong(key, (Long) value);
        }

        // commit writes synchronously, so the value is on disk once put returns.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // defaultValue must not be null, since it alone decides the type. Any other type returns
        // null. Reading a key with a type different from the one stored throws ClassCastException.
        String simpleName = defaultValue.getClass().getSimpleName();
        SharedPreferences prefs = context.getSharedPreferences("ywlogin_share_date", 0);
        if ("String".equals(simpleName)) {
            return prefs.getString(key, ((String) defaultValue));
        } else if ("Integer".equals(simpleName)) {
            return prefs.getInt(key, ((Integer) defaultValue));
        } else if ("Boolean".equals(simpleName)) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(simpleName)) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else {
            return "Long".equals(simpleName) ? prefs.getLong(key, (Long) defaultValue) : null;
        }
    }
}
