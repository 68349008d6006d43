/*
 * One row of a character-detail list. viewType selects which of the five VIEW_TYPE constants
 * applies, and with it which payload is meaningful: the role details, a single tag, or the tag
 * count.
 */
package com.jaltelio.QDReader.component.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BookRoleDetailItem {
    private BookRoleDetail bookRoleDetail;
    private RoleTagItem tagItem;
    private int viewType;
    /**
     * Only meaningful for rows whose view type is VIEW_TYPE_ROLE_TAG_COUNT.
     */
    private int tagCount;

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * With SOURCE retention, this annotation is discarded at compile time and has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * These are the values stored in viewType.
     */
    public static final int VIEW_TYPE_ROLE_DETIAL = 1;//角色详情
    public static final int VIEW_TYPE_ROLE_TAG = 2;//标签
    public static final int VIEW_TYPE_ROLE_TAG_COUNT = 3; //标签数量
    public static final int VIEW_TYPE_ROLE_TAG_EMPTY = 4; //标签为空时
    public static final int VIEW_TYPE_ROLE_TAG_CREATE = 5;


    public BookRoleDetail getBookRoleDetail() {
        return bookRoleDetail;
    }

    public void setBookRoleDetail(BookRoleDetail bookRoleDetail) {
        this.bookRoleDetail = bookRoleDetail;
    }

    public RoleTagItem getTagItem() {
        return tagItem;
    }

    public void setTagItem(RoleTagItem tagItem) {
        this.tagItem = tagItem;
    }


}
