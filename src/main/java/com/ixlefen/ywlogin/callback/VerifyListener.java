/*
 * Reports a verification's outcome: success with a ticket and a random string, failure, or
 * cancellation.
 */
package com.ixlefen.ywlogin.callback;

public interface VerifyListener {
    void onSuccess(String ticket, String randstr);
    void onFailed();
    void onCancel();
}
