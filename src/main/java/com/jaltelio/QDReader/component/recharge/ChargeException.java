/*
 * Checked exception for recharge failures that carries one of the numeric codes 7001 to 7008
 * alongside its message.
 */
package com.jaltelio.QDReader.component.recharge;

/**
 * 充值异常类
 */
public class ChargeException extends Exception {
    /**
     * 用户未登录
     */
    public static final int USER_NOT_LOGIN = 7001;
    /**
     * 空的验证码
     */
    public static final int EMPTY_VALIDATE_CODE = 7002;
    /**
     * 无效的支付请求
     */
    public static final int INVALID_PAY_REQUEST = 7003;
    /**
     * 用户取消
     */
    public static final int USER_CANCEL = 7004;
    /**
     * SDK未安装
     */
    public static final int SDK_NOT_INSTALL = 7005;
    /**
     * SDK版本不支持
     */
    public static final int SDK_VERSTION_NOT_SUPPORT = 7006;
    /**
     * 不支持的支付类型
     */
    public static final int NOT_SUPPORT_PAYTYPE = 7007;
    /**
     * 支付失败
     */
    public static final int PAY_FAILED = 7008;
    private int mCode;

    /**
     * The code is stored apart from the message, which goes to Exception's own message field, so
     * both travel with the throw.
     */
    public ChargeException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    private int getCode() {
        return mCode;
    }
}
