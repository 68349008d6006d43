/*
 * One section of the dynamic audio store page. It carries a name, an id, a time window, an
 * ActionUrl, a data index, audio books, a ConfigList of BookStoreAdItem, a StatId string, the
 * coupon fields, a group position and a view type. Its VIEW_TYPE constants use their own
 * non-contiguous numbering, and the class never branches on them. All other members are plain
 * accessors over stored references.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class AudioStoreDynamicItem {

    /**
     * Values are 0, 1, 2, 11, 12, 21, 22 and 23. Because VIEW_TYPE_BANNER is 0, an item whose
     * viewType was never set reads as a banner. Constants with the same names in AudioSquareItem
     * have other values (VIEW_TYPE_LIMIT is 2 there and 21 here), so constants from the two
     * classes cannot be swapped.
     */
    public static final int VIEW_TYPE_WELFARE = 1;
    public static final int VIEW_TYPE_DYNAMIC_BUTTON = 2;
    public static final int VIEW_TYPE_BANNER = 0;
    public static final int VIEW_TYPE_GROUP = 11;
    public static final int VIEW_TYPE_BOOK_LIST = 12;
    public static final int VIEW_TYPE_BOOK_TOPIC = 22;
    public static final int VIEW_TYPE_RANK = 23;
    public static final int VIEW_TYPE_LIMIT = 21;


    private String ItemName;
    private long ItemId;
    private long BeginTime;
    private long EndTime;
    /**
     * The text is stored as given. Nothing in this class parses it or checks its form.
     */
    private String ActionUrl;

    private int DataIndex;

    private ArrayList<AudioBookItem> audioItems;

    //福利专区
    private int CouponAmount;
    private int HasGift;
    private String CouponName;
    private String Description;

    /**
     * The field is public and also has accessors, so direct writes and setConfigList replace the
     * same reference.
     */
    public ArrayList<BookStoreAdItem> ConfigList;

    /**
     * The only String field among the identifiers. ItemId stays a long and is not linked to StatId
     * here.
     */
    private String StatId;

    /**
     * Starts at -1 rather than Java's default 0. It is public and has no accessors, so callers
     * read and write it directly.
     */
    public int GroupPosition = -1;

    /**
     * The field is public and also set through setViewType. It keeps Java's default 0, which
     * equals VIEW_TYPE_BANNER, until one of them runs.
     */
    public int viewType;

    public int getDataIndex() {
        return DataIndex;
    }

    public void setDataIndex(int dataIndex) {
        DataIndex = dataIndex;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public long getItemId() {
        return ItemId;
    }

    public void setItemId(long itemId) {
        ItemId = itemId;
    }

    public long getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(long beginTime) {
        BeginTime = beginTime;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public ArrayList<AudioBookItem> getAudioItems() {
        return audioItems;
    }

    public void setAudioItems(ArrayList<AudioBookItem> audioItems) {
        this.audioItems = audioItems;
    }

    public String getActionUrl() {
        return ActionUrl;
    }

    public void setActionUrl(String actionUrl) {
        ActionUrl = actionUrl;
    }

    public ArrayList<BookStoreAdItem> getConfigList() {
        return ConfigList;
    }

    public void setConfigList(ArrayList<BookStoreAdItem> configList) {
        ConfigList = configList;
    }

    public int getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(int couponAmount) {
        CouponAmount = couponAmount;
    }

    public int getHasGift() {
        return HasGift;
    }

    public void setHasGift(int hasGift) {
        HasGift = hasGift;
    }

    public String getCouponName() {
        return CouponName;
    }

    public void setCouponName(String couponName) {
        CouponName = couponName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getStatId() {
        return StatId;
    }

    public void setStatId(String statId) {
        StatId = statId;
    }
}
