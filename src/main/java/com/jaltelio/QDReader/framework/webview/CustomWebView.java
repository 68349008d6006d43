/*
 * A WebView that routes page loads through a JS plugin engine. The first load of any kind lets the
 * engine inspect or replace its target via handleBeforeLoad, or cancel it; this covers loadUrl,
 * loadUrlDirect, loadData and loadDataWithBaseURL. After that, loadUrl offers each URL to the
 * engine's JS and schema handlers before the WebView loads it. Static timestamps record the latest
 * instance creation and the latest http or https load, and instance flags track pause, attach and
 * destroy state.
 */
package com.jaltelio.QDReader.framework.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends WebView {

    public static final String TAG = "QDJSSDK " + CustomWebView.class.getSimpleName();


    protected JsPluginEngine pluginEngine;

    private boolean attached = false;
    /**
     * Static, so shared by all instances: holds the creation time of the most recently built one.
     */
    public static long initTime = -1;
    /**
     * Static like initTime; set by loadUrl and postUrl for http and https URLs only.
     */
    public static long lastUrlLoadTime = -1;
    /**
     * Shared by every load method: whichever runs first consumes it, and setIsFirstLoad re-arms
     * it.
     */
    private boolean firstLoad = true;
    protected OnCustomScrollChangeListener scrollListener;
    /**
     * Stays true until onResume is called.
     */
    boolean paused = true;
    boolean destroyed = false;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attsets) {
        super(context, attsets);
        init();
    }

    public CustomWebView(Context context, AttributeSet attsets, int defstyle) {
        super(context, attsets, defstyle);
        init();
    }

    private void init() {
        initTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 11) {
            // Removes the interface named searchBoxJavaBridge_ from the page's script bridge on
            // API 11 and up.
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Appends a marker to the existing user agent rather than replacing it.
        getSettings().setUserAgentString(
                getSettings().getUserAgentString() + " QDJSSDK/1.0 ");

        Log.d(TAG, "UserAgent ; " + getSettings().getUserAgentString());
    }

    public void setPluginEngine(JsPluginEngine pe) {
        this.pluginEngine = pe;
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            lastUrlLoadTime = System.currentTimeMillis();
        }
        super.postUrl(url, postData);
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            // The timestamp is updated before the destroyed check, so it moves even when the load
            // is dropped.
            lastUrlLoadTime = System.currentTimeMillis();
        }

        if (destroyed) {
            return;
        }

        if (firstLoad) {
            firstLoad = false;

            // The engine reads and may rewrite the target under key url, and a true result cancels
            // the load. Without an engine the map is unchanged, so the original url is kept.
            Map<String, Object> d = new HashMap<String, Object>();
            d.put("url", url);
            if (pluginEngine != null
                    && pluginEngine.handleBeforeLoad(d)) {
                return;
            } else {
                url = (String) d.get("url");
            }
        }

        if (pluginEngine == null) {
            super.loadUrl(url);
            return;
        }

        // A URL accepted by handleJsRequest never reaches the WebView, and handleSchemaRequest is
        // asked only when the JS handler declines.
        if (!pluginEngine.handleJsRequest(url)) {
            if (!pluginEngine.handleSchemaRequest(url)) {
                super.loadUrl(url);
            }
        }
    }

    /**
     * Skips the timestamp and the JS and schema handlers, but still honors destroyed and the
     * first-load hook.
     */
    public void loadUrlDirect(String url) {

        if (destroyed) {
            return;
        }

        if (firstLoad) {
            firstLoad = false;

            Map<String, Object> d = new HashMap<String, Object>();
            d.put("url", url);
            if (pluginEngine != null
                    && pluginEngine.handleBeforeLoad(d)) {
                return;
            } else {
                url = (String) d.get("url");
            }
        }

        super.loadUrl(url);
    }

    @Override
    public void loadData(String data, final String mimeType,
                         final String encoding) {
        if (firstLoad) {
            firstLoad = false;

            Map<String, Object> d = new HashMap<String, Object>();
            // The data itself is passed under key url, so the before-load hook can rewrite page
            // content.
            d.put("url", data);
            if (pluginEngine != null
                    && pluginEngine.handleBeforeLoad(d)) {
                return;
            } else {
                data = (String) d.get("url");
            }
        }

        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data,
                                    final String mimeType, final String encoding, final String historyUrl) {
        String newBaseUrl = baseUrl;

        if (firstLoad) {
            firstLoad = false;

            Map<String, Object> d = new HashMap<String, Object>();
            // Only the base URL goes through the hook; data and historyUrl pass through unchanged.
            d.put("url", baseUrl);
            if (pluginEngine != null
                    && pluginEngine.handleBeforeLoad(d)) {
                return;
            } else {
                newBaseUrl = (String) d.get("url");
            }
        }

        super.loadDataWithBaseURL(newBaseUrl, data, mimeType, encoding,
                historyUrl);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            // Forwarded after the WebView's own scroll handling.
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnCustomScrollChangeListener(
            OnCustomScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Receives each scroll change with its new and old offsets.
     */
    public interface OnCustomScrollChangeListener {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Set after super.destroy(), so later loadUrl and loadUrlDirect calls return early.
        destroyed = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    public void setIsFirstLoad(boolean firstLoad) {
        // Setting true makes the next load of any kind run the before-load hook again.
        this.firstLoad = firstLoad;
    }

}
