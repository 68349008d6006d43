/*
 * Lets a web page subscribe to load and visibility events of the screen it runs in.
 * handleJsRequest parses the request's JSON argument, keeps its callbackId, and registers a
 * listener on the activity if the activity has the matching type; each later event goes to the
 * page through sendEvent and the execCallback JS function. A request for a method the activity
 * does not have returns false.
 */
package com.jaltelio.QDReader.webview.api;

import android.app.Activity;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;

import org.json.JSONObject;

/**
 * JS API of the "event" namespace: a page subscribes to the events its screen reports, under the
 * names of the screen's listener setters, and gets each event with the callbackId of its request.
 * setPageLoadListener: {"loading": true|false} from QDBrowserActivity; setVisibleChangeListener:
 * {"visible": true|false} from TabBrowserActivity.
 */
public class EventApiPlugin extends BaseJsPlugin {

    @Override
    protected boolean handleJsRequest(String url, String pkgName, String method, String... args) {
        // A missing runtime is treated like a screen of no known type, so every method is
        // declined.
        final Activity activity = mRuntime == null ? null : mRuntime.getActivity();
        try {
            // No argument is read as an empty object; a callbackId absent from it becomes 0
            // through optInt.
            JSONObject obj = new JSONObject(args.length > 0 ? args[0] : "{}");
            final int callbackId = obj.optInt("callbackId");
            if ("setPageLoadListener".equals(method) && activity instanceof QDBrowserActivity) {
                ((QDBrowserActivity) activity).setPageLoadListener(new QDBrowserActivity.OnPageLoadListener() {
                    @Override
                    public void onLoadStateChanged(boolean loading) {
                        sendEvent(callbackId, "loading", loading);
                    }
                });
                return true;
            } else if ("setVisibleChangeListener".equals(method) && activity instanceof TabBrowserActivity) {
                ((TabBrowserActivity) activity).setVisibleChangeListener(new TabBrowserActivity.VisibleChangeListener() {
                    @Override
                    public void onVisibleChanged(boolean visible) {
                        sendEvent(callbackId, "visible", visible);
                    }
                });
                return true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Builds e.g. {"loading":true,"callbackId":5} and passes it to execCallback; any error is
     * logged and dropped.
     */
    private void sendEvent(int callbackId, String key, boolean value) {
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            json.put("callbackId", callbackId);
            callJs("execCallback", buildResult(json));
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
