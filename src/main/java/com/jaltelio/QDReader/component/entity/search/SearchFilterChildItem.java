/*
 * Builds one choice from a JSONObject; a null object leaves Id at 0 and Name null.
 */
package com.jaltelio.QDReader.component.entity.search;

import org.json.JSONObject;

/**
 * One choice inside a search filter group.
 */
public class SearchFilterChildItem {
    public long Id;
    public String Name;

    public SearchFilterChildItem(JSONObject json) {
        if (json != null) {
            Id = json.optLong("Id");
            Name = json.optString("Name");
        }
    }
}
