/*
 * Built per placeOrder request with the context and the order; the network layer calls onSuccess
 * or onFailure. onSuccess checks the JSON and the server code, stores the order, then either hands
 * off to a PayHandler or broadcasts the result; every error path ends in
 * ResultBroadcaster.sendResult with -1.
 */
package com.ixlefen.pay.core;

import android.content.Context;

import com.ixlefen.pay.core.handler.PayHandler;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.core.network.HttpResult;
import com.ixlefen.pay.core.network.ResponseListener;
import com.ixlefen.pay.core.utils.AppState;
import com.ixlefen.pay.core.utils.ChannelPayConfig;
import com.ixlefen.pay.core.utils.ResultBroadcaster;

import org.json.JSONObject;

/**
 * Answer of placeOrder. A placed order is kept in the channel's ChannelPayConfig (for the
 * channel's callback screen and handlePayResult) and handed to the channel's PayHandler; without
 * one it is broadcast with CODE_ORDER_PLACED and its order id. Failures are broadcast with -1.
 */
final class PlaceOrderHandler extends ResponseListener {

    /**
     * YWPayDetailActivity treats this code as a placed SMS order rather than as an error.
     */
    static final int CODE_ORDER_PLACED = 1;

    final Context context;
    final OrderInfo payParam;

    PlaceOrderHandler(Context context, OrderInfo payParam) {
        this.context = context;
        this.payParam = payParam;
    }

    @Override
    public void onSuccess(HttpResult httpResult) {
        if (httpResult == null) {
            return;
        }
        if (!httpResult.isJsonValid()) {
            // An unreadable body is reported like a failed request, with the HTTP error message.
            onFailure(httpResult);
            return;
        }
        JSONObject json = httpResult.getJsonObject();
        int code = json.optInt("code");
        if (code != 0) {
            ResultBroadcaster.sendResult(-1, PayMessageUtil.getErrorMessage(code, json.optString("msg")));
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            // A missing data object becomes an empty one, so the order is still stored and
            // broadcast, with default field values.
            data = new JSONObject();
        }
        // The channel id is read from the order's getCount.
        int channelId = payParam.getCount();
        String orderId = data.optString("orderId");
        // Stored before the handoff, so the channel's later steps can read the app id and order
        // id.
        ChannelPayConfig.getInstance(channelId).setConfig(data.optString("appId"), orderId, payParam);

        // A handler registered for the channel takes over the rest of the payment, and nothing is
        // broadcast here.
        PayHandler payHandler = PayManager.handler != null ? PayManager.handler.get(channelId) : null;
        if (payHandler != null) {
            payHandler.pay(context, payParam, data);
            return;
        }
        PayResultItem result = new PayResultItem();
        result.code = CODE_ORDER_PLACED;
        result.orderId = orderId;
        result.status = channelId;
        result.ratio = payParam.getWeight();
        result.timestamp = payParam.getTimestamp();
        // The local success string is preferred; the server's msg is used only when no application
        // is known.
        result.info = AppState.getApplication() != null
                ? AppState.getApplication().getString(ResIds.StringRes.ywpay_pay_order_success) : json.optString("msg");
        ResultBroadcaster.broadcastResult(result);
    }

    @Override
    public void onFailure(HttpResult httpResult) {
        if (httpResult == null) {
            return;
        }
        ResultBroadcaster.sendResult(-1, httpResult.getErrorMessage());
    }
}
