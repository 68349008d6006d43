/*
 * Reads an admin's id, nickname, avatar url and fan level from one JSON object in the constructor;
 * the getters only return them.
 */
package com.jaltelio.QDReader.component.entity.msg;

import org.json.JSONObject;

/**
 * An administrator of a book's discussion area.
 */
public class DiscussAreaAdminItem {
    private long userId;
    private String name;
    private String headImageUrl;
    private String level;

    public DiscussAreaAdminItem(JSONObject json) {
        // With a null object every field keeps its default: 0 for the id and null for the strings.
        if (json != null) {
            userId = json.optLong("UserId");
            name = json.optString("NickName");
            headImageUrl = json.optString("HeadImage");
            level = json.optString("FansLevel");
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getLevel() {
        return level;
    }
}
