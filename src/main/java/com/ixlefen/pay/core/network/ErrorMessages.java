/*
 * Maps a numeric result code to a user-facing message that ends with the code in parentheses.
 */
package com.ixlefen.pay.core.network;

public class ErrorMessages
{
    /**
     * Several codes share one message. Any unmatched code, including plain HTTP statuses, gets the
     * generic request-failed text; for example, 404 yields that text ending in "(404)".
     */
    public static String getErrorMessage(final int errorCode) {
        if (errorCode == -20000 || errorCode == -20001 || errorCode == -20008) {
            return String.format("网络异常，请检查后重试(%1$d)", errorCode);
        }
        if (errorCode == -20002 || errorCode == 10001) {
            return String.format("参数错误，请检查相关参数(%1$d)", errorCode);
        }
        if (errorCode == -20003) {
            return String.format("编码格式不支持，请重试(%1$d)", errorCode);
        }
        if (errorCode == -20004) {
            return String.format("网络未连接，请设置网络(%1$d)", errorCode);
        }
        if (errorCode == -20005) {
            return String.format("访问地址错误，请检查后重试(%1$d)", errorCode);
        }
        if (errorCode == -20006) {
            return String.format("数据解析错误，请重试(%1$d)", errorCode);
        }
        return String.format("请求失败，请检查后重试(%1$d)", errorCode);
    }
}
