/*
 * Pairs an integer code, compared against CODE_NOTIFY_SUCCESS (0), with a message string.
 */
package com.jaltelio.QDReader.component.entity.recharge;

/**
 * 记录 notify 方法返回结果的类
 */
public class NotifyResultInfo
{
    public static final int CODE_NOTIFY_SUCCESS = 0;

    public int code;

    public String message;
}
