package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioDetailItem implements Serializable {
    /**
     * Until a setter runs, the int and long fields below read as 0 and the String and list fields
     * read as null.
     */
    private long AdId;
    private long AnchorId;
    private String AnchorName;
    private String AudioName;
    private int CategoryId;
    private String CategoryName;
    private int ChapterCount;
    private String Description;
    private long LastChapterCreateTime;
    private long LastChapterId;
    private String LastChapterName;
    /**
     * Stored as an int here, while AudioRecommendItem keeps its readAll as a long, so copying that
     * value into this field needs a narrowing cast.
     */
    private int ReadAll;
    private int SubCategoryId;
    private String SubCategoryName;
    /**
     * Typed as ArrayList rather than List, so the setter rejects other List implementations. The
     * getter hands back this same list object, so callers that change it change this item.
     */
    private ArrayList<CommentItem> BookReviewList;
    /**
     * The field keeps this spelling and its accessors follow it. Each element is an
     * AudioRecommendItem.
     */
    private ArrayList<AudioRecommendItem> RelatedAutioPageList;
    private int BookForumCount;
    /**
     * Also exposed through getBookStatus/setBookStatus, so a write through either pair replaces
     * what the other pair returns.
     */
    private String ActionStatusString;
    private String AuthCopyRight;
    private String DescCopyRight;
    private String JoinTimeCopyRight;
    private long LastChapterUpdateTime;
    /**
     * Declared as List, unlike the two ArrayList fields above, so any List implementation is
     * accepted and kept by reference.
     */
    private List<BookPeripheralItem> BookPeripheralItems;

    /**
     * IsLimit is an int flag stored next to the LimitStart/LimitEnd window. The class does not
     * check that start is before end, and it does not tie the flag to the window.
     */
    private int IsLimit;
    private long LimitStart;
    private long LimitEnd;
    private int CheckLevel;
    /**
     * ChargeType and Price are stored exactly as given. No combination of the two is rejected or
     * adjusted here.
     */
    private int ChargeType;
    private int Price;

    public ArrayList<AudioRecommendItem> getRelatedAutioPageList() {
        return RelatedAutioPageList;
    }

    public void setRelatedAutioPageList(ArrayList<AudioRecommendItem> relatedAutioPageList) {
        RelatedAutioPageList = relatedAutioPageList;
    }


    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public int getChargeType() {
        return ChargeType;
    }

    public void setChargeType(int chargeType) {
        ChargeType = chargeType;
    }

    public String getActionStatusString() {
        return ActionStatusString;
    }

    public void setActionStatusString(String actionStatusString) {
        ActionStatusString = actionStatusString;
    }

    public String getAuthCopyRight() {
        return AuthCopyRight;
    }

    public void setAuthCopyRight(String authCopyRight) {
        AuthCopyRight = authCopyRight;
    }

    public String getDescCopyRight() {
        return DescCopyRight;
    }

    public void setDescCopyRight(String descCopyRight) {
        DescCopyRight = descCopyRight;
    }

    public String getJoinTimeCopyRight() {
        return JoinTimeCopyRight;
    }

    public void setJoinTimeCopyRight(String joinTimeCopyRight) {
        JoinTimeCopyRight = joinTimeCopyRight;
    }

    public long getLastChapterUpdateTime() {
        return LastChapterUpdateTime;
    }

    public void setLastChapterUpdateTime(long lastChapterUpdateTime) {
        LastChapterUpdateTime = lastChapterUpdateTime;
    }

    /**
     * Reads ActionStatusString. For example, after setActionStatusString("x") this returns "x".
     */
    public String getBookStatus() {
        return ActionStatusString;
    }

    /**
     * Writes ActionStatusString, so after setBookStatus("y") a call to getActionStatusString()
     * also returns "y".
     */
    public void setBookStatus(String bookStatus) {
        this.ActionStatusString = bookStatus;
    }

    public int getIsLimit() {
        return IsLimit;
    }

    public void setIsLimit(int isLimit) {
        IsLimit = isLimit;
    }

    public long getLimitEnd() {
        return LimitEnd;
    }

    public int getCheckLevel() {
        return CheckLevel;
    }

    public void setCheckLevel(int checkLevel) {
        CheckLevel = checkLevel;
    }

    public void setLimitEnd(long limitEnd) {
        LimitEnd = limitEnd;
    }

    public long getLimitStart() {
        return LimitStart;
    }

    public void setLimitStart(long limitStart) {
        LimitStart = limitStart;
    }

    /**
     * Returns the stored reference, or null if setBookReviewList was never called.
     */
    public ArrayList<CommentItem> getBookReviewList() {
        return BookReviewList;
    }

    public List<BookPeripheralItem> getBookPeripheralItems() {
        return BookPeripheralItems;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up through
     * getBookPeripheralItems.
     */
    public void setBookPeripheralItems(List<BookPeripheralItem> items) {
        this.BookPeripheralItems = items;
    }

    public void setBookReviewList(ArrayList<CommentItem> bookReviewList) {
        this.BookReviewList = bookReviewList;
    }

    public int getBookForumCount() {
        return BookForumCount;
    }

    public void setBookForumCount(int bookForumCount) {
        this.BookForumCount = bookForumCount;
    }

    public long getAdId() {
        return AdId;
    }

    public void setAdId(long adId) {
        this.AdId = adId;
    }

    public long getAnchorId() {
        return AnchorId;
    }

    public void setAnchorId(long anchorId) {
        this.AnchorId = anchorId;
    }

    public String getAnchorName() {
        return AnchorName;
    }

    public void setAnchorName(String anchorName) {
        this.AnchorName = anchorName;
    }

    public String getAudioName() {
        return AudioName;
    }

    public void setAudioName(String audioName) {
        this.AudioName = audioName;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }

    public int getChapterCount() {
        return ChapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.ChapterCount = chapterCount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public long getLastChapterCreateTime() {
        return LastChapterCreateTime;
    }

    public void setLastChapterCreateTime(long lastChapterCreateTime) {
        this.LastChapterCreateTime = lastChapterCreateTime;
    }

    public long getLastChapterId() {
        return LastChapterId;
    }

    public void setLastChapterId(long lastChapterId) {
        this.LastChapterId = lastChapterId;
    }

    public String getLastChapterName() {
        return LastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.LastChapterName = lastChapterName;
    }

    public int getReadAll() {
        return ReadAll;
    }

    public void setReadAll(int readAll) {
        this.ReadAll = readAll;
    }

    public int getSubCategoryId() {
        return SubCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.SubCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.SubCategoryName = subCategoryName;
    }
}
