/*
 * Turns the getPayInfo HTTP reply into PayCallback calls. A valid JSON body with code 0 becomes a
 * PayConfig built from its data object; any other code, or an invalid reply, becomes onFailure.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.core.network.HttpResult;
import com.ixlefen.pay.core.network.ResponseListener;
import com.ixlefen.pay.core.utils.PayLogger;

/**
 * ResponseHandler is responsible to handler the response of http
 */
final class ResponseHandler extends ResponseListener {

    final PayCallback callback;

    ResponseHandler(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpResult httpResult) {
        // With no callback or no result, the reply is dropped silently.
        if (callback == null) {
            return;
        }
        if (httpResult == null) {
            return;
        }

        if (httpResult.isJsonValid() && httpResult.isValid()) {
            PayLogger.logError("[" + httpResult.getSource() + "]" + httpResult.getJsonObject());
            // optInt yields 0 when code is absent, so a valid reply without code counts as
            // success, and optJSONObject then gives null if data is missing too.
            int errCode = httpResult.getJsonObject().optInt("code");
            if (errCode == 0) {
                PayConfig config = new PayConfig(httpResult.getJsonObject().optJSONObject("data"));

                callback.onSuccess(httpResult.getSource(), config);
            } else {
                callback.onFailure(errCode, httpResult.getJsonObject().optString("msg"));
            }
        } else {
            callback.onFailure(httpResult.getCode(), httpResult.getErrorMessage());
        }
    }

    @Override
    public void onFailure(HttpResult httpResult) {
        if (callback == null) {
            return;
        }
        if (httpResult == null) {
            return;
        }
        callback.onFailure(httpResult.getCode(), httpResult.getErrorMessage());
    }
}
