/*
 * Combines a pay configuration with an optional promotion response into the detail view for one
 * recharge channel. It finds the channel by id, turns its amount list into products with amounts
 * rounded to two decimals, and copies currency, custom-amount and protocol settings. When the
 * response carries a Data object, it reads the promotion window and builds one promotion per
 * config entry, then attaches to each product the first promotion whose conditions match it. An
 * unknown channel id yields an empty ChannelDetailInfo.
 */
package com.jaltelio.QDReader.component.recharge.impl;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.GearsProductInfo;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.ixlefen.pay.core.model.AmountItem;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Func2;

class ChannelDetailMapper implements Func2<PayConfig, QDHttpResp, ChannelDetailInfo> {

    private final int channelId;
    /**
     * Maps server ActivityType values to local promotion types; an unmapped type becomes 0.
     */
    private final SparseIntArray promotionTypes;

    ChannelDetailMapper(int channelId, SparseIntArray promotionTypes) {
        this.channelId = channelId;
        this.promotionTypes = promotionTypes;
    }

    @Override
    public ChannelDetailInfo call(PayConfig payConfig, QDHttpResp resp) {
        ChannelDetailInfo channelDetail = new ChannelDetailInfo();
        PayChannel channel = findChannel(channelId, payConfig.getChannelList());
        if (channel != null) {
            List<GearsProductInfo> productList = toProducts(channel.getAmountList());
            // An empty list is not set, leaving whatever product list the detail already has.
            if (!productList.isEmpty()) {
                channelDetail.setProductItemList(productList);
            }

            String clientCuryId = channel.getClientCuryId();
            // A fullwidth yen sign is replaced by the ordinary yen sign; any other currency id is
            // shown as it is.
            channelDetail.setCurrencySymbol("\uffe5".equals(clientCuryId) ? "\u00a5" : clientCuryId);
            channelDetail.setCurrencyName(channel.getClientCuryName());
            channelDetail.setCustomFactor(channel.getRate());
            channelDetail.setSupportCustom(channel.isCustom());
            channelDetail.setProtocolUrl(payConfig.getPactUrl());
            channelDetail.setProtocolTitle(payConfig.getPactText());

            // The promotion response is optional: a null response or JSON leaves all promotion
            // fields at their defaults.
            JSONObject json = resp != null ? resp.toJson() : null;
            if (json != null) {
                JSONObject data = json.optJSONObject("Data");
                if (data != null) {
                    channelDetail.setHasPromotion(data.optInt("IsShow", 0) == 1);
                    channelDetail.setPromotionStartTime(data.optLong("StartDate"));
                    channelDetail.setPromotionEndTime(data.optLong("EndDate"));

                    // ActivityType and MoneyType appear once at Data level and are copied into
                    // every promotion entry built below.
                    final int activityType = data.optInt("ActivityType");
                    final int moneyType = data.optInt("MoneyType");
                    JSONArray config = data.optJSONArray("RechargeActivityConfig");
                    if (config != null) {
                        List<GearsPromotionInfo> promotionInfoList = new ArrayList<>();
                        final int size = config.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject promotionItem = config.optJSONObject(i);
                            if (promotionItem != null) {
                                GearsPromotionInfo gearsPromotionInfo = new GearsPromotionInfo();
                                gearsPromotionInfo.promotionType = promotionTypes.get(activityType, 0);
                                gearsPromotionInfo.valueType = moneyType;
                                gearsPromotionInfo.qdAmountCondition = promotionItem.optInt("PointCondition");
                                gearsPromotionInfo.amountCondition = promotionItem.optInt("RechargeThreshold");
                                gearsPromotionInfo.value = promotionItem.optString("Result");
                                gearsPromotionInfo.userTypeName = promotionItem.optString("UserTypeName");

                                promotionInfoList.add(gearsPromotionInfo);
                            }
                        }

                        channelDetail.setPromotionInfos(promotionInfoList);
                        // Called after the promotions are stored on the detail; with no products
                        // it does nothing.
                        attachPromotions(productList, promotionInfoList);
                    }
                }
            }
        }

        return channelDetail;
    }

    private void attachPromotions(List<GearsProductInfo> productInfoList,
                                  List<GearsPromotionInfo> promotionInfoList) {
        // Each product takes the first promotion whose point condition equals its qdAmount or
        // whose threshold equals its amount. Example: a product of 6.0 and 600 points matches a
        // promotion with RechargeThreshold 6, since the int is widened to 6.0; a product of 6.5
        // can only match through points. Products with no match get no promotion here.
        for (GearsProductInfo productInfo : productInfoList) {
            for (GearsPromotionInfo promotionInfo : promotionInfoList) {
                if (productInfo.qdAmount == promotionInfo.qdAmountCondition
                        || productInfo.amount == promotionInfo.amountCondition) {
                    productInfo.setGearsPromotionInfo(promotionInfo);
                    break;
                }
            }
        }
    }

    /**
     * Linear scan returning the first channel with the id, or null for a null or empty list or no
     * match.
     */
    private PayChannel findChannel(int id, List<PayChannel> channels) {
        if (channels != null && !channels.isEmpty()) {
            final int size = channels.size();
            for (int i = 0; i < size; i++) {
                PayChannel channel = channels.get(i);
                if (channel.getChannelId() == id) {
                    return channel;
                }
            }
        }

        return null;
    }

    private List<GearsProductInfo> toProducts(List<AmountItem> amountItems) {
        if (amountItems == null || amountItems.isEmpty()) {
            return Collections.emptyList();
        }

        List<GearsProductInfo> products = new ArrayList<>();
        int size = amountItems.size();
        for (int i = 0; i < size; i++) {
            AmountItem item = amountItems.get(i);
            GearsProductInfo productInfo = new GearsProductInfo();
            productInfo.amount = parseAmount(item.getAmount());
            productInfo.qdAmount = (int) item.getYwAmount();
            productInfo.productId = item.getProductId();
            products.add(productInfo);
        }

        return products;
    }

    /**
     * Rounds to two decimals half up through BigDecimal, so "12.345" becomes 12.35; a null or
     * empty string gives 0.0, and a string BigDecimal rejects is logged and retried by the
     * fallback.
     */
    private double parseAmount(String amount) {
        double amountValue = 0.0;
        if (!TextUtils.isEmpty(amount)) {
            try {
                BigDecimal bigDecimal = new BigDecimal(amount);
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);// 设置精度，四舍五入
                amountValue = bigDecimal.doubleValue();
            } catch (Exception ex) {
                Logger.exception(ex);
                amountValue = parseAmountFallback(amount);
            }
        }

        return amountValue;
    }

    /**
     * Trims before parsing, so " 6 " gives 6.0, then rounds through "%.2f" formatting. If either
     * parse throws, the exception is logged and the last assigned value is returned: 0.0 when the
     * first parse fails.
     */
    private double parseAmountFallback(String amount) {
        double amountValue = 0.0;
        try {
            amountValue = Double.parseDouble(amount.trim());
            amountValue = Double.parseDouble(String.format("%.2f", amountValue));
        } catch (Exception ex) {
            Logger.exception(ex);
        }

        return amountValue;
    }
}
