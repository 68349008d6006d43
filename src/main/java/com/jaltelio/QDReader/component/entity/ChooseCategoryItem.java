/*
 * Reads a category's Id and Name from JSON once, at construction; the getters only return them.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * A category that the reader can pick; a null JSON object gives id 0 and an empty name.
 */
public class ChooseCategoryItem {
    private int id;
    /**
     * Preset to empty so a null JSON still yields a non-null name.
     */
    private String name = "";

    public ChooseCategoryItem(JSONObject json) {
        if (json != null) {
            id = json.optInt("Id");
            name = json.optString("Name");
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
