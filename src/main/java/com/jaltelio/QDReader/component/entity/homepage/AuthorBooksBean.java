/*
 * Wraps a count and the book list Gson reads for the block. setBookList lets a caller swap the
 * list, while count stays as parsed.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the author's books block.
 */
public class AuthorBooksBean {
    @SerializedName("Count")
    private int count;
    /**
     * Null when the key is missing.
     */
    @SerializedName("BookList")
    private List<AuhtorBookListBean> bookList;

    public int getCount() {
        return count;
    }

    public List<AuhtorBookListBean> getBookList() {
        return bookList;
    }

    public void setBookList(List<AuhtorBookListBean> bookList) {
        this.bookList = bookList;
    }
}
