/*
 * Receives a payment's outcome: the recharge response item on success, or an error code and
 * message.
 */
package com.jaltelio.QDReader.component.recharge;

import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;

public interface ChargeCallback {

    /**
     * 支付过程成功
     */
    void onSuccess(ReChargeRespItem respItem);

    /**
     * 支付过程出现错误
     */
    void onError(int code, String msg);
}
