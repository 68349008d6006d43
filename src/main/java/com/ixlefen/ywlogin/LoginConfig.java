/*
 * Static entry point of the login library. startLogin sets up the shared styling defaults, fills
 * in missing request parameters, initialises the LoginApi singleton and then selects the host.
 * Most other methods pass their arguments unchanged to that singleton, and results come back
 * through a LoginCallback. openBrowser instead builds a page URL from ApiUrls plus the singleton's
 * query parameters and opens it in an in-app browser activity.
 */
package com.ixlefen.ywlogin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.LoginCallback;

public class LoginConfig {
    /**
     * Shared styling values that any caller can write. startLogin fills in three color entries
     * only while this is null, so a map set earlier through setDefaultParams is kept as it is and
     * gets no colors added.
     */
    public static ContentValues defaultParams;

    public static void startLogin(Context appContext, ContentValues params, HostType hostType) {
        if (defaultParams == null) {
            defaultParams = new ContentValues();
            defaultParams.put("slideBarColor", "ff0000");
            defaultParams.put("submitBtnBgColor", "#FF3955");
            defaultParams.put("submitBtnTextColor", "#FFFFFF");
        }

        // A null params skips all defaulting and reaches init as null. Otherwise the caller's own
        // object is changed in place: a key that is absent or mapped to null gets its default, and
        // values already present are kept.
        if (params != null) {
            if (params.get("auto") == null) {
                params.put("auto", "1");
            }

            if (params.get("autotime") == null) {
                params.put("autotime", "30");
            }

            if (params.get("ticket") == null) {
                params.put("ticket", "0");
            }

            // Enforce a minimum sdkversion of 110; unparsable values fall back to it too.
            if (params.get("sdkversion") != null) {
                // This block runs only when sdkversion is present, so a missing key stays missing.
                // For example "95" becomes "110", "120" is kept, and "abc" throws
                // NumberFormatException and is replaced with "110".
                try {
                    int sdkVersion = Integer.parseInt(params.getAsString("sdkversion"));
                    if (sdkVersion < 110) {
                        params.put("sdkversion", "110");
                    }
                } catch (Exception ex) {
                    params.put("sdkversion", "110");
                }
            }
        }

        // ApiUrls.setHostType runs only after init returns, so init still sees whatever host type
        // was set before this call.
        LoginApi.getInstance().init(appContext, params);
        ApiUrls.setHostType(hostType);
    }

    public static void authWithActivity(Activity currentActivity, String onekey, String phone, LoginCallback loginCallback) {
        LoginApi.getInstance().loginWithPassword(currentActivity, onekey, phone, loginCallback);
    }

    public static void authWithCredentials(String username, String password, String imei, LoginCallback loginListener) {
        LoginApi.getInstance().loginWithPhoneCode(username, password, imei, loginListener);
    }

    public static void authWithActivityFields(Activity currentActivity, String currentActivity1, String area, String code, String phone, LoginCallback loginCallback) {
        LoginApi.getInstance().loginWithSmsCode(currentActivity, currentActivity1, area, code, phone, loginCallback);
    }

    public static void loginWithValues(Context appContext, ContentValues params, LoginCallback loginCallback) {
        LoginApi.getInstance().postParams(appContext, params, loginCallback);
    }

    /**
     * A type from 0 to 3 picks the first through fourth page URL, each built by ApiUrls from w and
     * h. The LoginApi query string is then appended to it.
     */
    public static void openBrowser(Activity currentActivity, int type, int w, int h) {
        String url = null;
        if(type == 0){
            url = ApiUrls.getFirstPageUrl(w,h);
        }else if(type == 1){
            url = ApiUrls.getSecondPageUrl(w,h);
        }else if(type == 2){
            url = ApiUrls.getThirdPageUrl(w,h);
        }else if(type == 3){
            url = ApiUrls.getFourthPageUrl(w,h);
        }
        url = url + LoginApi.getInstance().buildUrlParams();
        Intent intent = new Intent();
        intent.setClass(currentActivity, YWBrowserActivity.class);
        intent.putExtra("Url", url);
        // Request code 1000 identifies this browser's result in the calling activity's
        // onActivityResult.
        currentActivity.startActivityForResult(intent, 1000);
    }

    public static void queryWithType(String phone, int type, LoginCallback loginListener) {
        LoginApi.getInstance().checkAccount(phone, type, loginListener);
    }

    public static void initWithContext(Context appContext, LoginCallback loginListener) {
        LoginApi.getInstance().fetchUserInfo(appContext, loginListener);
    }

    public static void bindWithType(String phone, int type, LoginCallback loginCallback) {
        LoginApi.getInstance().sendPhoneCode(phone, type, loginCallback);
    }

    public static void requestWithFields(String token, int pai, String phone, String smsCode, String param5, String deviceId, String promoOpenId, LoginCallback loginListener) {
        LoginApi.getInstance().loginWithVerification(token,pai,phone,smsCode,param5,deviceId,promoOpenId,loginListener);
    }

    public static void registerCallback(LoginCallback loginCallback) {
        LoginApi.getInstance().requestCaptchaSession(loginCallback);
    }

    public static void requestWithPair(String phone, String smsCode, LoginCallback loginListener) {
        LoginApi.getInstance().loginWithOpenId(phone, smsCode, loginListener);
    }

    public static void verifyWithPair(String phone, String smsCode, LoginCallback loginCallback) {
        LoginApi.getInstance().loginWithToken(phone, smsCode, loginCallback);
    }

    public static void requestWithToken(String appContext, LoginCallback loginListener) {
        LoginApi.getInstance().checkToken(appContext, loginListener);
    }

    public static void verifyWithToken(String appContext, LoginCallback loginListener) {
        LoginApi.getInstance().bindToken(appContext, loginListener);
    }

    public static void requestWithDelay(Context appContext, long smsCode, String loginCallback, LoginCallback loginListener) {
        LoginApi.getInstance().autoLogin(appContext,smsCode,loginCallback,loginListener);
    }

    /**
     * Replaces the shared map outright. Passing null lets the next startLogin rebuild the three
     * color defaults.
     */
    public static void setDefaultParams(ContentValues defaultParams) {
        LoginConfig.defaultParams = defaultParams;
    }

    public static ContentValues getDefaultParams() {
        return defaultParams;
    }
}
