/*
 * A plain record of one comic's stored columns, with public fields and matching getters and
 * setters that read and write the same fields. The only logic is isDiscountFree, which tests the
 * discount fields against the current clock. Time fields are longs; isDiscountFree compares
 * discountStart and discountEnd with System.currentTimeMillis, so those two must hold
 * milliseconds. The byte[] chapterInfo is held by reference: the getter, setter and constructor
 * all share the caller's array.
 */
package com.jaltelio.QDReader.comic.entity;

/**
 * A comic as stored in the COMIC table (see com.dalsator.entity.ComicDao); the full constructor takes
 * the columns in table order.
 */
public class Comic {
    /**
     * Null until set, either through the full constructor or set_id; the no-argument constructor
     * leaves every field at its default.
     */
    private Long _id;
    public String comicId;
    public String comicName;
    public int chapterCount;
    public long comicSize;
    public int comicStatus;
    public int payType;
    public int buyType;
    /**
     * Stored as raw bytes; nothing in this class parses them.
     */
    public byte[] chapterInfo;
    public int sectionCount;
    public boolean isChapterSplit;
    public long updateTime;
    public String comicCoverUrl;
    public int type;
    public String author;
    public int discount;
    public long discountStart;
    public long discountEnd;
    /**
     * Unlike the discount window, no method here evaluates isMonthly with monthlyStart and
     * monthlyEnd; callers must compare the times themselves.
     */
    public int isMonthly;
    public long monthlyStart;
    public long monthlyEnd;
    public String errorMsg;
    public int errorCode;
    public int checkLevel;
    /**
     * Like the monthly fields, specialFree and its start and end are only stored; nothing in this
     * class checks them against the clock.
     */
    public int specialFree;
    public long specialFreeStart;
    public long specialFreeEnd;
    public long commentCount;
    public String lastUpdateSectionId;
    public String lastUpdateSectionName;
    /**
     * Stored as a long like the other time fields; this class does not relate it to updateTime.
     */
    public long lastUpdateSectionUpdateTime;
    /**
     * The capitalised name is kept as is and is matched by getIsVip and setIsVip.
     */
    public int IsVip;

    public Comic() {
    }

