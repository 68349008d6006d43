/*
 * A section built from one JSON object of the server's section list, plus two list-only fields:
 * pos and the download flag.
 */
package com.jaltelio.QDReader.comic.entity;

import org.json.JSONObject;

/**
 * A section as the directory and batch-order lists show it, read from the server's section list.
 */
public class ComicSectionInfo extends ComicSection {

    private int pos;
    private boolean isDownload;

    public ComicSectionInfo() {
    }

    /**
     * optString yields "" and optInt yields 0 for a missing key. comicId and _id are not in the
     * JSON and stay null, so the caller must set comicId.
     */
    public ComicSectionInfo(JSONObject json) {
        sectionId = json.optString("SectionId");
        name = json.optString("SectionName");
        sectionIndex = json.optInt("SectionIndex");
        payType = json.optInt("PayType");
        coverUrl = json.optString("CoverUrl");
        pageCount = json.optInt("PageCount");
    }

    public void setBuyStatus(QDSectionBuyStatus buyStatus) {
        this.buyStatus = buyStatus;
    }

    public void setSectionName(String sectionName) {
        this.name = sectionName;
    }

    /**
     * Reflects only what setDownload stored; it is false by default and is not read from the JSON.
     */
    public boolean getIsDownlod() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Position set by the list that shows the section; it is 0 until set.
     */
    public void setPos(int pos) {
        this.pos = pos;
    }
}
