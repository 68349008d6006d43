package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of a book-list block (HasBookList and MyBookList).
 */
public class HasAuthorBookListBean {
    @SerializedName("Count")
    private int count;
    @SerializedName("BookLists")
    private List<AuhtorBookListBean> bookLists;

    public int getCount() {
        return count;
    }

    public List<AuhtorBookListBean> getBookLists() {
        return bookLists;
    }

    public void setBookLists(List<AuhtorBookListBean> bookLists) {
        this.bookLists = bookLists;
    }
}
