/*
 * One failed upload of a reading position, stored so it can be retried later. It records the user,
 * the comic, the section and picture reached, and the read time. Its fields are public with
 * getters and setters over the same fields. The no-argument constructor leaves _id null and all
 * strings null, and readTs at 0.
 */
package com.jaltelio.QDReader.comic.entity;

/**
 * A reading position whose upload to the server failed, kept to be sent again.
 */
public class DalsaTorUpdateReadProgressFail {
    private Long _id;
    /**
     * Identifies the user whose position this is; kept as given.
     */
    public String uin;
    public String comicId;
    public String sectionId;
    /**
     * The picture reached within the section, matching the picId of a section picture.
     */
    public String picId;
    /**
     * A long time value; this class neither checks nor converts it.
     */
    public long readTs;

    public DalsaTorUpdateReadProgressFail() {
    }

    /**
     * Argument order matches the declared field order.
     */
    public DalsaTorUpdateReadProgressFail(Long _id, String uin, String comicId, String sectionId, String picId, long readTs) {
        this._id = _id;
        this.uin = uin;
        this.comicId = comicId;
        this.sectionId = sectionId;
        this.picId = picId;
        this.readTs = readTs;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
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

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public long getReadTs() {
        return readTs;
    }

    public void setReadTs(long readTs) {
        this.readTs = readTs;
    }


}
