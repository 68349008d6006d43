/*
 * Holds the book and chapter ids, the names and the update time for one latest-chapter entry,
 * which HomePageData fills through its "LatestChapter" key. The fields carry no @SerializedName,
 * so under Gson's default naming their capitalised names are the JSON keys, and each accessor just
 * reads or writes one field.
 */
package com.jaltelio.QDReader.component.entity.homepage;

public class LatestChapterUpdateBean {
    private long BookId;
    private String BookName;
    private long ChapterId;
    private String ChapterName;
    private long UpdateTime;

    public long getBookId() {
        return this.BookId;
    }

    public void setBookId(long bookId) {
        this.BookId = bookId;
    }

    public String getBookName() {
        return this.BookName;
    }

    public void setBookName(String bookName) {
        this.BookName = bookName;
    }

    public long getChapterId() {
        return this.ChapterId;
    }

    public void setChapterId(long chapterId) {
        this.ChapterId = chapterId;
    }

    public String getChapterName() {
        return this.ChapterName;
    }

    public void setChapterName(String chapterName) {
        this.ChapterName = chapterName;
    }

    public long getUpdateTime() {
        return this.UpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.UpdateTime = updateTime;
    }
}
