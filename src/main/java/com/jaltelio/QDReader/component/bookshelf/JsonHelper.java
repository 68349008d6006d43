/*
 * Reads org.json objects without failing on null. Key checks treat a null object, a blank key or a
 * JSON null value as absent, and getArray turns a missing or mistyped array into an empty array,
 * or into null on request.
 */
package com.jaltelio.QDReader.component.bookshelf;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper
{
    private static boolean defaultBoolean = false;
    private static double defaultDouble = 0.0D;
    private static int defaultInt = 0;
    private static long defaultLong = 0L;
    private static Object defaultObject = null;
    private static String defaultString = "";

    private static JSONArray newJsonArray()
    {
        return new JSONArray();
    }

    /**
     * Never returns null: a missing or non-array value yields a new empty array.
     */
    public static JSONArray optArray(JSONObject json, String key)
    {
        return getArray(json, key, false);
    }

    /**
     * Blank means null, empty, whitespace only, or the word null in any case, so a key of " " or
     * "NULL" is treated as absent.
     */
    private static boolean isBlank(String content)
    {
        return (content == null || "".equals(content) || "".equals(content.trim()) || "null".equalsIgnoreCase(content));
    }

    public static boolean isNull(JSONObject json, String key)
    {
        if ((json == null) || (isBlank(key))) {
            return true;
        }
        return json.isNull(key);
    }

    public static boolean hasKey(JSONObject json, String key)
    {
        if (isNull(json, key)) {
            return false;
        }
        return json.has(key);
    }

    // allowNull: return null instead of an empty array when the key is missing or unreadable
    public static JSONArray getArray(JSONObject json, String key, boolean allowNull)
    {
        JSONArray array = null;
        if (hasKey(json, key)) {
            try
            {
                // A key holding a non-array, for example the string "abc", throws JSONException
                // here and falls to the catch below.
                array = json.getJSONArray(key);
                if ((array == null) && (!allowNull)) {
                    array = newJsonArray();
                }
            }
            catch (JSONException e)
            {
                Logger.exception(e);
                if (allowNull) {
                    array = null;
                } else {
                    array = newJsonArray();
                }
            }
        } else if (!allowNull) {
            array = newJsonArray();
        }
        return array;
    }
}
