/*
 * Holds the list of payment channels, storing and returning the same reference with no copying or
 * null check.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.List;

public class ChannelListInfo
{
    private List<ChannelItem> mChannelItems;

    public List<ChannelItem> getChannelItems(){
        return mChannelItems;
    }

    public void setChannelItems(List<ChannelItem> channelItems){
        mChannelItems = channelItems;
    }
}
