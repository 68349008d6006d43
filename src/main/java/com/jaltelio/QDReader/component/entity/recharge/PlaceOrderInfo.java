/*
 * Holds the order id from construction and an extraInfo object that stays null until a caller
 * assigns it; both fields are public.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import org.json.JSONObject;

/**
 * An order placed with the pay server, handed from placeOrder() to pay(). extraInfo carries what
 * the channel needs for paying, such as an SMS auth code.
 */
public class PlaceOrderInfo {
    public String orderId;
    public JSONObject extraInfo;

    public PlaceOrderInfo(String orderId) {
        this.orderId = orderId;
    }
}
