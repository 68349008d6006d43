/*
 * Holds one entry of the reader's own comment list as Gson fills it from the JSON keys named in
 * SerializedName. There are no setters, so values change only when the object is parsed again.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one of the reader's own comments or replies; Type 1 is a reply.
 */
public class CommentMineSubItem {
    /**
     * Compare with 1 to tell a reply from any other kind of comment.
     */
    @SerializedName("Type")
    private int type;
    @SerializedName("Content")
    private String content;
    @SerializedName("Date")
    private long date;
    @SerializedName("ReplyCount")
    private int replyCount;
    @SerializedName("FavorCount")
    private int favorCount;
    /**
     * The chapter fields stay null when the server omits their keys, since Gson leaves missing
     * fields at their defaults.
     */
    @SerializedName("ChapterName")
    private String chapterName;
    @SerializedName("ChapterQuote")
    private String chapterQuote;

    public int getType() {
        return type;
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

    public int getFavorCount() {
        return favorCount;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterQuote() {
        return chapterQuote;
    }
}
