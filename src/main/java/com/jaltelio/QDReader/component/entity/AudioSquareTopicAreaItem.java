/*
 * Topic-area tile holding an image URL, a topic id, a name and a description, created empty or
 * from a JSONObject. Pos is not parsed from JSON and is set only through setPos.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class AudioSquareTopicAreaItem {

    private String ImageUrl;
    private long TopicId;
    private String Name;
    private String Description;

    private int Pos;


    public AudioSquareTopicAreaItem() {
    }

    /**
     * Missing keys become "" or 0 through the opt* methods. There is no null guard, unlike
     * AuthorInfoItem, so a null jsonObject throws a NullPointerException at the first optString
     * call.
     */
    public AudioSquareTopicAreaItem(JSONObject jsonObject) {

        ImageUrl = jsonObject.optString("ImageUrl");
        TopicId = jsonObject.optLong("TopicId");
        Name = jsonObject.optString("Name");
        Description = jsonObject.optString("Description");

    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public long getTopicId() {
        return TopicId;
    }

    public void setTopicId(long topicId) {
        TopicId = topicId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getPos() {
        return Pos;
    }

    public void setPos(int pos) {
        Pos = pos;
    }
}
