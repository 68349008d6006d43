/*
 * Reads one sort order from JSON and also sets the inherited KeyName; a null object leaves Id 0
 * and both strings null.
 */
package com.jaltelio.QDReader.component.entity.search;

import org.json.JSONObject;

/**
 * One sort order of the search result menu.
 */
public class SearchOrderItem extends SearchOptionItem {
    public int Id;
    public String Name;

    public SearchOrderItem(JSONObject json) {
        if (json != null) {
            Id = json.optInt("Id");
            Name = json.optString("Name");
            KeyName = json.optString("KeyName");
        }
    }
}
