/*
 * Supplies the charge list with the pay button row. The protocol title and link are fixed at
 * construction, the money name is set later, and getType tells the list which kind of row this is.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * The pay button row of the charge list, with the charge protocol link under it.
 */
public class PayChargeViewModel extends ChargeViewModel {
    private String protocolTitle;
    private String protocolUrl;
    /**
     * Null until setMoneyName is called.
     */
    private String moneyName;

    public PayChargeViewModel(String protocolTitle, String protocolUrl) {
        this.protocolTitle = protocolTitle;
        this.protocolUrl = protocolUrl;
    }

    public String getProtocolTitle() {
        return protocolTitle;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    @Override
    public int getType() {
        return TYPE_PAY_BUTTON;
    }
}
