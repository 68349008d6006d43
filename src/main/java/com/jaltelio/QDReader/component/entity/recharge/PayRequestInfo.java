/*
 * Carries one charge request. The two amounts are fixed at construction, while the phone and card
 * fields start null and are set only for channels that need them.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * What the reader asked to charge: the amount in coins (qdAmount) and its price (amount), with the
 * phone number or card serial and password where the channel needs them.
 */
public class PayRequestInfo {
    /**
     * Coins and price are kept as separate values; nothing here checks the ratio between them.
     */
    private long qdAmount;
    private double amount;
    private String phoneNumber;
    private String cardSn;
    private String cardPwd;

    public PayRequestInfo(long qdAmount, double amount) {
        this.qdAmount = qdAmount;
        this.amount = amount;
    }

    public long getQdAmount() {
        return qdAmount;
    }

    public double getAmount() {
        return amount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCardSn() {
        return cardSn;
    }

    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }
}
