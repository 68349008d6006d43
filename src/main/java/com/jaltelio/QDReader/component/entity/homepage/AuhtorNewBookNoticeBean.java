/*
 * Gson fills each field from the matching server key. The bean has getters only, so the reminder
 * flag keeps the server's value until the object is parsed again.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one new-book notice of an author; HasReminded is 0 until the reader asks to be reminded.
 */
public class AuhtorNewBookNoticeBean {
    @SerializedName("NoticeId")
    private long noticeId;
    @SerializedName("AuthorId")
    private long authorId;
    @SerializedName("BookName")
    private String bookName;
    @SerializedName("AuthorWords")
    private String authorWords;
    /**
     * Kept as the raw int and compared by callers, unlike ChapterReviewListBean, which turns its
     * flag into a boolean.
     */
    @SerializedName("HasReminded")
    private int hasReminded;

    public long getNoticeId() {
        return noticeId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthorWords() {
        return authorWords;
    }

    public int getHasReminded() {
        return hasReminded;
    }
}
