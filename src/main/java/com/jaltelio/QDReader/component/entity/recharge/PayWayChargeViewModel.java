/*
 * Tells the charge list, through getType, that this row shows a pay way, and keeps that way's
 * payType as passed in.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * The row of the charge list that shows the chosen way of paying.
 */
public class PayWayChargeViewModel extends ChargeViewModel {
    private int payType;

    public PayWayChargeViewModel(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    @Override
    public int getType() {
        return TYPE_CHARGE_WAY;
    }
}
