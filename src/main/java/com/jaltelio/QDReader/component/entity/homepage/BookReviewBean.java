/*
 * Holds the review count and list that Gson parses. count comes from the server and is not tied to
 * the list size, which setBookReviewList may change.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of the book review block.
 */
public class BookReviewBean {
    @SerializedName("Count")
    private int count;
    @SerializedName("BookReviewList")
    private List<BookReviewListBean> bookReviewList;

    public int getCount() {
        return count;
    }

    public List<BookReviewListBean> getBookReviewList() {
        return bookReviewList;
    }

    public void setBookReviewList(List<BookReviewListBean> bookReviewList) {
        this.bookReviewList = bookReviewList;
    }
}
