/*
 * Public-field promotion rule that pairs amount and currency-amount thresholds with a bonus value.
 * The value is kept as a string, so callers must parse it.
 */
package com.jaltelio.QDReader.component.entity.recharge;

public class GearsPromotionInfo {
    // 活动类型：1.不区分用户类型 2.区分部分用户
    public int promotionType;

    // 用户身份名称
    public String userTypeName;

    // 金额条件，即充值达到多少金额的时候，才能赠送对应的Q点
    public double amountCondition;

    // Q点条件，即充值达到多少Q点的时候，才能赠送对应的Q点
    public long qdAmountCondition;

    // 优惠值：赠送的具体值，如x元赠送1000Q点，对应value字段是1000，赠送JJ币规则，要结合JJ币的汇率去计算其对应的值
    public String value;

    // 优惠类型：1.Q点 2.JJ币
    public int valueType;
}
