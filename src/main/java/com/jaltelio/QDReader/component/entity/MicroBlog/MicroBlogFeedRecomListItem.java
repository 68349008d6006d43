/*
 * Wraps a list of users for a feed entry. It is attached through
 * MicroBlogFeedItem.setRecomListItem instead of being parsed.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import java.util.ArrayList;

/**
 * 动态中推荐的用户列表
 */
public class MicroBlogFeedRecomListItem {

    private ArrayList<MicroBlogBaseUser> userList;

    /**
     * Keeps the given list reference without copying it.
     */
    public MicroBlogFeedRecomListItem(ArrayList<MicroBlogBaseUser> userList) {
        this.userList = userList;
    }

    public ArrayList<MicroBlogBaseUser> getUserList() {
        return userList;
    }
}
