/*
 * Immutable bundle shared by every plugin of one engine. The public constructor uses the activity
 * as the context. The package-private one lets WebViewRouter pass any context with a null WebView
 * and, for a context that isn't an activity, a null activity.
 */
package com.jaltelio.QDReader.framework.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * What plugins run against: the page's WebView (null when a link is routed without one) and the
 * hosting activity.
 */
public class JsRuntime {

    private final WebView webView;
    private final Activity activity;
    private final Context context;

    public JsRuntime(WebView webView, Activity activity) {
        this(webView, activity, activity);
    }

    JsRuntime(WebView webView, Activity activity, Context context) {
        this.webView = webView;
        this.activity = activity;
        this.context = context;
    }

    public WebView getWebView() {
        return webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }
}
