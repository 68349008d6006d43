/*
 * Bridges a WebView client to a WebViewCallback so the owning screen can decide URL loading and
 * react to page and SSL events. Page start and finish go to the base client first and then to the
 * callback, while SSL errors go only to the callback.
 */
package com.jaltelio.QDReader.ui.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.jaltelio.QDReader.framework.webview.BaseWebViewClient;
import com.jaltelio.QDReader.framework.webview.JsPluginEngine;

public class WebViewCallbackClient extends BaseWebViewClient {
    WebViewCallback callback;

    public WebViewCallbackClient(JsPluginEngine delegate, WebViewCallback callback) {
        super(delegate);
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Codes are 1 (return false, so the WebView loads the URL itself), 2 (return true, so the
        // load is treated as handled and not performed), and 0 or any other value (defer to the
        // base client).
        int result = callback.handleUrlLoading(view, url);
        switch (result){
            case 1: return false;
            case 2: return true;
            case 0: return super.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        callback.onPageFinished(view, url);

    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStarted(view, url, favicon);

    }

    /**
     * The base class is not called, so whether to proceed or cancel through the handler is left
     * entirely to the callback.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        callback.onReceivedSslError(view, handler,error);
    }
}
