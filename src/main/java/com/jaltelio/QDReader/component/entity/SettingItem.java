package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one key/value setting and turns it into ContentValues or a JSONObject.
 */
public class SettingItem {
    public String Key;
    public String Value;

    /**
     * The column names "Key" and "Value" must match the columns of the table these values are
     * written to.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("Key", Key);
        values.put("Value", Value);
        return values;
    }

    /**
     * A JSONException is logged rather than thrown, so the object returned can be partly filled.
     */
    public JSONObject getJSONObject() {
        JSONObject objectValue = new JSONObject();
        try {
            objectValue.put("Key", Key);
            objectValue.put("Value", Value);
        } catch (JSONException e) {
            Logger.exception(e);
        }
        return objectValue;
    }
}
