/*
 * One section of a comic, with its stored columns followed by fields that live only in memory.
 * Stored fields have getters and setters over the public fields. The unstored fields payFlag,
 * downloadHistory and buyStatus are set by other code and start at 0 or null.
 */
package com.jaltelio.QDReader.comic.entity;

/**
 * One section (chapter) of a comic, stored in the COMIC_SECTION table.
 */
public class ComicSection {
    /**
     * Null until set; the no-argument constructor leaves it null.
     */
    private Long _id;
    public String comicId;
    public String sectionId;
    public String name;
    /**
     * Kept separate from _id and sectionId; nothing here ties it to list position.
     */
    public int sectionIndex;
    public int payType;
    public String coverUrl;
    public int pageCount;

    public ComicSection() {
    }

    /**
     * Sets only stored columns; payFlag is 0 and downloadHistory and buyStatus are null
     * afterwards.
     */
    public ComicSection(Long _id, String comicId, String sectionId, String name, int sectionIndex, int payType, String coverUrl, int pageCount) {
        this._id = _id;
        this.comicId = comicId;
        this.sectionId = sectionId;
        this.name = name;
        this.sectionIndex = sectionIndex;
        this.payType = payType;
        this.coverUrl = coverUrl;
        this.pageCount = pageCount;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Not stored: 0 nothing pending, 1 buying, 2 purchase failed, 3 purchase cancelled.
     */
    public int payFlag;

    /**
     * Not stored: this section's download record, when it has one.
     */
    public DownloadHistory downloadHistory;

    /**
     * Not stored: the purchase state last reported by the server.
     */
    public QDSectionBuyStatus buyStatus;

    /**
     * Reads the same field as getName.
     */
    public String getSectionName() {
        return name;
    }

    /**
     * This class has no setter for buyStatus; ComicSectionInfo adds one, and other code can assign
     * the public field directly.
     */
    public QDSectionBuyStatus getBuyStatus() {
        return buyStatus;
    }

}
