/*
 * Every hook returns false by default, so a subclass overrides only what it handles, and a false
 * answer lets the engine try the next plugin. mRuntime is assigned by the engine before onCreate
 * runs. callJs reads the WebView from it and posts a javascript: url, and the static buildResult
 * helpers build the JSON text usually passed as that call's result.
 */
package com.jaltelio.QDReader.framework.webview;

import android.content.Intent;
import android.webkit.WebView;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the page plugins that JsPluginEngine creates, one per namespace and page. Subclasses
 * answer requests in handleJsRequest and reply to the page with callJs.
 */
public abstract class BaseJsPlugin {

    /**
     * Null until the engine assigns it; in a plugin created through WebViewRouter its WebView is
     * null, so callJs does nothing there.
     */
    protected JsRuntime mRuntime;

    protected void onCreate() {
    }

    protected void onDestroy() {
    }

    /** a request namespace/method with its arguments; true when handled */
    protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
        return false;
    }

    protected boolean handleSchemaRequest(String url, String scheme) {
        return false;
    }

    protected boolean handleBeforeLoad(Map<String, Object> info) {
        return false;
    }

    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** calls the page's function named callback with result as its argument */
    public void callJs(String callback, String result) {
        final WebView webView = mRuntime == null ? null : mRuntime.getWebView();
        if (webView == null || callback == null || callback.length() == 0) {
            return;
        }
        // result is inserted as it is, so it must already be a JS expression such as buildResult's
        // JSON; callback onDone gives javascript:onDone({"code":0,...});.
        final String script = "javascript:" + callback + "(" + result + ");";
        // Posted to the WebView's own thread, because WebView calls belong on the UI thread while
        // callJs may be reached from elsewhere.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /** {"code":0,"msg":"","data":data} */
    public static String buildResult(JSONObject data) {
        return buildResult(0, "", data);
    }

    public static String buildResult(JSONObject data, int code) {
        return buildResult(code, "", data);
    }

    public static String buildResult(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg == null ? "" : msg);
            // Null msg and data become "" and an empty object, e.g. buildResult(2, "x", null)
            // yields code 2, msg x and data {}.
            result.put("data", data == null ? new JSONObject() : data);
        } catch (Exception e) {
            // If a put fails, the partly filled object is still returned rather than null.
            Logger.exception(e);
        }
        return result.toString();
    }

    /** hands an activity result to the plugins of engine; true when one of them took it */
    public static boolean handleActivityResult(JsPluginEngine engine, int requestCode, int resultCode, Intent data) {
        return engine != null && engine.handleActivityResult(requestCode, resultCode, data);
    }
}
