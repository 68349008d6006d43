/*
 * Holds one tag attached to a character, with like and dislike counts, the user's like state and
 * the tag name.
 */
package com.jaltelio.QDReader.component.entity;

public class RoleTagItem {

    /**
     * 标签id
     */
    private long TagId;
    /**
     * 角色id
     */
    private long RoleId;
    /**
     * 用户id
     */
    private long Guid;
    /**
     * 喜欢数
     */
    private int Likes;
    /**
     * 不喜欢数
     */
    private int Dislikes;
    /**
     * 喜欢状态
     */
    private int LikeStatus;
    /**
     * 标签名
     */
    private String TagName;

    /**
     * Every accessor stores or returns the field unchanged; nothing here validates ids or clamps
     * the counts.
     */
    public long getTagId() {
        return TagId;
    }

    public void setTagId(long tagId) {
        TagId = tagId;
    }

    public long getRoleId() {
        return RoleId;
    }

    public void setRoleId(long roleId) {
        RoleId = roleId;
    }

    /**
     * Guid holds a user id, separate from the RoleId field above.
     */
    public long getGuid() {
        return Guid;
    }

    public void setGuid(long guid) {
        Guid = guid;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public int getDislikes() {
        return Dislikes;
    }

    public void setDislikes(int dislikes) {
        Dislikes = dislikes;
    }

    /**
     * LikeStatus is an int code; the class does not limit its range or tie it to the Likes or
     * Dislikes counts.
     */
    public int getLikeStatus() {
        return LikeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        LikeStatus = likeStatus;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }
}
