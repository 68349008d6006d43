/*
 * Sign-in and sign-out entry points built on the settings store. The static login sends the
 * validate request again with the stored account key, stores any returned user through
 * UserLogin.saveUser, then asks QDUserManager whether someone is signed in. logout clears the
 * three settings that this sign-in depends on. The token and QQ entry points contact nothing and
 * always report an error through their callbacks. The instance methods are reached through one
 * lazily created shared instance.
 */
package com.jaltelio.QDReader.component.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.CountryCodeItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login entry points. Logging in again with the stored account key is real; the login SDK token
 * and the QQ login are outside services that this build does not have: they answer "not signed
 * in".
 */
public class QDLoginManager {

    /**
     * Progress and outcome of a login. Result 0 of onResult is success.
     */
    public static abstract class LoginCallback {
        /**
         * Every hook has an empty body, so a subclass overrides only the events it needs.
         */
        public void onStart() {
        }

        /**
         * UserLogin.login reports here with the validate answer's Result, or, when the request
         * fails, the HTTP code if it is non-zero and -1 otherwise.
         */
        public void onResult(int result, String msg) {
        }

        public void onSuccess(String userName) {
        }

        public void onError(int code, String message) {
        }

        public void onThirdPartyLogin(String clientid, String userName) {
        }

        public void onLogout() {
        }

        public void onStatusChanged(boolean isFinished) {
        }
    }

    public interface QQLoginCallBack {
        void onStart();

        void onSuccess(String clientid, String userName, String sessionKey);

        void onError(String message, int code);
    }

    private static QDLoginManager instance;

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized QDLoginManager getInstance() {
        if (instance == null) {
            instance = new QDLoginManager();
        }
        return instance;
    }

    /**
     * Logs in again with the stored account key, on the calling thread. Returns whether somebody
     * is signed in afterwards.
     */
    public static boolean login(Context context) {
        // With no stored account key, no request is sent and false is returned; the stored token
        // is left as it was.
        if (TextUtils.isEmpty(QDConfig.getInstance().GetSetting("SettingYWKey", ""))) {
            return false;
        }
        // A failed or null response stores nothing, so the previous login token stays and the
        // result below can still be true from an earlier login.
        QDHttpResp resp = new QDHttpClient.Builder().build().executeRequest(Urls.getSelfLoginValidateUrl());
        if (resp != null && resp.isSuccess()) {
            // The Result that saveUser returns is ignored here; only the stored token decides the
            // return value.
            UserLogin.saveUser(resp.toJson());
        }
        return QDUserManager.getInstance().isLogin();
    }

    public static List<CountryCodeItem> parseCountryCodes(JSONArray array) {
        List<CountryCodeItem> items = new ArrayList<>();
        // The array must not be null. Entries that are not JSON objects, such as a number or null
        // at index 2, are skipped, so the list can be shorter than the array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new CountryCodeItem(item));
            }
        }
        return items;
    }

    /**
     * Stand-in for the login SDK: the token is not accepted.
     */
    public void loginWithToken(String token, LoginCallback callback) {
        if (callback != null) {
            // Always fails with code -1 and an empty message; onStart and onResult are never
            // called and the token is not read.
            callback.onError(-1, "");
        }
    }

    /**
     * Stand-in for the QQ login SDK: no QQ answer is ever accepted.
     */
    public void handleQQLoginResult(Intent intent, QQLoginCallBack callback) {
        if (callback != null) {
            // The intent is not read. The callback always gets an empty message and code -1, in
            // that argument order.
            callback.onError("", -1);
        }
    }

    /**
     * Signs the user out: the login token, the account key and the guid that the login stored are dropped.
     */
    public void logout() {
        // Clearing the token is what makes QDUserManager.isLogin false; the guid goes back to "0",
        // which getGUID parses as 0.
        QDConfig.getInstance().SetSetting("SettingUserToken", "");
        QDConfig.getInstance().SetSetting("SettingYWKey", "");
        QDConfig.getInstance().SetSetting("SettingYWGuid", "0");
    }

    public void release() {
    }
}
