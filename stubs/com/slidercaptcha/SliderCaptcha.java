package com.slidercaptcha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Stand-in for the slider captcha web library the login SDK hosts in its popup (no registry
 * serves it). It loads the captcha page in a WebView and hands the page's events, which the page
 * sends through the "captchaBridge" JavaScript object, to the Listener on the main thread.
 */
public class SliderCaptcha {

    public interface Listener {
        void onCancel();

        void onSuccess(String ticket, String randstr);

        void onResize(float width, float height);

        void onLoaded(int code, String message);
    }

    private static SliderCaptcha instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String options = "";
    private WebView webView;

    public static synchronized SliderCaptcha getInstance() {
        if (instance == null) {
            instance = new SliderCaptcha();
        }
        return instance;
    }

    /**
     * Popup height in dp for a popup width in dp: the puzzle picture (5:6 of the width) plus the
     * inset above and below.
     */
    public static float popupHeight(int widthDp, int insetDp) {
        return widthDp * 5f / 6f + insetDp * 2;
    }

    /**
     * Options the page reads back through captchaBridge.getOptions(), e.g. "themeColor:'ff0000'".
     */
    public void setOptions(String options) {
        this.options = options == null ? "" : options;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView createWebView(Context context, String url, final Listener listener) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getOptions() {
                return options;
            }

            @JavascriptInterface
            public void cancel() {
                post(new Runnable() {
                    public void run() {
                        listener.onCancel();
                    }
                });
            }

            @JavascriptInterface
            public void success(final String ticket, final String randstr) {
                post(new Runnable() {
                    public void run() {
                        listener.onSuccess(ticket, randstr);
                    }
                });
            }

            @JavascriptInterface
            public void resize(final float width, final float height) {
                post(new Runnable() {
                    public void run() {
                        listener.onResize(width, height);
                    }
                });
            }

            @JavascriptInterface
            public void loaded(final int code, final String message) {
                post(new Runnable() {
                    public void run() {
                        listener.onLoaded(code, message);
                    }
                });
            }
        }, "captchaBridge");
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Drops the page and the options of the last popup.
     */
    public void release() {
        if (webView != null) {
            webView.removeJavascriptInterface("captchaBridge");
            webView = null;
        }
        options = "";
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
