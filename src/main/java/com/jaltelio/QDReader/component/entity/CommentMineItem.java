/*
 * Gson fills this summary of comment activity on one book: the book's id, name and type, and the
 * counts of book-level and chapter-level comments. It has only getters.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

public class CommentMineItem extends QDCommonItem {
    @SerializedName("BookCommentCount")
    private int bookCommentCount;
    @SerializedName("BookId")
    private long qdBookId;
    @SerializedName("BookName")
    private String bookName;
    @SerializedName("BookType")
    private int bookType;
    @SerializedName("ChapterCommentCount")
    private int chapterCommentCount;
    /**
     * Kept as the raw int from JSON; isJingPai converts it to a boolean.
     */
    @SerializedName("IsJingPai")
    private int isJingPai;

    public CommentMineItem() {
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public long getQDBookId() {
        return qdBookId;
    }

    public int getBookCommentCount() {
        return bookCommentCount;
    }

    public int getChapterCommentCount() {
        return chapterCommentCount;
    }

    /**
     * Only the value 1 reads as true; 0, missing (0) or any other number reads as false.
     */
    public boolean isJingPai() {
        return isJingPai == 1;
    }
}
