/*
 * Lets a web page drive the title bar and view mode of the screen it runs in. handleJsRequest
 * parses the JSON argument, picks out its "query" object and callbackId, and calls the activity
 * method that has the request's name; the two activity types use different method names, so a page
 * must use those of its own screen. Tap listeners built here report button taps back to the page
 * through execCallback.
 */
package com.jaltelio.QDReader.webview.api;

import android.app.Activity;
import android.view.View;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;

import org.json.JSONObject;

/**
 * JS API of the "ui" namespace: hands a page's request to the title bar and view mode methods of
 * its screen, under those methods' names, with the request's "query" object as their parameters.
 * Buttons set by the page answer a tap with {"onclick": method} and the request's callbackId.
 */
public class UiApiPlugin extends BaseJsPlugin {

    @Override
    protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
        Activity activity = mRuntime == null ? null : mRuntime.getActivity();
        try {
            JSONObject obj = new JSONObject(args.length > 0 ? args[0] : "{}");
            // optJSONObject gives null when "query" is missing or not an object, and that null is
            // passed on to the activity method.
            JSONObject query = obj.optJSONObject("query");
            // Built for every request but passed only to the button setters, where a tap reports
            // the method name back.
            View.OnClickListener tapListener = tapListener(method, obj.optInt("callbackId"));
            if (activity instanceof QDBrowserActivity) {
                QDBrowserActivity browser = (QDBrowserActivity) activity;
                if ("setViewModeJson".equals(method)) {
                    browser.setViewModeJson(query);
                } else if ("applyTitleConfig".equals(method)) {
                    browser.applyTitleConfig(query);
                } else if ("applyTopBarColors".equals(method)) {
                    browser.applyTopBarColors(query);
                } else if ("setLeftAction".equals(method)) {
                    browser.setLeftAction(query, tapListener);
                } else if ("setRightAction".equals(method)) {
                    browser.setRightAction(query, tapListener);
                } else if ("hideRightButtons".equals(method)) {
                    browser.hideRightButtons();
                } else {
                    // An unknown method name returns false, as does any activity that is neither
                    // browser type.
                    return false;
                }
                return true;
            } else if (activity instanceof TabBrowserActivity) {
                TabBrowserActivity browser = (TabBrowserActivity) activity;
                if ("setViewModeFromJson".equals(method)) {
                    browser.setViewModeFromJson(query);
                } else if ("setHeaderGradient".equals(method)) {
                    browser.setHeaderGradient(query);
                } else if ("setLeftButton".equals(method)) {
                    browser.setLeftButton(query, tapListener);
                } else if ("setRightButton".equals(method)) {
                    browser.setRightButton(query, tapListener);
                } else if ("hideSubTitle".equals(method)) {
                    browser.hideSubTitle();
                } else {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            // A malformed JSON argument, or any exception from the activity methods, is logged and
            // the request returns false.
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Example: setRightButton with callbackId 7 makes each tap send
     * {"onclick":"setRightButton","callbackId":7}; method and callbackId are fixed when the
     * request is handled.
     */
    private View.OnClickListener tapListener(final String method, final int callbackId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("onclick", method);
                    json.put("callbackId", callbackId);
                    callJs("execCallback", buildResult(json));
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        };
    }
}
