/*
 * Gson maps each server key to a field through its SerializedName. The other fields are read
 * through getters, while pos is only written from outside through setPos and has no getter here.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one book in an author's book list on the home page.
 */
public class AuhtorBookListBean {
    @SerializedName("BookId")
    private long bookId;
    @SerializedName("BookName")
    private String bookName;
    @SerializedName("AuthorName")
    private String authorName;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("BookStatus")
    private String bookStatus;
    @SerializedName("Description")
    private String description;
    /**
     * Held as int, whereas BookReviewListBean keeps the same key as a long.
     */
    @SerializedName("WordsCount")
    private int wordsCount;
    /**
     * Filled from the Pos key and replaced by setPos; nothing in this class reads it back.
     */
    @SerializedName("Pos")
    private int pos;

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public String getDescription() {
        return description;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
