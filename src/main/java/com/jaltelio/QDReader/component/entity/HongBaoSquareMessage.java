/*
 * Parses a JSON response into an ordered list of message lines. The constructor walks the Data
 * array and wraps each object in a Data holder, which keeps only its text.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news strip of the red packet square: the lines under "Data", each with its text under
 * "Message".
 */
public class HongBaoSquareMessage {

    public static class Data {
        private String message;

        public Data(JSONObject json) {
            message = json.optString("Message");
        }

        public String getMessage() {
            return message;
        }
    }

    private List<Data> data = new ArrayList<>();

    public HongBaoSquareMessage(JSONObject json) {
        // A null response or a missing Data array leaves the list empty, never null.
        JSONArray array = json == null ? null : json.optJSONArray("Data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped, so list positions may not match array
                // indices.
                if (item != null) {
                    data.add(new Data(item));
                }
            }
        }
    }

    public List<Data> getData() {
        return data;
    }
}
