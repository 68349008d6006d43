/*
 * Callback for getPayInfo, fed by ResponseHandler with a parsed PayConfig or an error.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.model.PayConfig;

public interface PayCallback {

    void onSuccess(int source, PayConfig config);

    void onFailure(int errCode, String errMsg);
}
