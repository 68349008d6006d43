/*
 * Parses one filter group from JSON: its name, the request key inherited from SearchOptionItem,
 * the select type, and the choices, each built as a SearchFilterChildItem.
 */
package com.jaltelio.QDReader.component.entity.search;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A filter group of the search result menu. SelectType 0 allows one choice, other values several.
 */
public class SearchFilterItem extends SearchOptionItem {
    public String Name;
    public int SelectType;
    /**
     * Initialized at the declaration so the list is empty, never null, even when the JSON is null
     * or has no Childs array.
     */
    public ArrayList<SearchFilterChildItem> Childs = new ArrayList<>();

    public SearchFilterItem(JSONObject json) {
        if (json != null) {
            Name = json.optString("Name");
            KeyName = json.optString("KeyName");
            SelectType = json.optInt("SelectType");
            JSONArray childs = json.optJSONArray("Childs");
            if (childs != null) {
                for (int i = 0; i < childs.length(); i++) {
                    JSONObject child = childs.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so Childs can be shorter than
                    // the array.
                    if (child != null) {
                        Childs.add(new SearchFilterChildItem(child));
                    }
                }
            }
        }
    }
}
