/*
 * Result sink for login calls. It covers success variants, error codes with optional JSON data,
 * raw JSON, array or boolean results, and a hand-off to a CaptchaCallback with an area id and
 * code.
 */
package com.ixlefen.ywlogin.login;

import org.json.JSONArray;
import org.json.JSONObject;

public interface LoginCallback {
    void onSuccess(String phone, String code);

    void onSuccessWithFlag(String imei, String nickname, boolean sex);

    void onError(int sid, String result);

    void onErrorWithData(int code, String message, JSONObject data);

    void onJson(JSONObject result);

    void onArray(JSONArray result);

    void onBool(boolean result);

    void onFailure(String result, String isRegistered);

    void onNestedCallback(CaptchaCallback paiListener, String areaId, String code);
}
