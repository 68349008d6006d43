/*
 * Parses an author's column page object. Each ColumnList entry becomes a SpecialColumnNewItem
 * built with type 0, and an Owner object becomes a SpecialDiaristItem.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnAutherItem
{
    public ArrayList<SpecialColumnNewItem> mColumnList = new ArrayList<SpecialColumnNewItem>();
    /**
     * Stays null when the JSON is null or has no Owner object.
     */
    public SpecialDiaristItem mOwner;

    public SpecialColumnAutherItem(JSONObject jsonObject)
    {
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("ColumnList");
            // An absent or empty ColumnList leaves the list empty, as it was initialized; clear
            // runs only just before filling from a non-empty array.
            if ((jsonObject.optJSONArray("ColumnList") != null) && (jsonObject.optJSONArray("ColumnList").length() > 0))
            {
                this.mColumnList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.mColumnList.add(new SpecialColumnNewItem(jsonArray.optJSONObject(i), 0));
                }
            }
            if (jsonObject.optJSONObject("Owner") != null) {
                this.mOwner = new SpecialDiaristItem(jsonObject.optJSONObject("Owner"));
            }
        }
    }
}
