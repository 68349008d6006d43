/*
 * Holds one special-topic banner read from JSON. The title comes from the "ActionText" key and the
 * picture from "ImageUrl". The constructor does not set Pos.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BookStoreSpecialTopicItem {
    public String Title;
    public String Pic;
    public String ActionUrl;
    public int Pos;

    public BookStoreSpecialTopicItem(JSONObject object) {
        if (object != null) {
            Title = object.optString("ActionText");
            Pic = object.optString("ImageUrl");
            ActionUrl = object.optString("ActionUrl");
        }
    }
}
