/*
 * Returning true from shouldOverrideUrlLoading stops the WebView loading the url. A url goes first
 * to its namespace plugin as a JS request, then to every plugin as a schema request, and the
 * default handling runs only when neither takes it.
 */
package com.jaltelio.QDReader.framework.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that first offers each url the page navigates to to the page's plugins.
 */
public class BaseWebViewClient extends WebViewClient {

    protected JsPluginEngine pluginEngine;

    public BaseWebViewClient(JsPluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (pluginEngine != null && (pluginEngine.handleJsRequest(url) || pluginEngine.handleSchemaRequest(url))) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
