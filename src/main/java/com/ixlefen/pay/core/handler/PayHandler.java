/*
 * pay gets the order and the placeOrder answer's data object, which is already stored in
 * ChannelPayConfig before the call.
 */
package com.ixlefen.pay.core.handler;

import android.content.Context;

import com.ixlefen.pay.core.model.OrderInfo;

import org.json.JSONObject;

/**
 * A pay channel's own payment step (an app or SDK that takes the placed order over). PayManager
 * keeps them by channel id; a channel without one gets the placed order broadcast instead.
 */
public interface PayHandler {
    void pay(Context context, OrderInfo order, JSONObject data);
}
