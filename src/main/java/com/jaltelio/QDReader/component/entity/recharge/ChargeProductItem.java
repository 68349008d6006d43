/*
 * One purchasable charge product, with its amounts, display text, goods info, goods id and
 * currency amount. It also carries fields used for SMS-based and PayPal charging, plus an attached
 * promotion. It can be built from numbers, left empty and filled field by field, or parsed from a
 * JSON object.
 */
package com.jaltelio.QDReader.component.entity.recharge;

import org.json.JSONObject;

public class ChargeProductItem {
    /**
     * Product type codes; no product uses 4.
     */
    public static final int PRODUCT_ITEM_ALIPAY = 0;
    public static final int PRODUCT_ITEM_WECHAT = 1;
    public static final int PRODUCT_ITEM_QQWALET = 2;
    public static final int PRODUCT_ITEM_TENCENT = 3;
    public static final int PRODUCT_ITEM_PAYPAL = 5;
    public static final int PRODUCT_ITEM_MOBILEMESSAGE = 6;
    public static final int PRODUCT_ITEM_MOBILECARD = 7;

    public double amount;
    public double rmbAmount;
    public String display;
    public String goodsInfo;
    public String goodsId;
    public int qdAmount;

    // 运营商充值类型
    public static final int chinaMobile = 0; // 移动
    public static final int chinaUnicom = 1; // 联通
    public static final int chinaTelecom = 2; // 电信

    public String Command;// 短信指令
    public String SendSmsTarget;// 短信目标号码
    public String ServiceId;// 我们定义的计费点
    public int mobileOperationType;// 运营商充值类型
    public int productType;// 用户选中的运营商类型
    public double pamount;//paypal的金额
    public String amountSymbol;//paypal金额的币种，RMB或者USD

    private GearsPromotionInfo eventInfo;

    /**
     * Amounts come in as ints and widen to double, so fractional prices need the JSON or empty
     * constructor.
     */
    public ChargeProductItem(int amount, int rmbAmount, String display, String goodsInfo, String goodsId , int qdAmount) {
        this.amount = amount;
        this.rmbAmount = rmbAmount;
        this.display = display;
        this.goodsInfo = goodsInfo;
        this.goodsId = goodsId;
        this.qdAmount = qdAmount;
    }

    public ChargeProductItem() {
    }

    public ChargeProductItem(JSONObject jsonObject){
        // For a missing or non-numeric key, optDouble yields NaN, while optString and optInt fall
        // back to their defaults instead of throwing.
        this.amount = jsonObject.optDouble("Amount");
        this.rmbAmount = jsonObject.optDouble("RMBAmount");
        this.display = jsonObject.optString("Display");
        this.goodsInfo = jsonObject.optString("GoodsInfo");
        this.goodsId = jsonObject.optString("GoodsId");
        this.qdAmount = jsonObject.optInt("QDAmount");
    }

    /**
     * Defaults to false, and nothing in this class changes it.
     */
    public boolean isSelected;

    public void setEventInfo(GearsPromotionInfo eventInfo)
    {
        this.eventInfo = eventInfo;
    }

    public GearsPromotionInfo getEventInfo()
    {
        return eventInfo;
    }
}
