/*
 * Holds one character entry with its tag list and like state, and exposes it through plain getters
 * and setters. BookId is declared at the end of the class but works like any other field. Col
 * starts as "role" and has no accessor.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class RoleItem {

    /**
     * 页面分类type
     */
    private String Col = "role";
    /**
     * 标签集合
     */
    private ArrayList<RoleTagItem> TagList;
    /**
     * 角色ID
     */
    private long RoleId;
    /**
     * 角色名
     */
    private String RoleName;
    /**
     * Position has no parsing or checks here; it is stored and returned exactly as set.
     */
    private String Position;
    /**
     * 角色点赞总数
     */
    private int Likes;
    /**
     * 是否点赞
     */
    private int LikeStatus;
    /**
     * 角色点赞UI的状态
     */
    private int LikeIconStatus;
    /**
     * 角色点赞UI未点赞状态
     */
    private String LikeIconBefore;
    /**
     * 角色点赞UI点赞状态
     */
    private String LikeIconAfter;

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item.
     */
    public ArrayList<RoleTagItem> getTagList() {
        return TagList;
    }

    public void setTagList(ArrayList<RoleTagItem> tagList) {
        TagList = tagList;
    }

    public long getRoleId() {
        return RoleId;
    }

    public void setRoleId(long roleId) {
        RoleId = roleId;
    }

    public long getBookId() {
        return BookId;
    }

    public void setBookId(long bookId) {
        BookId = bookId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    /**
     * LikeStatus records whether the entry is liked, while LikeIconStatus drives the icon state.
     * Nothing here keeps the two in sync.
     */
    public int getLikeStatus() {
        return LikeStatus;
    }

    public void setLikeStatus(int LikeStatus) {
        this.LikeStatus = LikeStatus;
    }

    public int getLikeIconStatus() {
        return LikeIconStatus;
    }

    public void setLikeIconStatus(int LikeIconStatus) {
        this.LikeIconStatus = LikeIconStatus;
    }

    /**
     * Holds the icon strings for the unliked and liked states; the class never picks between them
     * itself.
     */
    public String getLikeIconBefore() {
        return LikeIconBefore;
    }

    public void setLikeIconBefore(String LikeIconBefore) {
        this.LikeIconBefore = LikeIconBefore;
    }

    public String getLikeIconAfter() {
        return LikeIconAfter;
    }

    public void setLikeIconAfter(String LikeIconAfter) {
        this.LikeIconAfter = LikeIconAfter;
    }

    private long BookId;
}
