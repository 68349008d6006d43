/*
 * One user's purchase settings for one comic. The stored columns have getters and setters over
 * public fields, and the unstored sectionBuyStatusList is filled separately. The constructor
 * covers only the stored columns, so sectionBuyStatusList stays null after it and after the
 * no-argument constructor. Flags such as isAutoBuy and buyTheBook are plain ints; this class
 * attaches no meaning to their values.
 */
package com.jaltelio.QDReader.comic.entity;

import java.util.List;

/**
 * A user's purchase settings for one comic, stored in the DALSATOR_BUY_INFO table.
 */
public class DalsaTorBuyInfo {
    /**
     * Null until set through the full constructor or set_id.
     */
    private Long _id;
    public String uid;
    /**
     * The capitalised name is kept and matched by getBalance and setBalance.
     */
    public int Balance;
    public String comicId;
    public int isAutoBuy;
    public int buyTheBook;
    /**
     * Kept as raw text; nothing here parses it.
     */
    public String buyJson;
    public int fullBookPrice;

    /**
     * Not stored: the purchase state of each requested section.
     */
    public List<QDSectionBuyStatus> sectionBuyStatusList;

    public DalsaTorBuyInfo() {
    }

    /**
     * Arguments follow the field declaration order; the adjacent ints isAutoBuy and buyTheBook can
     * be swapped without a compile error, so the order matters.
     */
    public DalsaTorBuyInfo(Long _id, String uid, int Balance, String comicId, int isAutoBuy, int buyTheBook, String buyJson, int fullBookPrice) {
        this._id = _id;
        this.uid = uid;
        this.Balance = Balance;
        this.comicId = comicId;
        this.isAutoBuy = isAutoBuy;
        this.buyTheBook = buyTheBook;
        this.buyJson = buyJson;
        this.fullBookPrice = fullBookPrice;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBalance() {
        return Balance;
    }

    public void setBalance(int Balance) {
        this.Balance = Balance;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public int getIsAutoBuy() {
        return isAutoBuy;
    }

    public void setIsAutoBuy(int isAutoBuy) {
        this.isAutoBuy = isAutoBuy;
    }

    public int getBuyTheBook() {
        return buyTheBook;
    }

    public void setBuyTheBook(int buyTheBook) {
        this.buyTheBook = buyTheBook;
    }

    public String getBuyJson() {
        return buyJson;
    }

    public void setBuyJson(String buyJson) {
        this.buyJson = buyJson;
    }

    public int getFullBookPrice() {
        return fullBookPrice;
    }

    public void setFullBookPrice(int fullBookPrice) {
        this.fullBookPrice = fullBookPrice;
    }


}
