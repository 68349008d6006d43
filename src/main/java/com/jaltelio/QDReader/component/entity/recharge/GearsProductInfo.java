/*
 * One charge gear with a product id, an amount, a currency amount, an optional promotion and an
 * original amount.
 */
package com.jaltelio.QDReader.component.entity.recharge;

public class GearsProductInfo {
    public String productId;

    public double amount;

    public int qdAmount;

    private GearsPromotionInfo mGearsPromotionInfo;

    public GearsPromotionInfo getGearsPromotionInfo(){
        return mGearsPromotionInfo;
    }

    public void setGearsPromotionInfo(GearsPromotionInfo gearsPromotionInfo){
        mGearsPromotionInfo = gearsPromotionInfo;
    }

    private double originAmount;

    public double getOriginAmount(){
        // A zero original amount counts as unset, so the current amount is used instead: with
        // amount 6.0 and originAmount 0 the result is 6.0, and with originAmount 10.0 it is 10.0.
        return originAmount == 0D ? amount : originAmount;
    }

    public void setOriginAmount(double amount){
        this.originAmount = amount;
    }
}
