/*
 * Parses a book-list label from JSON. The grouping fields are not read from JSON, and callers set
 * them when arranging labels into groups.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BookListLabelItem {
    public Long Id;
    public String Name;
    public String Des;
    public int CategoryId = 1;
    public int BookListCount;
    public int groupId = 0;
    public boolean firstOfGroup = false;

    /**
     * The JSON object must be non-null. CategoryId stays 1, groupId stays 0 and firstOfGroup stays
     * false until a caller changes them.
     */
    public BookListLabelItem(JSONObject jsonObject) {
        Id = jsonObject.optLong("Id");
        Name = jsonObject.optString("Name");
        Des = jsonObject.optString("Des");
        BookListCount = jsonObject.optInt("BookListCount");
    }
}
