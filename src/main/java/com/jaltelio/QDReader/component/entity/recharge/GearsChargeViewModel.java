/*
 * Charge entry of the gear type. The product list, the promotion list and custom-amount support
 * are fixed at construction. Separate setters control whether promotions show, the custom factor
 * and the money symbol. getType returns TYPE_GEAR, which is 2.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import java.util.List;

/**
 * 充值档位模型类
 */
public class GearsChargeViewModel extends ChargeViewModel {

    /**
     * Defaults to false until setShowPromotion is called.
     */
    private boolean isShowPromotion;

    private List<GearsProductInfo> mChargeProductItems;

    private List<GearsPromotionInfo> mPromotionInfos;

    private boolean isSupportCustom;

    /**
     * Custom factor stays 0.0 and the money symbol stays null unless their setters run after
     * construction.
     */
    private double mCustomFactor;

    private String mMoneySymbol;

    public GearsChargeViewModel(List<GearsProductInfo> items,List<GearsPromotionInfo> promotionInfos,boolean isSupportCustom)
    {
        mChargeProductItems = items;
        mPromotionInfos = promotionInfos;
        this.isSupportCustom = isSupportCustom;
    }

    public boolean isShowPromotion(){
        return isShowPromotion;
    }

    public void setShowPromotion(boolean showPromotion){
        isShowPromotion = showPromotion;
    }

    @Override
    public int getType()
    {
        return TYPE_GEAR;
    }

    public List<GearsProductInfo> getProductInfos(){
        // Returns the constructor's list reference directly, with no copy.
        return mChargeProductItems;
    }

    public List<GearsPromotionInfo> getPromotionInfos()
    {
        return mPromotionInfos;
    }

    public boolean isSupportCustom()
    {
        return isSupportCustom;
    }

    public double getCustomFactor(){
        return mCustomFactor;
    }

    public void setCustomFactor(double customFactor){
        mCustomFactor = customFactor;
    }

    public String getMoneySymbol(){
        return mMoneySymbol;
    }

    public void setMoneySymbol(String moneySymbol){
        mMoneySymbol = moneySymbol;
    }
}
