/*
 * Drives LoginApi's shared singleton without a network. It covers startLogin's query string and
 * deliver(), which takes a canned HttpResult and a route constant and calls one method of a
 * LoginCallback. The recorder turns every callback into a line in calls, so each test asserts the
 * order and arguments of the calls it caused. JUnit makes a new instance per test, so calls and
 * captcha start empty each time even though LoginApi is shared.
 */
package com.ixlefen.ywlogin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixlefen.ywlogin.HostType;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.network.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    private final List<String> calls = new ArrayList<>();
    private CaptchaCallback captcha;

    /**
     * onJson reads data.ywKey from what it gets, so a JSON route must hand over the whole body,
     * not only its data object.
     */
    private final LoginCallback recorder = new LoginCallback() {
        public void onSuccess(String phone, String code) { calls.add("success " + phone + " " + code); }
        public void onSuccessWithFlag(String imei, String nickname, boolean sex) { calls.add("flag"); }
        public void onError(int sid, String result) { calls.add("error " + sid + " " + result); }
        public void onErrorWithData(int code, String message, JSONObject data) { calls.add("errorData"); }
        public void onJson(JSONObject result) { calls.add("json " + result.optJSONObject("data").optString("ywKey")); }
        public void onArray(JSONArray result) { calls.add("array " + result.length()); }
        public void onBool(boolean result) { calls.add("bool " + result); }
        public void onFailure(String result, String isRegistered) { calls.add("failure"); }
        public void onNestedCallback(CaptchaCallback paiListener, String areaId, String code) {
            captcha = paiListener;
            calls.add("captcha " + areaId + " " + code);
        }
    };

    /**
     * A successful result carrying body; the other arguments are the same for every canned answer.
     */
    private static HttpResult ok(String body) {
        return new HttpResult(true, 200, 2, body, 0);
    }

    @Test
    public void startLoginFillsDefaultsThatTheBrowserPagesCarry() {
        ContentValues params = new ContentValues();
        params.put("appid", "12");
        params.put("sdkversion", "90");
        // sdkversion goes in as 90 but the query carries 110, so startLogin sets that key itself.
        // appid passes through unchanged, and auto and autotime are filled in.
        LoginConfig.startLogin(RuntimeEnvironment.getApplication(), params, HostType.ONLINE);

        String query = LoginApi.getInstance().buildUrlParams();
        assertTrue(query, query.contains("&auto=1"));
        assertTrue(query, query.contains("&autotime=30"));
        assertTrue(query, query.contains("&sdkversion=110"));
        assertTrue(query, query.contains("&appid=12"));
        // A fresh start leaves the ticket at 0.
        assertEquals(0, LoginApi.getInstance().getTicket());
    }

    @Test
    public void routesEachAnswerToItsCallback() {
        LoginApi api = LoginApi.getInstance();
        ContentValues params = new ContentValues();
        params.put("phone", "13800000000");

        // The activity argument is null; delivery works without one.
        api.deliver(null, "login", params, ok("{\"code\":0,\"data\":{\"ywKey\":\"k1\"}}"), recorder, LoginApi.ROUTE_JSON);
        api.deliver(null, "checkaccount", params, ok("{\"code\":0,\"data\":{\"exist\":true}}"), recorder, LoginApi.ROUTE_BOOL);
        api.deliver(null, "countrycodes", params, ok("{\"code\":0,\"data\":[{},{}]}"), recorder, LoginApi.ROUTE_ARRAY);
        // ROUTE_CODE_SENT reports the phone from params together with data.sessionKey, giving
        // "success 13800000000 s9".
        api.deliver(null, "sendphonecode", params, ok("{\"code\":0,\"data\":{\"sessionKey\":\"s9\"}}"), recorder, LoginApi.ROUTE_CODE_SENT);

        assertEquals("json k1", calls.get(0));
        assertEquals("bool true", calls.get(1));
        assertEquals("array 2", calls.get(2));
        assertEquals("success 13800000000 s9", calls.get(3));
    }

    @Test
    public void errorsAndCaptchaStepsReachTheCallback() {
        LoginApi api = LoginApi.getInstance();
        ContentValues params = new ContentValues();

        // A non-zero code with a msg goes to onError with that code and text.
        api.deliver(null, "login", params, ok("{\"code\":-5,\"msg\":\"wrong password\"}"), recorder, LoginApi.ROUTE_JSON);
        // A failed request with no body reaches onError with its code and an empty text, hence the
        // trailing space in the expected line.
        api.deliver(null, "login", params, new HttpResult(false, -20051), recorder, LoginApi.ROUTE_JSON);
        // An answer with code -7 whose data holds captchaUrl and sessionKey goes to
        // onNestedCallback, which also hands over a CaptchaCallback that is kept in captcha.
        api.deliver(null, "login", params,
                ok("{\"code\":-7,\"data\":{\"captchaUrl\":\"https://c.example/i.png\",\"sessionKey\":\"sk\"}}"),
                recorder, LoginApi.ROUTE_JSON);

        assertEquals("error -5 wrong password", calls.get(0));
        assertEquals("error -20051 ", calls.get(1));
        assertEquals("captcha https://c.example/i.png sk", calls.get(2));
        assertTrue(captcha != null);
    }
}
