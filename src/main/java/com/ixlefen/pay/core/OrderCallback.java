/*
 * Callback for replies to order confirm, query and Google purchase requests.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.model.PayResultItem;

public interface OrderCallback {
    void onResult(int errCode, PayResultItem result);

    void onError(int errCode, String errMsg);
}
