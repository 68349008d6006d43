/*
 * Holds one comment on a book list, read from a JSON object with opt getters, so missing keys give
 * 0 or "".
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class QDRecomBookCommentsItem
{
    public long mBookListId;
    public long mUserId;
    public String mNickName;
    public String mHeadImageUrl;
    public int mDeviceType;
    public String mContents;
    public long mCreateTime;
    public long mCommentsId;
    public long mCorAuthorId;
    public long mCommentsCount;

    /**
     * mBookListId and mCommentsCount are not read here and stay 0 after construction; Content
     * fills mContents and Id fills mCommentsId.
     */
    public QDRecomBookCommentsItem(JSONObject object) {
        this.mUserId = object.optLong("UserId");
        this.mNickName = object.optString("NickName");
        this.mHeadImageUrl = object.optString("HeadImageUrl");
        this.mDeviceType = object.optInt("DeviceType");
        this.mContents = object.optString("Content");
        this.mCreateTime = object.optLong("CreateTime");
        this.mCommentsId = object.optLong("Id");
        this.mCorAuthorId = object.optLong("corAuthorId");
    }
}
