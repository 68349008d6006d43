/*
 * Copies one column comment from JSON into public fields. These are the column, user and comment
 * ids, nickname, head image URL, device type, text, creation time, corAuthorId, like count and
 * isFavor.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class SpecialColumnCommentsItem
{
    public long columnId;
    public long userId;
    public String nickName;
    public String headImageUrl;
    public int deviceType;
    public String content;
    public long createTime;
    public long commentId;
    public long corAuthorId;
    public int likeCount;
    public int isFavor;

    /**
     * A null object leaves every field at 0 or null; with an object, absent keys give 0 for
     * numbers and empty strings for text instead.
     */
    public SpecialColumnCommentsItem(JSONObject jsonObject)
    {
        if (jsonObject != null) {
            this.columnId = jsonObject.optLong("columnId");
            this.userId = jsonObject.optLong("userId");
            this.nickName = jsonObject.optString("nickName");
            this.headImageUrl = jsonObject.optString("headImageUrl");
            this.deviceType = jsonObject.optInt("deviceType");
            this.content = jsonObject.optString("content");
            this.createTime = jsonObject.optLong("createTime");
            this.commentId = jsonObject.optLong("commentId");
            this.corAuthorId = jsonObject.optLong("corAuthorId");
            this.likeCount = jsonObject.optInt("likeCount");
            this.isFavor = jsonObject.optInt("isFavor");
        }
    }
}
