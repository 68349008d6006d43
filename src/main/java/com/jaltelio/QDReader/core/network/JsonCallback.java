/*
 * Adapts raw HTTP responses into JSON callbacks. Subclasses implement the JSONObject onSuccess and
 * the two-argument onFailure, and every path here either ends in one of them or is dropped. Null
 * responses and bodies that don't parse as JSON become failures carrying ErrorCode messages. Once
 * onCancel has marked login as handled, later 401 responses are ignored on both the success and
 * failure paths.
 */
package com.jaltelio.QDReader.core.network;

import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

public abstract class JsonCallback extends ResponseListener {
    /**
     * Set only in onCancel, from shouldHandleLogin.
     */
    private boolean loginHandled = false;

    @Override
    public void onSuccess(QDHttpResp resp) {
        if (resp == null) {
            this.onNullResponse();
        } else if (resp.getCode() != 401 || !this.loginHandled) {
            JSONObject json = resp.toJson();
            if (json == null) {
                this.onNoJson(resp);
            } else {
                this.onSuccess(json, resp.getErrorMessage(), resp.getSubCode());
            }

        }
    }

    @Override
    public void onFailure(QDHttpResp resp) {
        if (resp == null) {
            Logger.d("QDHttpCallbackForJson", "onError - resp is null");
            // A null response on the failure path reports the -10006 message with no response
            // object.
            this.onFailure(null, ErrorCode.getResultMessage(-10006));
        } else if (resp.getCode() != 401 || !this.loginHandled) {
            Logger.d("QDHttpCallbackForJson", "onError - call for son's method");
            this.onFailure(resp, resp.getErrorMessage());
        } else {
            // Dropped without any subclass callback.
            Logger.d("QDHttpCallbackForJson", "onError - not login and already handled");
        }

    }

    @Override
    public void onCancel() {
        super.onCancel();
        // shouldHandleLogin returns false by default, so later 401s are suppressed only by
        // subclasses that override it.
        this.loginHandled = this.shouldHandleLogin();
    }

    protected void onNullResponse() {
        this.onFailure(null, ErrorCode.getResultMessage(-10020));
    }

    protected void onNoJson(QDHttpResp resp) {
        this.onFailure(resp, ErrorCode.getResultMessage(-10021));
    }

    protected boolean shouldHandleLogin() {
        return false;
    }

    public abstract void onSuccess(JSONObject json, String message, int subCode);

    public abstract void onFailure(QDHttpResp resp, String errorMessage);
}
