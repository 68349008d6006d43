/*
 * Gson target whose "BookList" key supplies the list of recommended books.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookRecommendEntity {

    @SerializedName(value = "BookList")
    private List<BookRecommendItem> mBookList;

    /**
     * May be null if the response had no "BookList" key.
     */
    public List<BookRecommendItem> getBookList() {
        return mBookList;
    }
}
