/*
 * Holds one user entry parsed from a JSON object: id, column count, flag, avatar, nickname and
 * follow value.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class SpecialDiaristItem {
    public long userId;
    public int columnCount;
    public int flag;
    public String headImage;
    public String nickName;
    public int follow;

    public SpecialDiaristItem() {
    }

    /**
     * A null object leaves all fields at their defaults; a missing key gives 0 or an empty string.
     */
    public SpecialDiaristItem(JSONObject json) {
        if (json != null) {
            userId = json.optLong("UserId");
            columnCount = json.optInt("ColumnCount");
            flag = json.optInt("Flag");
            headImage = json.optString("HeadImage");
            nickName = json.optString("NickName");
            follow = json.optInt("Follow");
        }
    }
}
