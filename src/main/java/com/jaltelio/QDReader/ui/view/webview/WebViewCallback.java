package com.jaltelio.QDReader.ui.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface WebViewCallback {

    // 1: let the WebView load the url, 2: consume it, anything else: default handling
    public int handleUrlLoading(WebView view, String url);

    /**
     * The implementation must call proceed or cancel on the handler, because the client does
     * nothing else with it.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);
}
