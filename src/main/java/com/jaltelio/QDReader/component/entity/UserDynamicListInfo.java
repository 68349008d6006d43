/*
 * Gson target for a list response, mapping "Count" and "AuthorTalkList" onto a count and a list of
 * UserDynamicListItem.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDynamicListInfo {

    /**
     * Kept as sent; nothing here checks it against the list size, and an absent list stays null.
     */
    @SerializedName(value = "Count")
    private int mCount;
    @SerializedName(value = "AuthorTalkList")
    private List<UserDynamicListItem> mItems;

    public List<UserDynamicListItem> getItems() {
        return mItems;
    }

    public void setItems(List<UserDynamicListItem> items) {
        mItems = items;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }


}
