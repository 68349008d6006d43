/*
 * Gson fills one review per server object, carrying the book's details alongside the reviewer's
 * nickname, avatar and text. All values are read-only through getters.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one book review on a home page.
 */
public class BookReviewListBean {
    @SerializedName("ReviewId")
    private long reviewId;
    @SerializedName("BookId")
    private long bookId;
    /**
     * Kept as the raw int the server sends; this class gives no meaning to its values.
     */
    @SerializedName("BookType")
    private int bookType;
    @SerializedName("BookName")
    private String bookName;
    @SerializedName("AuthorName")
    private String authorName;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("BookStatus")
    private String bookStatus;
    /**
     * A long here, while AuhtorBookListBean keeps WordsCount as an int.
     */
    @SerializedName("WordsCount")
    private long wordsCount;
    @SerializedName("NickName")
    private String nickName;
    @SerializedName("HeadImage")
    private String headImage;
    @SerializedName("Content")
    private String content;
    /**
     * The raw number from the server; the class does not convert it to a date object.
     */
    @SerializedName("Date")
    private long date;
    /**
     * Gson leaves 0 when the key is missing, the same value as a review with no replies.
     */
    @SerializedName("ReplyCount")
    private int replyCount;

    public long getReviewId() {
        return reviewId;
    }

    public long getBookId() {
        return bookId;
    }

    public int getBookType() {
        return bookType;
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

    public long getWordsCount() {
        return wordsCount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
