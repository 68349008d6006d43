package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * The activity banner shown on the bookshelf: title, text, image and the link it opens.
 */
public class BookShelfActivityItem {
    private String title;
    private String content;
    private String image;
    private String actionUrl;

    public BookShelfActivityItem(JSONObject json) {
        if (json != null) {
            title = json.optString("Title");
            content = json.optString("Content");
            image = json.optString("Image");
            actionUrl = json.optString("ActionUrl");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
