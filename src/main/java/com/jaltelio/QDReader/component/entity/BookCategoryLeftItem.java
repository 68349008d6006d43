/*
 * Gson-mapped left-hand category entry: an id, a name, and the position ids taken from the
 * PositionId array.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

public class BookCategoryLeftItem {
    @SerializedName(value = "PositionId")
    public String[] positions;
    @SerializedName(value = "Id")
    public int id;
    @SerializedName(value = "Name")
    public String categoryName;
}
