/*
 * Wraps the count and the list of RecomBookListSimpleItem objects that Gson parses for a book-list
 * block. setBookLists may swap the list while count keeps its parsed value.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;

import java.util.List;

/**
 * Gson model of a book-list block (HasBookList and MyBookList): the user's recommended book lists.
 */
public class HasAuthorBookListBean {
    @SerializedName("Count")
    private int count;
    /**
     * Null when the key is missing.
     */
    @SerializedName("BookLists")
    private List<RecomBookListSimpleItem> bookLists;

    public int getCount() {
        return count;
    }

    public List<RecomBookListSimpleItem> getBookLists() {
        return bookLists;
    }

    public void setBookLists(List<RecomBookListSimpleItem> bookLists) {
        this.bookLists = bookLists;
    }
}
