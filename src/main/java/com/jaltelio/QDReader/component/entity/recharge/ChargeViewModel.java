/*
 * Base for charge page entries. Each subclass reports one of the integer type codes below through
 * getType, so mixed entries can be told apart; the codes run from 2 to 8.
 */
package com.jaltelio.QDReader.component.entity.recharge;

public abstract class ChargeViewModel
{
    public static final int TYPE_GEAR = 2;

    public static final int TYPE_PAY_BUTTON = 3;

    public static final int TYPE_CHARGE_WAY = 4;

    public static final int TYPE_AD = 5;

    public static final int TYPE_PHONE = 6;

    public static final int TYPE_CARD = 7;

    public static final int TYPE_PROMPT = 8;


    public abstract int getType();
}
