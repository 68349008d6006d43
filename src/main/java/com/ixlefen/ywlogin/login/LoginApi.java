/*
 * Every request copies the init params, adds its own fields and goes through post. post calls
 * onPrepare on the caller's thread, runs the HTTP post on an executor, then runs deliver on the
 * main handler. deliver chooses the callback method by route when the code is 0, and otherwise
 * starts a captcha, slider or SMS step, or reports an error. The singleton shares the context and
 * baseParams set by init with every request. Captcha keeps one request's host, path, params and
 * route so that request can be sent again with the typed code.
 */
package com.ixlefen.ywlogin.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.ywlogin.ApiUrls;
import com.ixlefen.ywlogin.AppResources;
import com.ixlefen.ywlogin.PrefsStore;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.callback.slider.SliderVerifyManager;
import com.ixlefen.ywlogin.callback.sms.SmsVerifyManager;
import com.ixlefen.ywlogin.network.ErrorMessages;
import com.ixlefen.ywlogin.network.ExecutorPools;
import com.ixlefen.ywlogin.network.HttpClientFacade;
import com.ixlefen.ywlogin.network.HttpResult;
import com.ixlefen.ywlogin.network.OkHttpRequester;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * The login SDK's requests: every call posts a form to the login server on a worker thread and
 * routes the JSON answer ({"code":0,"msg":..,"data":..}) to the LoginCallback on the main thread.
 * A non-zero code whose data names a captcha, slider or SMS step starts that step instead.
 */
public class LoginApi {

    /** Error code for a missing auto-login session key. */
    static final int ERROR_NO_SESSION = -20010;

    /**
     * Route constants pick which LoginCallback method a successful answer (code 0) goes to in
     * deliver.
     */
    static final int ROUTE_JSON = 0;
    static final int ROUTE_BOOL = 1;
    static final int ROUTE_ARRAY = 2;
    static final int ROUTE_CODE_SENT = 3;

    /**
     * Created lazily in getInstance; init should run first, because newParams copies baseParams
     * and deliver looks up error messages with context.
     */
    private static LoginApi instance;

    private Context context;
    private ContentValues baseParams = new ContentValues();
    private AuthState authState;
    private HttpClientFacade http = new HttpClientFacade();

    public static synchronized LoginApi getInstance() {
        if (instance == null) {
            instance = new LoginApi();
        }
        return instance;
    }

    public void init(Context appContext, ContentValues params) {
        // Only the application context is kept, so the long-lived singleton never holds an
        // Activity.
        context = appContext == null ? null : appContext.getApplicationContext();
        // The params are copied, so later changes by the caller do not reach requests; null gives
        // an empty set.
        baseParams = params == null ? new ContentValues() : new ContentValues(params);
    }

    public AuthState getAuthState() {
        return authState;
    }

    /**
     * 1 when the login pages must hand back a ticket too, 0 otherwise (init param "ticket").
     */
    public int getTicket() {
        try {
            // A missing or non-numeric value ends in the catch, so the result is 0.
            return Integer.parseInt(baseParams.getAsString("ticket"));
        } catch (Exception e) {
            return 0;
        }
    }

    public void saveValue(String key, Object value) {
        // Nothing is stored before init has set a context, or for a null value.
        if (context != null && value != null) {
            PrefsStore.put(context, key, value);
        }
    }

