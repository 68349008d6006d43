/*
 * Holds one chapter's paging state for the reader engine: its id, title and styled text, the
 * PageInfo pages built from it, the page count, the current page index, an end-of-chapter flag and
 * a comment count, each read and written through plain accessors.
 */
package com.jaltelio.QDReader.readerengine.entity;

import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;

import java.util.Vector;

public class ChapterContent {
    private long chapterId;
    private ChapterContent2 content;
    /**
     * Starts as an empty Vector, so getLines returns no null before setLines is called; setLines
     * stores the caller's Vector reference itself, so later changes to it show here.
     */
    private Vector<PageInfo> lines = new Vector<>();
    private boolean endOfChapter;
    private int pageCount;
    private String title;
    /**
     * Index of the current page, 0 until setCurrentIndex is called.
     */
    private int currentIndex = 0;
    private int commentCount;

    public void setChapterId(long id) {
        this.chapterId = id;
    }

    public void setContent(ChapterContent2 text) {
        content = text;
    }

    public void setLines(Vector<PageInfo> line) {
        lines = line;
    }

    public ChapterContent2 getContent() {
        return content;
    }

    public Vector<PageInfo> getLines() {
        return lines;
    }

    public boolean isEndOfChapter() {
        return endOfChapter;
    }

    public void setEndOfChapter(boolean endOfChapter) {
        this.endOfChapter = endOfChapter;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
