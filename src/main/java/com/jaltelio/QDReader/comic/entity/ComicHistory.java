/*
 * Holds one stored reading-history row. Alongside the stored row it carries the decoded section
 * list, which is a second, unstored field. The constructor and the setters fill only the stored
 * columns. sectionInfos stays null until code elsewhere decodes sectionInfo into it, so both can
 * disagree if one is changed alone.
 */
package com.jaltelio.QDReader.comic.entity;

/**
 * One reading-history row of the COMIC_HISTORY table, unique by _key.
 */
public class ComicHistory {
    private Long _id;
    /**
     * Uniqueness lies in the table; this class does not check _key for null or duplicates.
     */
    public String _key;
    public String comicId;
    public String comicName;
    /**
     * The stored, encoded form of the section list; kept by reference, not copied.
     */
    public byte[] sectionInfo;
    /**
     * Not stored: the section list that sectionInfo holds, filled by DalsaTorManager.getComicHistory.
     */
    public java.util.ArrayList<ComicSectionInfo> sectionInfos;

    public ComicHistory() {
    }

    /**
     * Does not fill sectionInfos; it stays null after this constructor.
     */
    public ComicHistory(Long _id, String _key, String comicId, String comicName, byte[] sectionInfo) {
        this._id = _id;
        this._key = _key;
        this.comicId = comicId;
        this.comicName = comicName;
        this.sectionInfo = sectionInfo;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String get_key() {
        return _key;
    }

    public void set_key(String _key) {
        this._key = _key;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    /**
     * Returns the held array itself, so changes to it alter this row's data.
     */
    public byte[] getSectionInfo() {
        return sectionInfo;
    }

    public void setSectionInfo(byte[] sectionInfo) {
        this.sectionInfo = sectionInfo;
    }


}
