/*
 * Adapter for LoginCallback that gives all nine interface methods empty bodies, so a subclass
 * overrides only the events it cares about.
 */
package com.ixlefen.ywlogin.login;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoadingCallback implements LoginCallback {
    public LoadingCallback() {
    }

    @Override
    public void onSuccess(String imei, String nickname) {
    }

    @Override
    public void onSuccessWithFlag(String imei, String nickname, boolean sex) {
    }

    @Override
    public void onError(int sid, String result) {
    }

    @Override
    public void onErrorWithData(int code, String message, JSONObject data) {
    }

    @Override
    public void onJson(JSONObject jsonObject) {
    }

    @Override
    public void onArray(JSONArray jsonObject) {
    }

    @Override
    public void onBool(boolean jsonObject) {
    }

    @Override
    public void onFailure(String result, String isRegistered) {
    }

    @Override
    public void onNestedCallback(CaptchaCallback paiListener, String areaId, String code) {
    }

    /**
     * The one abstract method, which is not part of LoginCallback, so every subclass must still
     * implement it.
     */
    public abstract void onPrepare();
}