    /**
     * The init params as "&key=value" pairs, URL-encoded, to follow a page URL's own query.
     */
    public String buildUrlParams() {
        StringBuilder builder = new StringBuilder();
        // For example, appid 10 and areaid 2 give "&appid=10&areaid=2"; the order follows the
        // map's iteration, not the order of insertion.
        for (Map.Entry<String, Object> entry : baseParams.valueSet()) {
            builder.append('&').append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue() == null ? "" : entry.getValue().toString()));
        }
        return builder.toString();
    }

    public void loginWithPassword(Activity activity, String account, String password, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("username", account);
        params.put("password", password);
        // The activity is passed as host, so a slider or SMS step in the answer can be shown on
        // it.
        post(activity, "login", params, callback, ROUTE_JSON);
    }

    public void loginWithSmsCode(Activity activity, String account, String password, String sessionKey, String code, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("username", account);
        params.put("password", password);
        params.put("sessionkey", sessionKey);
        params.put("code", code);
        post(activity, "login", params, callback, ROUTE_JSON);
    }

    /**
     * Sends a login form again, e.g. after the slider step added "sig" and "code" to it.
     */
    public void postParams(Context activity, ContentValues params, LoginCallback callback) {
        // The params are sent as given, without merging the init params again, so they must
        // already contain them.
        post(activity, "login", params, callback, ROUTE_JSON);
    }

    public void loginWithPhoneCode(String phone, String code, String sessionKey, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("sessionkey", sessionKey);
        // With no host, deliver cannot start a slider or SMS step for this request; such answers
        // end in onError unless a captcha URL is present.
        post(null, "phonelogin", params, callback, ROUTE_JSON);
    }

    public void checkAccount(String phone, int type, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("phone", phone);
        params.put("type", type);
        // ROUTE_BOOL gives the callback data.exist, which is false when data is absent.
        post(null, "checkaccount", params, callback, ROUTE_BOOL);
    }

    public void fetchUserInfo(Context appContext, LoginCallback callback) {
        post(appContext, "userinfo", newParams(), callback, ROUTE_JSON);
    }

    public void sendPhoneCode(String phone, int type, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("phone", phone);
        params.put("type", type);
        // On success, onSuccess gets the phone from these params and data.sessionKey, or an empty
        // string when there is no data.
        post(null, "sendphonecode", params, callback, ROUTE_CODE_SENT);
    }

    public void loginWithVerification(String phone, int type, String password, String code, String sessionKey,
                                      String deviceId, String language, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("phone", phone);
        params.put("type", type);
        params.put("password", password);
        params.put("code", code);
        params.put("sessionkey", sessionKey);
        // The deviceId argument is sent under the key "devicetype".
        params.put("devicetype", deviceId);
        params.put("lang", language);
        post(null, "register", params, callback, ROUTE_JSON);
    }

    public void requestCaptchaSession(LoginCallback callback) {
        // ROUTE_ARRAY hands the answer's data to onArray, which is null when data is not a JSON
        // array.
        post(null, "countrycodes", newParams(), callback, ROUTE_ARRAY);
    }

    public void loginWithOpenId(String openId, String token, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("openid", openId);
        params.put("accesstoken", token);
        post(null, "openidlogin", params, callback, ROUTE_JSON);
    }

    public void loginWithToken(String phone, String token, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("phone", phone);
        params.put("token", token);
        post(null, "tokenlogin", params, callback, ROUTE_JSON);
    }

    public void checkToken(String ywKey, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("ywkey", ywKey);
        post(null, "keylogin", params, callback, ROUTE_JSON);
    }

    public void bindToken(String ticket, LoginCallback callback) {
        ContentValues params = newParams();
        params.put("ticket", ticket);
        post(null, "ticketlogin", params, callback, ROUTE_JSON);
    }

    /**
     * Renews a login with the session key the login page left in its cookies (see
     * YWBrowserActivity); without one the callback gets ERROR_NO_SESSION.
     */
    public void autoLogin(Context appContext, long ywGuid, String ywKey, LoginCallback callback) {
        // An explicit context wins; the init context covers callers that pass null.
        Context ctx = appContext != null ? appContext : context;
        // A missing key reads as "", so the request stops here and reports ERROR_NO_SESSION.
        String sessionKey = (String) PrefsStore.get(ctx, "YWLogin_AutoLoginSessionKey", "");
        if (TextUtils.isEmpty(sessionKey)) {
            if (callback != null) {
                callback.onError(ERROR_NO_SESSION, ctx.getString(AppResources.StringIds.ywlogin_session_key_empty));
            }
            return;
        }
        ContentValues params = newParams();
        params.put("ywguid", ywGuid);
        params.put("ywkey", ywKey);
        params.put("alk", sessionKey);
        // The stored expiry is sent as "alkts", or 0 when none was saved.
        params.put("alkts", (Long) PrefsStore.get(ctx, "YWLogin_AutoLoginExpiredTime", 0L));
        // The host passed on is the caller's context, which may be null, not ctx.
        post(appContext, "autologin", params, callback, ROUTE_JSON);
    }

    /**
     * Asks for a new SMS code in the SMS step.
     */
    public void postRequest(ContentValues data, LoginCallback callback) {
        // withBase puts the init params first and then the data, so a key present in both takes
        // the value from data.
        post(null, "sms/send", withBase(data), callback, ROUTE_JSON);
    }

    /**
     * Checks the code of the SMS step; the listener hears pass or fail, the callback the login.
     */
    public void postRequestWithListener(ContentValues data, final LoginCallback callback, final VerifyListener listener) {
        // The proxy lets the listener hear the outcome before the real callback does.
        post(null, "sms/verify", withBase(data), new LoadingCallbackProxy(callback) {
            @Override
            public void onJson(JSONObject result) {
                if (listener != null) {
                    JSONObject d = result.optJSONObject("data");
                    // ticket and randstr are taken from data, and become empty strings when data
                    // is missing.
                    listener.onSuccess(d == null ? "" : d.optString("ticket"), d == null ? "" : d.optString("randstr"));
                }
                // The login result still reaches the callback after the listener has been told.
                super.onJson(result);
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    // Every answer that is delivered as onError, whether from the network or a
                    // server code, counts as a failed check.
                    listener.onFailed();
                }
                super.onError(code, message);
            }
        }, ROUTE_JSON);
    }

    private ContentValues newParams() {
        // A new copy is made each time, so one request's fields never leak into baseParams or into
        // another request.
        return new ContentValues(baseParams);
    }

    private ContentValues withBase(ContentValues data) {
        ContentValues params = newParams();
        if (data != null) {
            // putAll overwrites any init key that has the same name.
            params.putAll(data);
        }
        return params;
    }

    private void post(final Context host, final String path, final ContentValues params,
                      final LoginCallback callback, final int route) {
        // onPrepare runs synchronously on the caller's thread, before the request is queued.
        if (callback instanceof LoadingCallback) {
            ((LoadingCallback) callback).onPrepare();
        }
        // The URL is built now, so a change of host after this call does not affect the queued
        // request.
        final String url = ApiUrls.getApiUrl(path);
        // The blocking HTTP post runs on the executor returned for 1, never on the calling thread.
        ExecutorPools.getExecutor(1).submit(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = http.post(url, params);
                // The result is posted back to the main handler, so every callback method runs on
                // the main thread.
                OkHttpRequester.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // host, path and params travel along so deliver can start a captcha step
                        // that sends the same request again.
                        deliver(host, path, params, result, callback, route);
                    }
                });
            }
        });
    }

    void deliver(Context host, String path, ContentValues params, HttpResult result, LoginCallback callback, int route) {
        // With no callback the answer is dropped, and no verification step is started either.
        if (callback == null) {
            return;
        }
        // A body that yields no JSON becomes an error with the HTTP result's code and a message
        // looked up for that code.
        JSONObject json = result.hasContent() ? result.getJson() : null;
        if (json == null) {
            callback.onError(result.code, ErrorMessages.getErrorMessage(context, result.code));
            return;
        }
        // A missing code reads as -1, so the answer counts as a failure.
        int code = json.optInt("code", -1);
        JSONObject data = json.optJSONObject("data");
        if (code == 0) {
            switch (route) {
                case ROUTE_BOOL:
                    callback.onBool(data != null && data.optBoolean("exist"));
                    break;
                case ROUTE_ARRAY:
                    callback.onArray(json.optJSONArray("data"));
                    break;
                case ROUTE_CODE_SENT:
                    // The phone comes from the request's own params, because the answer carries
                    // only the session key.
                    callback.onSuccess(params.getAsString("phone"), data == null ? "" : data.optString("sessionKey"));
                    break;
                default:
                    callback.onJson(json);
                    break;
            }
            return;
        }
        String message = json.optString("msg");
        // The checks run in order: a captcha first, which needs no Activity, then a slider, then
        // SMS, both of which need an Activity host. Anything else is an error with the server's
        // code and msg; for example, a sliderUrl answer to checkAccount, which has a null host,
        // ends in onError.
        if (data != null && !TextUtils.isEmpty(data.optString("captchaUrl"))) {
            // The Captcha lets the step either fetch a new image or send this exact request again
            // with the typed code.
            callback.onNestedCallback(new Captcha(host, path, params, route),
                    data.optString("captchaUrl"), data.optString("sessionKey"));
        } else if (data != null && !TextUtils.isEmpty(data.optString("sliderUrl")) && host instanceof Activity) {
            // The slider manager gets the original params and callback, so the form can be sent
            // again later through postParams.
            SliderVerifyManager.getInstance().show(host, data.optString("sliderUrl"), params, callback);
        } else if (data != null && !TextUtils.isEmpty(data.optString("smsSessionKey")) && host instanceof Activity) {
            SmsVerifyManager.getInstance().showSmsDialog(host, data.optString("smsSessionKey"), data.optString("phone"), callback);
        } else {
            callback.onError(code, message);
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder encodes a space as "+", so "a b" becomes "a+b".
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback returns the
            // raw text only in theory.
            return value;
        }
    }

    /**
     * The image captcha step of one request: a new image, or the request again with the code.
     */
    private class Captcha implements CaptchaCallback {
        private final Context host;
        private final String path;
        private final ContentValues params;
        private final int route;

        Captcha(Context host, String path, ContentValues params, int route) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.route = route;
        }

        @Override
        public void onResult(LoginCallback loginCallback) {
            // The refresh request is built from the init params plus only the old request's
            // sessionkey.
            ContentValues refresh = newParams();
            refresh.put("sessionkey", params.getAsString("sessionkey"));
            post(host, "captcha/refresh", refresh, new LoadingCallbackProxy(loginCallback) {
                @Override
                public void onJson(JSONObject result) {
                    JSONObject d = result.optJSONObject("data");
                    // The refresh answer is not passed on as JSON; it goes back into the captcha
                    // step with this same Captcha, the new image and the new session key.
                    super.onNestedCallback(Captcha.this, d == null ? "" : d.optString("captchaUrl"),
                            d == null ? "" : d.optString("sessionKey"));
                }
            }, ROUTE_JSON);
        }

        @Override
        public void onResultWithArgs(String sessionKey, String code, LoginCallback loginCallback) {
            // The copy keeps the stored params as they were first sent, so a later retry starts
            // from them again.
            ContentValues again = new ContentValues(params);
            again.put("sessionkey", sessionKey);
            again.put("code", code);
            // The request is sent again with its original route, so a captcha step on checkAccount
            // still ends in onBool.
            post(host, path, again, loginCallback, route);
        }
    }

    /**
     * Hands every outcome on to another callback, so one outcome can be looked at first.
     */
    private static class LoadingCallbackProxy implements LoginCallback {
        /**
         * The target may be null, and every forward checks it first.
         */
        private final LoginCallback target;

        LoadingCallbackProxy(LoginCallback target) {
            this.target = target;
        }

        /**
         * Each method forwards its arguments unchanged; subclasses override one method and call
         * super to keep forwarding.
         */
        @Override
        public void onSuccess(String phone, String code) {
            if (target != null) target.onSuccess(phone, code);
        }

        @Override
        public void onSuccessWithFlag(String imei, String nickname, boolean sex) {
            if (target != null) target.onSuccessWithFlag(imei, nickname, sex);
        }

        @Override
        public void onError(int sid, String result) {
            if (target != null) target.onError(sid, result);
        }

        @Override
        public void onErrorWithData(int code, String message, JSONObject data) {
            if (target != null) target.onErrorWithData(code, message, data);
        }

        @Override
        public void onJson(JSONObject result) {
            if (target != null) target.onJson(result);
        }

        @Override
        public void onArray(org.json.JSONArray result) {
            if (target != null) target.onArray(result);
        }

        @Override
        public void onBool(boolean result) {
            if (target != null) target.onBool(result);
        }

        @Override
        public void onFailure(String result, String isRegistered) {
            if (target != null) target.onFailure(result, isRegistered);
        }

        @Override
        public void onNestedCallback(CaptchaCallback paiListener, String areaId, String code) {
            if (target != null) target.onNestedCallback(paiListener, areaId, code);
        }
    }
}
