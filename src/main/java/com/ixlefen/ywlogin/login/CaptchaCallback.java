/*
 * Receives a LoginCallback to continue with, optionally with an area and code.
 */
package com.ixlefen.ywlogin.login;

public interface CaptchaCallback {
    void onResult(LoginCallback loginCallback);

    void onResultWithArgs(String areaId, String code, LoginCallback loginCallback);
}
