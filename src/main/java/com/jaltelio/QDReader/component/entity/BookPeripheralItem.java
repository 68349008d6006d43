/*
 * Describes an item related to a book, with a title, description, icon and action URL. It is
 * filled either by Gson from the annotated keys or by the constructors here. The icon can be a
 * remote URL or a local drawable.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

public class BookPeripheralItem {
    /**
     * There is no name annotation, so Gson uses the field name itself.
     */
    public long QDBookId;
    @SerializedName(value = "Id")
    public String Id;
    @SerializedName(value = "Title")
    public String Title;
    /**
     * The JSON key is "Desc", but the field is named Description.
     */
    @SerializedName(value = "Desc")
    public String Description;
    @SerializedName(value = "Name")
    public String Name;
    @SerializedName(value = "IconUrl")
    public String IconUrl;
    @SerializedName(value = "ActionUrl")
    public String ActionUrl;
    /**
     * 本地图标资源Id
     */
    public int IconDrawableId;

    public BookPeripheralItem(String title, String description, String actionUrl) {
        Title = title;
        Description = description;
        ActionUrl = actionUrl;
    }

    /**
     * Chains to the three-argument constructor, then records a local drawable as the icon.
     */
    public BookPeripheralItem(String title, String description, int iconDrawableId, String actionUrl) {
        this(title, description, actionUrl);
        this.IconDrawableId = iconDrawableId;
    }
}
