/*
 * Shows a slider captcha in a dialog whose WebView comes from the SliderCaptcha singleton. The
 * constructor runs loadUrl, which sizes the window from the screen, sets the captcha options and
 * adds the WebView hidden behind a progress bar until the captcha reports it has loaded. Success
 * and cancel events from the page go to the VerifyListener given to setListener, and then the
 * dialog dismisses itself, which frees the WebView and the singleton.
 */
package com.ixlefen.ywlogin.callback.slider;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixlefen.ywlogin.AppResources;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.LoginLog;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.slidercaptcha.SliderCaptcha;

import java.lang.ref.WeakReference;

public class SliderVerifyDialog extends Dialog {
    
    private RelativeLayout container;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set after construction, so events that arrive before setListener are dropped by the null
     * checks.
     */
    VerifyListener listener;
    WeakReference<Context> contextRef;

    /**
     * Share of the screen width used for the captcha: widthRatio in portrait, heightRatio in
     * landscape.
     */
    private float widthRatio = 0.8f;
    private float heightRatio = 0.5f;
    private float density;
    private final float baseWidthDp = 291.2f;
    private final int sliderPadding = 2;
    private final int sliderInset = 7;

    private SliderCaptcha.Listener webCallback = new SliderCaptcha.Listener() {
        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            LoginLog.logErrorWithTag("callBack.onFail", "callBack.onFail");
        }

        @Override
        public void onSuccess(String params, String event) {
            if (listener != null) {
                listener.onSuccess(params, event);
            }
            dismiss();
            LoginLog.logErrorWithTag("callBack.onSucc", "callBack.onSucc");
        }

        @Override
        public void onResize(float width, float height) {
            // The page reports its size in dp, and multiplying by density gives pixels, e.g. 300 x
            // 200 at density 3 becomes 900 x 600.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = (int) (density * width);
            lp.height = (int) (density * height);
            getWindow().setAttributes(lp);
            LoginLog.logErrorWithTag("onIFrameResize", "onIFrameResize");
        }

        @Override
        public void onLoaded(int errorCode, String errorMsg) {
            // The WebView was added invisible in loadUrl, so it appears only once the captcha
            // reports it has loaded.
            progressBar.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            LoginLog.logErrorWithTag("onIframeLoaded", "onIframeLoaded");
        }
    };

    public SliderVerifyDialog(Context context, int theme, String url) {
        super(context, theme);

        loadUrl(context, url);
    }
    
    public void setListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void loadUrl(Context context, String url) {
        this.contextRef = new WeakReference(context);
        // A null URL cancels the dialog without building any views.
        if (url == null) {
            cancel();
        } else {
            // Appended only when absent, so loading the same URL twice doesn't repeat the
            // parameter.
            if (!url.contains("&clientype=1")) {
                url = url + "&clientype=1";
            }

            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            this.density = metrics.density;
            int width;
            // Portrait example: 1080 px wide at 0.8 gives 864 px; landscape example: 2400 px wide
            // at 0.5 gives 1200 px.
            if (metrics.widthPixels < metrics.heightPixels) {
                width = (int) ((float) metrics.widthPixels * this.widthRatio);
            } else {
                width = (int) ((float) metrics.widthPixels * this.heightRatio);
            }

            // slider width in dp, capped at 582
            int sliderWidth = (int) ((float) width / this.density);
            // E.g. 1280 px at density 2 is 640 dp, so it is clamped to 582 dp and the window width
            // to 1164 px.
            if (sliderWidth >= 582) {
                width = (int) (582f * this.density);
                sliderWidth = 582;
            }

            int height = (int) (SliderCaptcha.popupHeight(sliderWidth, 7) * this.density);
            String checkParams = "themeColor:'ff0000',type:'popup',fwidth:" + sliderWidth;
            // A configured slideBarColor replaces the default theme colour with its '#' removed,
            // e.g. '#00AAFF' becomes '00AAFF'.
            if(LoginConfig.getDefaultParams() != null){
                Object sliderColor = LoginConfig.getDefaultParams().get("slideBarColor");
                if(sliderColor != null){
                    checkParams = "themeColor:'"+sliderColor.toString().replace("#","")+"',type:'popup',fwidth:" + sliderWidth;
                }
            }
            String path = url;
            SliderCaptcha opt = SliderCaptcha.getInstance();
            opt.setOptions(checkParams);

            // Views and window size are set only while the context can still be reached; otherwise
            // the dialog keeps no WebView.
            if (this.contextRef != null && this.contextRef.get() != null) {
                webView = opt.createWebView(this.contextRef.get().getApplicationContext(), path, this.webCallback);
                webView.requestFocus();
                webView.forceLayout();
                // The content view must be set before findViewById can find the container and the
                // progress bar.
                setContentView(AppResources.LayoutIds.ywlogin_activity_verify_popup);
                container = (RelativeLayout) findViewById(AppResources.ViewIds.container);
                progressBar = (ProgressBar) findViewById(AppResources.ViewIds.progressBar);

                webView.setVisibility(View.INVISIBLE);
                container.addView(webView);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = width;
                lp.height = height;
                getWindow().setAttributes(lp);
            }
        }
    }


    /**
     * Clears the WebView, detaches it from its parent and drops the reference, so a second call
     * skips that block; the SliderCaptcha instance is released on each call.
     */
    protected void releaseWebView() {
        LoginLog.logErrorWithTag("onDestroy", "onDestroy");
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView = null;
        }

        SliderCaptcha.getInstance().release();
    }

    /**
     * Every close through dismiss, including the captcha's own success and cancel events, frees
     * the WebView here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        releaseWebView();
        LoginLog.logErrorWithTag("dismiss", "dismiss");
    }
}
