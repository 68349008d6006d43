/*
 * Bundles the data loaded for one chapter: its text, the author's note and activity JSON, comment
 * count and list, author interaction info, paragraph comment counts, the chapter record and the
 * comment-enabled flag. It is a plain holder with getters and setters and no logic of its own;
 * loaders fill it and readers pull fields back out.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChapterContentItem {
    private JSONObject chapterActivityContent;
    private String chapterContent;//章节内容
    private JSONObject authorContent;//作者有话说
    private int chapterCommentSize;//章节评论总数
    /**
     * Starts as an empty list, so getCommentItems returns non-null unless setCommentItems is given
     * null. All other object fields start null.
     */
    private ArrayList<ChapterCommentItem> commentItems = new ArrayList<>();//段落评论数据
    private AuthorCommentsInfo authorCommentsInfo;//作者玩法信息
    private ParagraphCommentCountListEntry paragraphCommentCountListEntry;//段评总数
    private ChapterItem chapterItem;
    private boolean isChapterCommentEnable;//章节评论功能是否开启

    public JSONObject getChapterActivityContent() {
        return chapterActivityContent;
    }

    public void setChapterActivityContent(JSONObject chapterActivityContent) {
        this.chapterActivityContent = chapterActivityContent;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public JSONObject getAuthorContent() {
        return authorContent;
    }

    public void setAuthorContent(JSONObject authorContent) {
        this.authorContent = authorContent;
    }

    public int getChapterCommentSize() {
        return chapterCommentSize;
    }

    public void setChapterCommentSize(int chapterCommentSize) {
        this.chapterCommentSize = chapterCommentSize;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove entries change
     * this item.
     */
    public ArrayList<ChapterCommentItem> getCommentItems() {
        return commentItems;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getCommentItems.
     */
    public void setCommentItems(ArrayList<ChapterCommentItem> commentItems) {
        this.commentItems = commentItems;
    }

    public AuthorCommentsInfo getAuthorCommentsInfo() {
        return authorCommentsInfo;
    }

    public void setAuthorCommentsInfo(AuthorCommentsInfo authorCommentsInfo) {
        this.authorCommentsInfo = authorCommentsInfo;
    }

    public ParagraphCommentCountListEntry getParagraphCommentCountListEntry() {
        return paragraphCommentCountListEntry;
    }

    public void setParagraphCommentCountListEntry(ParagraphCommentCountListEntry paragraphCommentCountListEntry) {
        this.paragraphCommentCountListEntry = paragraphCommentCountListEntry;
    }

    public ChapterItem getChapterItem() {
        return chapterItem;
    }

    public void setChapterItem(ChapterItem chapterItem) {
        this.chapterItem = chapterItem;
    }

    public boolean isChapterCommentEnable() {
        return isChapterCommentEnable;
    }

    /**
     * False until set, so chapter comments count as disabled when no loader sets this flag.
     */
    public void setChapterCommentEnable(boolean chapterCommentEnable) {
        isChapterCommentEnable = chapterCommentEnable;
    }
}
