/*
 * Gson and JsonParser instances are cached per thread, so each thread builds its own on first use
 * and then reuses it; every other JSON method reaches them through getGson and getJsonParser.
 * toMap turns an object into a Map by serializing it to JSON text and parsing it back. The
 * conversion methods print the stack trace and return null instead of throwing when input is empty
 * or malformed. The reflection helpers read a named field from an object, and isDebuggable tests
 * one bit of the application's info flags.
 */
package com.jaltelio.QDReader.autotracker.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.Map;

public class JsonHelper {
    /**
     * Holds one instance per thread, so no Gson or parser is shared across threads; each starts as
     * null on a thread until first requested.
     */
    private static ThreadLocal<Gson> gsonHolder = new ThreadLocal();
    private static ThreadLocal<JsonParser> jsonParserHolder = new ThreadLocal();

    /**
     * Builds the thread's Gson on the first call and stores it, so later calls on the same thread
     * return that same instance.
     */
    public static Gson getGson() {
        Gson gson = gsonHolder.get();
        if (gson != null) {
            return gson;
        }
        gson = new Gson();
        gsonHolder.set(gson);
        return gson;
    }

    public static JsonParser getJsonParser() {
        JsonParser jsonParser = jsonParserHolder.get();
        if (jsonParser != null) {
            return jsonParser;
        }
        jsonParser = new JsonParser();
        jsonParserHolder.set(jsonParser);
        return jsonParser;
    }

    /**
     * Serializes obj to JSON text, parses it as an object and converts it to Map<String, Object>.
     * Gson maps JSON numbers to Double here, so an int field 3 comes back as 3.0. A null obj
     * serializes to "null", which is not an object, so parseJson returns null and the result is
     * null.
     */
    public static Map<String, Object> toMap(Object obj) {
        Map<String, Object> map = null;
        try {
            map = fromJson(parseJson(getGson().toJson(obj)), new TypeToken<Map<String, Object>>() {
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return map;
    }

    /**
     * Returns null instead of throwing when conversion fails. The TypeToken form keeps generic
     * parameters such as Map<String, Object> that a plain Class cannot express.
     */
    public static <T> T fromJson(JsonElement jsonElement, TypeToken<T> typeToken) {
        T t = null;
        try {
            t = getGson().fromJson(jsonElement, typeToken.getType());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return t;
    }

    public static <T> T fromJson(JsonElement jsonElement, Class<T> cls) {
        T t = null;
        try {
            t = getGson().fromJson(jsonElement, cls);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return t;
    }

    /**
     * Null or empty text skips parsing and returns null. Text that parses to an array, a primitive
     * or JSON null also returns null, because getAsJsonObject throws and the exception is caught.
     */
    public static JsonObject parseJson(String str) {
        JsonObject jsonObject = null;
        if (!TextUtils.isEmpty(str)) {
            JsonParser jsonParser = getJsonParser();
            try {
                jsonObject = jsonParser.parse(str).getAsJsonObject();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return jsonObject;
    }

    /**
     * The found field is made accessible so private fields can be read. Null is returned both when
     * no field is found and when the field holds null, and callers cannot tell these cases apart.
     */
    public static Object getFieldValue(Object obj, String str) {
        Object value = null;
        Field findField = findField(obj, str);
        if (findField != null) {
            findField.setAccessible(true);
            try {
                value = findField.get(obj);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return value;
    }

    // Looks up a declared field by name, walking up the class hierarchy.
    public static Field findField(Object obj, String str) {
        Field field = null;
        if (!(TextUtils.isEmpty(str) || obj == null)) {
            Class cls = obj.getClass();
            // Each NoSuchFieldException moves one level up the hierarchy; reaching Object ends the
            // search with null.
            while (cls != Object.class) {
                try {
                    Field declaredField = cls.getDeclaredField(str);
                    return declaredField;
                } catch (NoSuchFieldException unused) {
                    cls = cls.getSuperclass();
                } catch (NullPointerException e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                } catch (SecurityException e2) {
                    ThrowableExtension.printStackTrace(e2);
                    return null;
                } catch (Exception e3) {
                    ThrowableExtension.printStackTrace(e3);
                    return null;
                }
            }
        }
        return field;
    }

    public static boolean isDebuggable(Context context) {
        boolean z = true;
        try {
            // Tests the flag bit with value 2; any exception, including one from a null context,
            // yields false.
            if (!((context.getApplicationInfo().flags & 2) != 0)) {
                z = false;
            }
            return z;
        } catch (Exception unused) {
            return false;
        }
    }
}
