/*
 * Getter-and-setter bean for a payment channel's details. It holds the channel's product and
 * promotion lists, whether a promotion applies and when it starts and ends, whether custom amounts
 * are allowed and with what factor, the protocol title and URL, the currency symbol and name, and
 * footer tips. Nothing is validated, and lists are stored and returned as the same references, so
 * null stays null and callers share the list objects.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.List;

public class ChannelDetailInfo
{
    private List<GearsProductInfo> mProductItemList;

    private List<GearsPromotionInfo> mPromotionInfos;

    private boolean hasPromotion;

    /**
     * The start and end times are plain longs. The class neither checks that the start comes
     * before the end nor ties them to hasPromotion.
     */
    private long promotionStartTime;

    private long promotionEndTime;

    private boolean isSupportCustom;

    private String mProtocolTitle;

    private String mProtocolUrl;

    private String mCurrencySymbol;

    private String mCurrencyName;

    /**
     * Stays 0.0 until setCustomFactor is called.
     */
    private double mCustomFactor;

    private String mFooterTips;

    public List<GearsProductInfo> getProductItemList(){
        // Returns the stored reference, so edits to the returned list show up in this object.
        return mProductItemList;
    }

    public void setProductItemList(List<GearsProductInfo> productItemList){
        mProductItemList = productItemList;
    }

    public List<GearsPromotionInfo> getPromotionInfos(){
        return mPromotionInfos;
    }

    public void setPromotionInfos(List<GearsPromotionInfo> promotionInfos){
        mPromotionInfos = promotionInfos;
    }

    public boolean isHasPromotion(){
        return hasPromotion;
    }

    public void setHasPromotion(boolean hasPromotion){
        this.hasPromotion = hasPromotion;
    }

    public long getPromotionStartTime(){
        return promotionStartTime;
    }

    public void setPromotionStartTime(long promotionStartTime){
        this.promotionStartTime = promotionStartTime;
    }

    public long getPromotionEndTime(){
        return promotionEndTime;
    }

    public void setPromotionEndTime(long promotionEndTime){
        this.promotionEndTime = promotionEndTime;
    }

    public boolean isSupportCustom(){
        return isSupportCustom;
    }

    public void setSupportCustom(boolean supportCustom){
        isSupportCustom = supportCustom;
    }

    public String getProtocolTitle(){
        return mProtocolTitle;
    }

    public void setProtocolTitle(String protocolTitle){
        mProtocolTitle = protocolTitle;
    }

    public String getProtocolUrl(){
        return mProtocolUrl;
    }

    public void setProtocolUrl(String protocolUrl){
        mProtocolUrl = protocolUrl;
    }

    public String getCurrencySymbol(){
        return mCurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol){
        mCurrencySymbol = currencySymbol;
    }

    public String getCurrencyName(){
        return mCurrencyName;
    }

    public void setCurrencyName(String currencyName){
        mCurrencyName = currencyName;
    }

    public double getCustomFactor(){
        return mCustomFactor;
    }

    public void setCustomFactor(double customFactor){
        mCustomFactor = customFactor;
    }

    public String getFooterTips(){
        return mFooterTips;
    }

    public void setFooterTips(String footerTips){
        this.mFooterTips = footerTips;
    }
}
