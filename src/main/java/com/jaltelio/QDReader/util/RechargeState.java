/*
 * Lazily created singleton with two in-memory values: payWay starts at 0 and orderId at null, and
 * both keep the last value set until the process ends, since nothing here clears them.
 */
package com.jaltelio.QDReader.util;

/**
 * Remembers how the last paid book-list order was paid for and its order id, so the creation
 * screen can show the result after the presenter has handled the payment.
 */
public class RechargeState {
    private static RechargeState instance;
    private int payWay;
    private String orderId;

    public static synchronized RechargeState getInstance() {
        if (instance == null) {
            instance = new RechargeState();
        }
        return instance;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
