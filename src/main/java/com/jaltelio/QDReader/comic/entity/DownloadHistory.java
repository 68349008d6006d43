/*
 * Mutable record of one downloaded section, persisted by DownloadHistoryDao in this session. It
 * holds the owner uin, the comic and section ids, status, error message and code, byte counts,
 * success count, percentage, update time, section index, video type and speed. Every field except
 * the key is public and also has a getter and setter, so callers may use either. The key stays
 * null until it is set.
 */
package com.jaltelio.QDReader.comic.entity;

public class DownloadHistory {
    /** 主键 */
    private Long _id;
    public String uin;
    public String historyComicId;
    public String historySectionId;
    /**
     * Status codes are plain ints whose meanings are not defined in this class.
     */
    public int status;
    public String errorMsg;
    public int errorCode;
    //已下载文件大小
    public long downloadSize;
    public int successNum;
    //百分比
    public int percentage;
    public long historyUpdatetime;
    public long size;
    public int sectionIndex;
    //下载视频行为对应后台类型
    public String videoType;
    //下载速度
    public long speed;

    /**
     * Leaves every field at its Java default: strings and _id are null, and the numeric fields are
     * 0.
     */
    public DownloadHistory() {

    }

    /**
     * Copies each argument into the field of the same name. speed is not a parameter, so it stays
     * 0 until it is assigned directly.
     */
    public DownloadHistory(Long _id, String uin,
            String historyComicId, String historySectionId,
            int status, String errorMsg, int errorCode, long downloadSize,
            int successNum, int percentage, long historyUpdatetime, long size,
            int sectionIndex, String videoType) {
        this._id = _id;
        this.uin = uin;
        this.historyComicId = historyComicId;
        this.historySectionId = historySectionId;
        this.status = status;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.downloadSize = downloadSize;
        this.successNum = successNum;
        this.percentage = percentage;
        this.historyUpdatetime = historyUpdatetime;
        this.size = size;
        this.sectionIndex = sectionIndex;
        this.videoType = videoType;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getHistoryComicId() {
        return historyComicId;
    }

    public void setHistoryComicId(String historyComicId) {
        this.historyComicId = historyComicId;
    }

    public String getHistorySectionId() {
        return historySectionId;
    }

    public void setHistorySectionId(String historySectionId) {
        this.historySectionId = historySectionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(int successNum) {
        this.successNum = successNum;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public long getHistoryUpdatetime() {
        return historyUpdatetime;
    }

    public void setHistoryUpdatetime(long historyUpdatetime) {
        this.historyUpdatetime = historyUpdatetime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /**
     * Returns the boxed primary key, which may be null before the row has been stored or the key
     * set.
     */
    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }


}
