package com.jaltelio.QDReader.component.bookshelf.sync;

/**
 * The newest chapter of a shelf book as the update check reports it.
 */
public class NewChapterInfo {
    public long bookId;
    public long chapterId;
    public String chapterName;
    public long chapterTime;
    public int chapterCount;
}
