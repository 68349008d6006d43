/*
 * Gson fills one giver from the server keys. The bean has only getters, so its values are the
 * parsed ones.
 */
package com.jaltelio.QDReader.component.entity.recombooklist;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one reader who gave flowers to a book list.
 */
public class FlowerBean {
    @SerializedName("UserId")
    private long userId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("UserHeadImg")
    private String userHeadImg;
    /**
     * Zero when the key is missing.
     */
    @SerializedName("FlowerCount")
    private int flowerCount;
    /**
     * Kept as the raw long the server sends; nothing here converts it to a date.
     */
    @SerializedName("CreateTime")
    private long createTime;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public long getCreateTime() {
        return createTime;
    }
}
