/*
 * Pairs an integer status, compared against SUCCESS (0) or NEED_JUMP_TO_WEB (1), with a url
 * string.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * 充值结果类,wap充值类
 */
public class ChargeResultInfo
{
    public static final int SUCCESS = 0;

    public static final int NEED_JUMP_TO_WEB = 1;

    public int status;

    public String url;
}
