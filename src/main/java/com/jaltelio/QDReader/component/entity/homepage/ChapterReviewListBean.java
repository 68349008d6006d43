/*
 * Gson fills one chapter review per object, linking book, chapter and reviewer. The only derived
 * value is the liked flag, which its getter turns into a boolean.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one chapter review on a home page; IsLiked is 1 when the reader liked it.
 */
public class ChapterReviewListBean {
    @SerializedName("ReviewId")
    private long reviewId;
    @SerializedName("BookId")
    private long bookId;
    @SerializedName("BookName")
    private String bookName;
    @SerializedName("AuthorName")
    private String authorName;
    @SerializedName("ChapterId")
    private long chapterId;
    @SerializedName("ChapterName")
    private String chapterName;
    @SerializedName("NickName")
    private String nickName;
    @SerializedName("HeadImage")
    private String headImage;
    @SerializedName("Content")
    private String content;
    /**
     * The annotation and the field keep the key's spelling exactly; changing the annotation's
     * spelling would stop Gson from filling this field.
     */
    @SerializedName("RefferContent")
    private String refferContent;
    @SerializedName("LikeCount")
    private int likeCount;
    /**
     * The raw int from the server; only the getter below interprets it.
     */
    @SerializedName("IsLiked")
    private int isLiked;

    public long getReviewId() {
        return reviewId;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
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

    public String getRefferContent() {
        return refferContent;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Only exactly 1 counts as liked. A 0, a missing key (Gson leaves 0) or any other value, such
     * as 2, gives false.
     */
    public boolean isIsLiked() {
        return isLiked == 1;
    }
}
