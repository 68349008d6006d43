/*
 * Builds the list of recharge channels from a pay configuration, attaching at most one promotion
 * per channel from an optional response. Channel ids are translated to local channel types through
 * a reverse lookup in channelTypes, and each item's promotion is the first Data entry whose
 * PageType maps back to that type. onlyMatched decides whether unmapped channels and promotions
 * are dropped or kept with raw values.
 */
package com.jaltelio.QDReader.component.recharge.impl;

import android.util.SparseIntArray;

import com.jaltelio.QDReader.component.entity.recharge.ChannelItem;
import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChannelPromotionInfo;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Func2;

class ChannelListMapper implements Func2<PayConfig, QDHttpResp, ChannelListInfo> {

    /**
     * channelTypes and pageTypes are searched by value and their keys used as local channel types,
     * while promotionTypes is looked up by ActivityType key.
     */
    private final SparseIntArray channelTypes;
    private final SparseIntArray pageTypes;
    private final SparseIntArray promotionTypes;
    private final int noPromotionType;
    /**
     * When true, channels missing from channelTypes and promotions whose ActivityType is unmapped
     * are skipped; when false, they are kept with the raw channel id or promotion type -1.
     */
    private boolean onlyMatched;

    ChannelListMapper(SparseIntArray channelTypes,
                      SparseIntArray pageTypes,
                      SparseIntArray promotionTypes,
                      boolean onlyMatched) {
        this.channelTypes = channelTypes;
        this.pageTypes = pageTypes;
        this.promotionTypes = promotionTypes;
        this.onlyMatched = onlyMatched;

        this.noPromotionType = -1;
    }

    @Override
    public ChannelListInfo call(PayConfig payConfig, QDHttpResp resp) {
        ChannelListInfo channelInfo = new ChannelListInfo();
        List<PayChannel> channels = payConfig.getChannelList();
        if (channels != null && !channels.isEmpty()) {
            List<ChannelItem> channelItems = new ArrayList<>();

            final int channelSize = channels.size();
            for (int i = 0; i < channelSize; i++) {
                PayChannel channel = channels.get(i);
                // indexOfValue is a linear search returning the first match, so if two keys share
                // a channel id the smaller key wins.
                int channelTypeIndex = channelTypes.indexOfValue(channel.getChannelId());
                if (channelTypeIndex >= 0 || !onlyMatched) {
                    int channelType = channelTypeIndex >= 0
                            ? channelTypes.keyAt(channelTypeIndex) : channel.getChannelId();
                    channelItems.add(new ChannelItem(channelType));
                }
            }


            if (!channelItems.isEmpty() && resp != null && resp.toJson() != null) {
                JSONArray promotions = resp.toJson().optJSONArray("Data");
                if (promotions != null) {
                    // Example: with pageTypes mapping 2 to 5 and an item of type 2, a Data entry
                    // of PageType 5 whose ActivityType is unmapped is skipped when onlyMatched is
                    // set and scanning goes on, but otherwise is attached with promotionType -1;
                    // the break keeps the first accepted entry.
                    for (ChannelItem channelItem : channelItems) {
                        final int itemSize = promotions.length();
                        for (int i = 0; i < itemSize; i++) {
                            JSONObject promotionItem = promotions.optJSONObject(i);
                            if (promotionItem != null) {
                                int pageType = promotionItem.optInt("PageType");
                                int channelTypeIndex = pageTypes.indexOfValue(pageType);
                                if (channelTypeIndex >= 0
                                        && pageTypes.keyAt(channelTypeIndex) == channelItem.getChannelType()) {
                                    int promotionType = promotionTypes.get(promotionItem.optInt("ActivityType"), noPromotionType);
                                    if (!onlyMatched || promotionType != noPromotionType) {
                                        ChannelPromotionInfo promotionInfo = new ChannelPromotionInfo();

                                        promotionInfo.promotionType = promotionType;
                                        promotionInfo.title = promotionItem.optString("Title");
                                        promotionInfo.subTitle = promotionItem.optString("SubTitle");
                                        promotionInfo.startTime = promotionItem.optLong("StartDate");
                                        promotionInfo.endTime = promotionItem.optLong("EndDate");
                                        channelItem.setPromotionInfo(promotionInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Set only when the config has channels; otherwise the info keeps its default channel
            // list.
            channelInfo.setChannelItems(channelItems);
        }
        return channelInfo;
    }
}