    /**
     * Arguments are taken in the same order as the fields are declared; for example, errorMsg
     * precedes errorCode, so two neighbouring values of different types cannot be swapped without
     * a compile error, but neighbouring ints or longs can.
     */
    public Comic(Long _id, String comicId, String comicName, int chapterCount, long comicSize, int comicStatus, int payType, int buyType, byte[] chapterInfo, int sectionCount, boolean isChapterSplit, long updateTime, String comicCoverUrl, int type, String author, int discount, long discountStart, long discountEnd, int isMonthly, long monthlyStart, long monthlyEnd, String errorMsg, int errorCode, int checkLevel, int specialFree, long specialFreeStart, long specialFreeEnd, long commentCount, String lastUpdateSectionId, String lastUpdateSectionName, long lastUpdateSectionUpdateTime, int IsVip) {
        this._id = _id;
        this.comicId = comicId;
        this.comicName = comicName;
        this.chapterCount = chapterCount;
        this.comicSize = comicSize;
        this.comicStatus = comicStatus;
        this.payType = payType;
        this.buyType = buyType;
        // The array is stored, not copied; later changes by the caller show up here.
        this.chapterInfo = chapterInfo;
        this.sectionCount = sectionCount;
        this.isChapterSplit = isChapterSplit;
        this.updateTime = updateTime;
        this.comicCoverUrl = comicCoverUrl;
        this.type = type;
        this.author = author;
        this.discount = discount;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.isMonthly = isMonthly;
        this.monthlyStart = monthlyStart;
        this.monthlyEnd = monthlyEnd;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.checkLevel = checkLevel;
        this.specialFree = specialFree;
        this.specialFreeStart = specialFreeStart;
        this.specialFreeEnd = specialFreeEnd;
        this.commentCount = commentCount;
        this.lastUpdateSectionId = lastUpdateSectionId;
        this.lastUpdateSectionName = lastUpdateSectionName;
        this.lastUpdateSectionUpdateTime = lastUpdateSectionUpdateTime;
        this.IsVip = IsVip;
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

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public long getComicSize() {
        return comicSize;
    }

    public void setComicSize(long comicSize) {
        this.comicSize = comicSize;
    }

    public int getComicStatus() {
        return comicStatus;
    }

    public void setComicStatus(int comicStatus) {
        this.comicStatus = comicStatus;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    /**
     * Returns the stored array itself, so writing into it changes this comic.
     */
    public byte[] getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(byte[] chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Named getIsChapterSplit rather than isChapterSplit; the field has the same name as a plain
     * boolean getter would.
     */
    public boolean getIsChapterSplit() {
        return isChapterSplit;
    }

    public void setIsChapterSplit(boolean isChapterSplit) {
        this.isChapterSplit = isChapterSplit;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getComicCoverUrl() {
        return comicCoverUrl;
    }

    public void setComicCoverUrl(String comicCoverUrl) {
        this.comicCoverUrl = comicCoverUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public long getDiscountStart() {
        return discountStart;
    }

    public void setDiscountStart(long discountStart) {
        this.discountStart = discountStart;
    }

    /**
     * Free for a limited time: the discount is 0 and now lies in the discount period.
     */
    public boolean isDiscountFree() {
        // Read once so all three time comparisons use the same instant.
        long now = System.currentTimeMillis();
        // All four conditions must hold. Example: discount 0, start 1000, end 2000: now 1500 gives
        // true, now 2000 gives false because the end is excluded, and an end of 0 gives false even
        // when discount is 0.
        return discount == 0 && discountEnd > 0 && now >= discountStart && now < discountEnd;
    }

    public long getDiscountEnd() {
        return discountEnd;
    }

    public void setDiscountEnd(long discountEnd) {
        this.discountEnd = discountEnd;
    }

    public int getIsMonthly() {
        return isMonthly;
    }

    public void setIsMonthly(int isMonthly) {
        this.isMonthly = isMonthly;
    }

    public long getMonthlyStart() {
        return monthlyStart;
    }

    public void setMonthlyStart(long monthlyStart) {
        this.monthlyStart = monthlyStart;
    }

    public long getMonthlyEnd() {
        return monthlyEnd;
    }

    public void setMonthlyEnd(long monthlyEnd) {
        this.monthlyEnd = monthlyEnd;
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

    public int getCheckLevel() {
        return checkLevel;
    }

    public void setCheckLevel(int checkLevel) {
        this.checkLevel = checkLevel;
    }

    public int getSpecialFree() {
        return specialFree;
    }

    public void setSpecialFree(int specialFree) {
        this.specialFree = specialFree;
    }

    public long getSpecialFreeStart() {
        return specialFreeStart;
    }

    public void setSpecialFreeStart(long specialFreeStart) {
        this.specialFreeStart = specialFreeStart;
    }

    public long getSpecialFreeEnd() {
        return specialFreeEnd;
    }

    public void setSpecialFreeEnd(long specialFreeEnd) {
        this.specialFreeEnd = specialFreeEnd;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public String getLastUpdateSectionId() {
        return lastUpdateSectionId;
    }

    public void setLastUpdateSectionId(String lastUpdateSectionId) {
        this.lastUpdateSectionId = lastUpdateSectionId;
    }

    public String getLastUpdateSectionName() {
        return lastUpdateSectionName;
    }

    public void setLastUpdateSectionName(String lastUpdateSectionName) {
        this.lastUpdateSectionName = lastUpdateSectionName;
    }

    public long getLastUpdateSectionUpdateTime() {
        return lastUpdateSectionUpdateTime;
    }

    public void setLastUpdateSectionUpdateTime(long lastUpdateSectionUpdateTime) {
        this.lastUpdateSectionUpdateTime = lastUpdateSectionUpdateTime;
    }

    public int getIsVip() {
        return IsVip;
    }

    public void setIsVip(int IsVip) {
        this.IsVip = IsVip;
    }


}
