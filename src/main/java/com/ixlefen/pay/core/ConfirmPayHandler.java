/*
 * Receives the order request's outcome from the network layer and turns a good answer into a
 * PayResultItem through toResult, which subclasses override to adjust fields. A null callback or
 * null result drops the answer without calling anything.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.core.network.HttpResult;
import com.ixlefen.pay.core.network.ResponseListener;

import org.json.JSONObject;

/**
 * Routes an order answer ({"code":0,"msg":..,"data":{..}}) to an OrderCallback: code 0 goes to
 * onResult with the order, any other code and any failed request to onError.
 */
class ConfirmPayHandler extends ResponseListener {

    final OrderCallback callback;
    final String orderId;

    ConfirmPayHandler(OrderCallback callback, String orderId) {
        this.callback = callback;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(HttpResult httpResult) {
        if (callback == null || httpResult == null) {
            return;
        }
        // A body that is not valid JSON is reported with the HTTP result's own code and message,
        // not the server's.
        if (httpResult.isJsonValid()) {
            JSONObject json = httpResult.getJsonObject();
            int code = json.optInt("code");
            if (code == 0) {
                callback.onResult(0, toResult(json));
            } else {
                // The server's code goes to onError unchanged; PayMessageUtil picks the text from
                // that code and the msg field.
                callback.onError(code, PayMessageUtil.getErrorMessage(code, json.optString("msg")));
            }
        } else {
            callback.onError(httpResult.getCode(), httpResult.getErrorMessage());
        }
    }

    @Override
    public void onFailure(HttpResult httpResult) {
        if (callback == null || httpResult == null) {
            return;
        }
        callback.onError(httpResult.getCode(), httpResult.getErrorMessage());
    }

    /**
     * The fields of handlePayResult's item: status the channel, ratio the amount, timestamp the
     * yw amount.
     */
    PayResultItem toResult(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        PayResultItem result = new PayResultItem();
        result.code = 0;
        result.info = json.optString("msg");
        // The constructor's order id is the fallback whenever the answer has no data object or no
        // orderId field.
        result.orderId = orderId;
        if (data != null) {
            result.orderId = data.optString("orderId", orderId);
            // A missing channelId keeps the status PayResultItem already holds.
            result.status = data.optInt("channelId", result.status);
            result.ratio = (float) data.optDouble("amount", 0);
            result.timestamp = data.optLong("ywAmount");
        }
        return result;
    }
}
