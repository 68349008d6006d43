/*
 * One section of the audio square list. It holds a name, an id, a begin/end time window, a data
 * index, a group position, a view type, and whichever payload the section carries: audio books,
 * cover items, topic areas, or the coupon fields. The VIEW_TYPE constants give the values viewType
 * is compared against, but the class never branches on them, so callers decide which lists or
 * fields to fill for each type. All other members are plain accessors that store and return
 * references as given.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

public class AudioSquareItem {

    /**
     * The constants are distinct ints from 1 through 7. None of them is 0, so an item whose
     * viewType was never set matches no section type.
     */
    public static final int VIEW_TYPE_THREE = 1;
    public static final int VIEW_TYPE_LIMIT = 2;
    public static final int VIEW_TYPE_FOUR = 3;
    public static final int VIEW_TYPE_BOOK_LIST = 4;
    public static final int VIEW_TYPE_BOOK_TOPIC = 5;
    public static final int VIEW_TYPE_AD = 6;
    public static final int VIEW_TYPE_WELFARE = 7;


    private String ItemName;
    private long ItemId;
    private long BeginTime;
    private long EndTime;
    /**
     * The getter returns this stored list itself, or null if setAudioItems never ran.
     */
    private ArrayList<AudioBookItem> audioItems;

    private int DataIndex;

    //默认为-1
    public int GroupPosition = -1;
    /**
     * The field is public like GroupPosition above, so code can write it directly or through
     * setViewType, and both reach the same field.
     */
    public int viewType;

    //福利专区
    private int CouponAmount;
    /**
     * HasGift is an int rather than a boolean, and the class places no limit on its values.
     * CouponAmount is likewise stored without a range check.
     */
    private int HasGift;
    private String CouponName;
    private String Description;

    //Pic ExtraData Type  封面
    private ArrayList<AudioSquareCoverItem> coverItems;

    private ArrayList<AudioSquareTopicAreaItem> topicAreaItems;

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

    public ArrayList<AudioSquareCoverItem> getCoverItems() {
        return coverItems;
    }

    public void setCoverItems(ArrayList<AudioSquareCoverItem> coverItems) {
        this.coverItems = coverItems;
    }

    public ArrayList<AudioSquareTopicAreaItem> getTopicAreaItems() {
        return topicAreaItems;
    }

    public void setTopicAreaItems(ArrayList<AudioSquareTopicAreaItem> topicAreaItems) {
        this.topicAreaItems = topicAreaItems;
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
}
