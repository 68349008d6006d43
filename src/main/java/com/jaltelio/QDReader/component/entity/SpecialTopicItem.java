/*
 * Holds one topic parsed from a JSON object. Because it implements Serializable, Java
 * serialization writes all eight of its fields.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SpecialTopicItem implements Serializable {

    public long topicId;
    public String title;
    public String desc;
    public long columnCount;
    public String imageUrl;
    public long columnId;
    public int state;
    public int enable;

    public SpecialTopicItem() {

    }

    public SpecialTopicItem(JSONObject json) {
        if (json != null) {
            topicId = json.optLong("TopicId");
            title = json.optString("Title");
            desc = json.optString("Desc");
            imageUrl = json.optString("ImageUrl");
            columnCount = json.optLong("ColumnCount");
            // state is read from the Proceeding key, not from a key with the field's own name.
            state = json.optInt("Proceeding");
            columnId = json.optInt("ColumnId");
            enable = json.optInt("Enable");
        }
    }


}
