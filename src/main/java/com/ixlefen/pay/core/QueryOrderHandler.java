/*
 * Reuses ConfirmPayHandler's parsing but knows the channel it queried, so every result carries a
 * channel.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.model.PayResultItem;

import org.json.JSONObject;

/**
 * Answer of an order query; an answer without a channel keeps the queried one.
 */
final class QueryOrderHandler extends ConfirmPayHandler {

    final int channelId;

    QueryOrderHandler(String orderId, int channelId, OrderCallback callback) {
        super(callback, orderId);
        this.channelId = channelId;
    }

    @Override
    PayResultItem toResult(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        PayResultItem result = super.toResult(json);
        // has decides, not the value, so any channelId the answer does carry is kept, even 0.
        if (data == null || !data.has("channelId")) {
            result.status = channelId;
        }
        return result;
    }
}
