/*
 * Turns responses whose JSON carries Result, Message and Data fields into typed callbacks. Result
 * 0 goes to onSuccess with Data cast to T, -2 goes to onCancel, and any other value goes to
 * onResult, which by default forwards to onServerError. Data is passed on only when it is a
 * JSONObject or JSONArray; anything else arrives as null. Once onCancel has recorded that login
 * was handled, 401 responses are ignored.
 */
package com.jaltelio.QDReader.core.network;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TypedJsonCallback<T> extends ResponseListener {
    private boolean loginHandled = false;

    @Override
    public void onSuccess(QDHttpResp resp) {
        // A null response, a suppressed 401 or a body that isn't JSON returns here with no
        // callback.
        if (resp != null && (resp.getCode() != 401 || !this.loginHandled)) {
            JSONObject json = resp.toJson();
            if (json != null) {
                // A missing Result reads as -1 and so takes the onResult path.
                int result = json.optInt("Result", -1);
                String msg = json.optString("Message", "");

                try {
                    Object data = json.opt("Data");
                    if (data == null || !(data instanceof JSONObject) && !(data instanceof JSONArray)) {
                        data = null;
                    }

                    switch(result) {
                        case 0:
                            // The cast is unchecked. An exception thrown while the subclass
                            // handles the data, such as a ClassCastException from a mismatched T,
                            // is caught below and reported through onServerError with this
                            // response's result and message.
                            this.onSuccess((T) data, msg, resp.getSubCode());
                            break;
                        case -2:
                            // onCancel also re-evaluates shouldHandleLogin, so a -2 result can
                            // switch on 401 suppression.
                            this.onCancel();
                            break;
                        default:
                            this.onResult(result, (T) data, msg, resp.getSubCode());
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                    this.onServerError(result, msg);
                }

            }
        }
    }

    @Override
    public void onFailure(QDHttpResp resp) {
        if (resp != null && (resp.getCode() != 401 || !this.loginHandled)) {
            // The HTTP status code goes in as the code, so onServerError receives both server
            // Result values and HTTP codes.
            this.onServerError(resp.getCode(), resp.getErrorMessage());
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        this.loginHandled = this.shouldHandleLogin();
    }

    public abstract void onSuccess(T data, String errorMessage, int subCode);

    public void onResult(int result, T data, String errorMessage, int subCode) {
        this.onServerError(result, errorMessage);
    }

    public abstract void onServerError(int code, String errorMessage);

    public boolean shouldHandleLogin() {
        return false;
    }
}
