/*
 * Holds the price, balance and promotion data used to buy a VIP chapter. The JSON constructor
 * fills only part of the fields, namely prices, balances, book name, summary, tips, unit flags and
 * coupon values. All other fields keep their defaults unless a setter changes them. The present
 * and invitation flags are combined with CloudConfig switches each time they are read, so a true
 * local flag still reads as false when the cloud setting turns the feature off.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class QDVipPriceItem
{
    private String bookName;
    private String summary;
    private int price;
    private int wholeSale;
    private int totalPrice;
    private int balance;
    private int freeBalance;
    private long wordBalance;
    private int addPrice;
    private int dqBalance; // 点券剩余费用
    private int isQin;
    private int isMeng;
    private long unitId;
    private String leaseTips;
    private String buyTips;
    private long priceLease;
    private long priceBuy;
    private int enableBookUnitLease;
    private int enableBookUnitBuy;

    private int MTMActivityType;// 是否限时免费 0 否 1(五分钟循环计时器，七天循环) 2(五分钟循环计时器，一天循环)3(固定时间段循环事件，如每晚23点-次日7点免费)
    private int MTMPrice; // 当前用户单章购买价格
    private int MTMWholeTotalPrice; // 用户按照执行购买活动整本书，标准费用
    private String MTMTip; // 用户touch选中章节，按照当前选中章节弹出免费提示文字

    private String chapterName;

    private boolean isShowPresent = true;
    private int presentCount = 0;
    private boolean isOpenInvitation = false;
    private String invitationUrl;

    private int isAutoBuy;// 是否勾选自动订阅

    private int MTMTip1; // 1: 限时免费提示 2:任性付广告1 3:任性付广告2

    private long MTMBeginTime = 0; // 限时免费开始时间
    private long MTMEndTime = 0; // 限时免费结束时间

    private int couponAmount; // 限时优惠券、订阅卡数据信息
    private int couponPrice; // 书籍可享折扣信息

    /**
     * Leaves every field at its default: isShowPresent true, presentCount 0, isOpenInvitation
     * false, and MTMActivityType 0 rather than the -1 the JSON constructor uses for a missing key.
     */
    public QDVipPriceItem()
    {
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getSummary()
    {
        return summary;
    }

    public int getPrice()
    {
        return price;
    }

    /**
     * Overwrites the price parsed from the "Price" key.
     */
    public void setPrice(int price)
    {
        this.price = price;
    }

    public int getAddPrice()
    {
        return addPrice;
    }

    @Deprecated
    public int getIsQin()
    {
        return isQin;
    }

    @Deprecated
    public int getIsMeng()
    {
        return isMeng;
    }

    public int getWholeSale()
    {
        return wholeSale;
    }

    public int getTotalPrice()
    {
        return totalPrice;
    }

    public long getUnitId()
    {
        return unitId;
    }

    public String getLeaseTips()
    {
        return leaseTips;
    }

    public String getBuyTips()
    {
        return buyTips;
    }

    public long getPriceLease()
    {
        return priceLease;
    }

    public long getPriceBuy()
    {
        return priceBuy;
    }

    public int getEnableBookUnitLease()
    {
        return enableBookUnitLease;
    }

    public int getEnableBookUnitBuy()
    {
        return enableBookUnitBuy;
    }

    public int getBalance()
    {
        return balance;
    }

    public int getFreeBalance()
    {
        return freeBalance;
    }

    public long getWordBalance()
    {
        return this.wordBalance;
    }

    @Deprecated
    public int getDqBalance()
    {
        return dqBalance;
    }

    public int getMTMActivityType()
    {
        return MTMActivityType;
    }

    public String getMTMTip()
    {
        return MTMTip;
    }

    public int getMTMWholeTotalPrice()
    {
        return MTMWholeTotalPrice;
    }

    public int getMTMPrice()
    {
        return MTMPrice;
    }

    public int getIsAutoBuy()
    {
        return isAutoBuy;
    }

    public int getMTMTip1()
    {
        return MTMTip1;
    }

    public long getMTMBeginTime()
    {
        return MTMBeginTime;
    }

    public long getMTMEndTime()
    {
        return MTMEndTime;
    }

    public int getCouponAmount()
    {
        return couponAmount;
    }

    public int getCouponPrice()
    {
        return couponPrice;
    }

    public QDVipPriceItem(JSONObject obj)
    {
        // The opt* calls return defaults for missing or mistyped keys and do not throw for them. A
        // null obj throws at the first read and is caught here, leaving every field at its
        // default.
        try
        {
            // A missing or non-numeric key yields 0, so absent prices and balances read as 0.
            MTMPrice = obj.optInt("MTMPrice");
            totalPrice = obj.optInt("TotalPrice");
            balance = obj.optInt("Balance");
            freeBalance = obj.optInt("FreeBalance");
            // A missing string key yields "", not null.
            bookName = obj.optString("BookName");
            summary = obj.optString("Summary");
            wholeSale = obj.optInt("WholeSale");
            price = obj.optInt("Price");
            // Defaults to -1, so a missing key can be told apart from 0, which means no
            // time-limited offer.
            MTMActivityType = obj.optInt("MTMActivityType", -1);
            MTMWholeTotalPrice = obj.optInt("MTMWholeTotalPrice");
            enableBookUnitBuy = obj.optInt("EnableBookUnitBuy");
            enableBookUnitLease = obj.optInt("EnableBookUnitLease");
            MTMTip = obj.optString("MTMTip");
            buyTips = obj.optString("BuyTips");

            couponPrice = obj.optInt("CouponPrice");
            couponAmount = obj.optInt("CouponAmount");

        } catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    public void setChapterName(String name)
    {
        this.chapterName = name;
    }

    public void setIsShowPresent(boolean isShowPresent)
    {
        this.isShowPresent = isShowPresent;
    }

    public void setPresentCount(int count)
    {
        this.presentCount = count;
    }

    public boolean getIsShowPresent()
    {
        // Both must be true; for example, a local flag of true with presents disabled in
        // CloudConfig returns false.
        return isShowPresent && CloudConfig.getInstance().isPresentEnabled();
    }

    public int getPresentCount()
    {
        // Clamps negative counts to 0, so -3 reads as 0.
        return (presentCount < 0) ? 0 : presentCount;
    }

    public boolean getIsOpenInvitation()
    {
        // The invitation is open only if the local flag and CloudConfig's invitation switch are
        // both on.
        return isOpenInvitation && CloudConfig.getInstance().isInvitationEnabled();
    }

    public void setOpenInvitation(boolean isOpenInvitation)
    {
        this.isOpenInvitation = isOpenInvitation;
    }

    public String getInvitationUrl()
    {
        // Neither constructor sets this field, so it reads "" until setInvitationUrl stores a
        // non-null value.
        return invitationUrl == null ? "" : invitationUrl;
    }

    public void setInvitationUrl(String invitationUrl)
    {
        this.invitationUrl = invitationUrl;
    }
}
