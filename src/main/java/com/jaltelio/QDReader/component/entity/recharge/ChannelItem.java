/*
 * The channel's integer type is fixed at construction. Its name and promotion info are set later
 * and may stay null.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * 支付渠道类，用于支付渠道列表显示的数据类
 */
public class ChannelItem
{
    private int mChannelType;

    private ChannelPromotionInfo mChannelPromotionInfo;

    private String mChannelName;

    public ChannelItem(int channelType){
        // There is no setter for the type, so it cannot change after construction.
        mChannelType = channelType;
    }

    public int getChannelType(){
        return mChannelType;
    }

    public ChannelPromotionInfo getPromotionInfo(){
        return mChannelPromotionInfo;
    }

    public void setPromotionInfo(ChannelPromotionInfo promotionInfo){
        mChannelPromotionInfo = promotionInfo;
    }

    public String getChannelName(){
        return mChannelName;
    }

    public void setChannelName(String channelName){
        mChannelName = channelName;
    }
}
