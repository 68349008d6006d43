/*
 * Hosts a CustomWebView page inside a configurable top bar. onCreate reads the "Url" extra and
 * either forwards the intent to GameBrowserActivity or builds the page: it binds views, applies
 * the view mode from the extras and from the URL's `_viewmode` query, then wires JS plugins, the
 * chrome client and BrowserWebViewClient before loading the URL with a QDInfo header. After that,
 * page scripts drive the bar through the public methods: title, colors, left and right actions,
 * and the more button. Each change to a right-side button's visibility is followed by
 * updateTitlePadding so the title stays centred. Scroll events fade the bar between two color
 * sets. Receivers are registered and released in step with the activity's lifecycle.
 */
package com.jaltelio.QDReader.ui.activity;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.WXEntryActivity;
import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.core.network.Listeners;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.webview.BaseJsPlugin;
import com.jaltelio.QDReader.framework.webview.BaseWebViewClient;
import com.jaltelio.QDReader.framework.webview.CustomWebView;
import com.jaltelio.QDReader.framework.webview.CustomWebChromeClient;
import com.jaltelio.QDReader.framework.webview.WebApiRegistration;
import com.jaltelio.QDReader.framework.webview.JsRuntime;
import com.jaltelio.QDReader.framework.webview.JsPluginEngine;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.other.QidianPlugin;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.receiver.NetworkStateChangeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.jaltelio.QDReader.util.WebShareHelper;
import com.jaltelio.QDReader.webview.api.AppApiPlugin;
import com.jaltelio.QDReader.webview.api.DeviceInfoJsBridge;
import com.jaltelio.QDReader.webview.api.EventApiPlugin;
import com.jaltelio.QDReader.webview.api.GameJsBridge;
import com.jaltelio.QDReader.webview.api.UiApiPlugin;
import com.squareup.otto.Subscribe;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so messageHandler can pass posted page source to handleMessage. It
 * also implements OnCustomScrollChangeListener so the web view can report scroll offsets to
 * onScrollChanged2 once updateScrollColor registers it.
 */
@SuppressLint("NewApi")
public class QDBrowserActivity extends BaseActivity implements Handler.Callback, CustomWebView.OnCustomScrollChangeListener {

    /**
     * onResume reports true when a web view exists, and onPause always reports false.
     */
    public interface OnPageLoadListener {
        void onLoadStateChanged(boolean loading);
    }

    /**
     * Set through setPageLoadListener, which ignores null, so once a listener is set it can be
     * replaced but never cleared.
     */
    private QDBrowserActivity.OnPageLoadListener pageLoadListener;
    protected String url;
    /**
     * Shared with the chrome client through setTitleViewAndHistory. initRiskHandler pops entries
     * from its end on back navigation to restore the earlier page's title.
     */
    ArrayList<String> titleHistory = new ArrayList<>();
    protected CustomWebView webView;
    private boolean isShowShare = false;
    private boolean isShowRefresh = true;
    protected boolean isShowTop = true;
    private boolean isCheckIn = false;
    /**
     * Set by chargeReceiver while the activity is stopped and consumed in onResume, which reloads
     * the page once and then clears it.
     */
    private boolean pendingReload = false;
    /**
     * When true, onResume and a request-100 activity result skip their reloads, and the back
     * button also reveals the close button.
     */
    private boolean pendingCheck = false;
    /**
     * Guards registerChargeReceiver and unregisterChargeReceiver so the receiver is never
     * registered twice or unregistered while not registered.
     */
    private boolean chargeReceiverRegistered = false;
    /**
     * updateTextButton shows the text button only when both this and rightButtonUrl are non-null.
     * Tapping the button then loads rightButtonUrl.
     */
    private String rightButtonText = null;
    private String rightButtonUrl = null;
    private JsPluginEngine webViewHelper;
    private CustomWebChromeClient chromeClient;
    private UpdateManager pluginHandler;
    /**
     * Starts true. A request-100 activity result reloads the page only while this is true. If it
     * is false, that result is skipped and the flag is set back to true.
     */
    private boolean skipReload = true;
    /**
     * Set before the EventBus registration is attempted, so onDestroy tries to unregister even if
     * the registration threw; that unregister is also wrapped in try.
     */
    private boolean busRegistered = false;
    /**
     * Created and registered at most once, by showPrepare. onDestroy unregisters it when
     * wxReceiverRegistered is set.
     */
    BroadcastReceiver wxLoginReceiver;
    /**
     * Receives "0@code@state" on a successful login broadcast and an empty string otherwise. It
     * must be set before showPrepare's receiver gets a broadcast, because the receiver calls it
     * without a null check.
     */
    Listeners.StringListener wxLoginCallback;

    /**
     * onDestroy calls this handler's onDestroy after the web view has been torn down.
     */
    public void setPluginHandler(UpdateManager pluginHandler) {
        this.pluginHandler = pluginHandler;
    }

    public void setPendingCheck(boolean pending) {
        this.pendingCheck = pending;
    }

    private void showLoadingMore() {
    }

    /**
     * Last title set from a page script or restored by initRiskHandler. applyTitleConfig keeps it
     * when the "title" key is absent.
     */
    private String titleText;
    /**
     * titleColor and bgColor are the bar colors at the top of the page. scrollColor and
     * scrollBgColor are the colors used once the page is scrolled past scrollEndY.
     */
    private int titleColor;
    /**
     * Last icon and text color applied by applyColors. Buttons shown later are tinted or colored
     * with it so they match the bar.
     */
    private int currentTextColor;
    /**
     * When false, applyColors sets only the title, background and status bar, and the left and
     * right actions skip tinting their icons.
     */
    private boolean useColorTint;
    /**
     * Default is 44dp. setTopBarPadding uses it as the top margin of the content, so the page
     * starts below a visible, non-transparent bar.
     */
    private int topBarHeight;
    /**
     * topBarPaddingTop and mainMarginTop cache the last applied values so setTopBarPadding skips
     * calls that would change nothing. Both start at 0.
     */
    private int topBarPaddingTop;
    private int mainMarginTop;
    private int bgColor;
    private int scrollColor;
    private int scrollBgColor;
    private ArgbEvaluator argbEvaluator;
    private Object evaluatedTitleColor;
    private Object evaluatedBgColor;
    /**
     * Scroll offsets in pixels that bound the color fade. Below scrollStartY the base colors
     * apply, between the two the colors are blended, and beyond scrollEndY the scroll colors
     * apply.
     */
    private int scrollStartY;
    private int scrollEndY;
    /**
     * True in immersive view modes 0 and 1. In these modes setTopBarHeight leaves the content
     * margin alone, because the page runs under the bar.
     */
    private boolean isTransparentMode;
    /**
     * Set by applyTopBarColors. updateScrollColor does nothing until it is true.
     */
    private boolean hasColorConfig;
    /**
     * Title shown for failed loads. initRiskHandler skips history entries equal to it when
     * restoring a title.
     */
    private String errorTitle;
    private UiHandler messageHandler;
    private TextView codeSourceButton;
    private TextView sourceView;
    private ScrollView sourceContainer;
    private ImageView refreshButton;
    private ImageView shareButton;
    private QDRefreshLayout refreshLayout;
    private FrameLayout mainContainer;
    private TextView textButton;
    private AppApiPlugin.ShareCallback menuCallback;
    private RelativeLayout topLayout;
    private LinearLayout mainLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView backTextView;
    private ImageView moreButton;
    private BaseWebViewClient webViewClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The error title string is read first because initRiskHandler compares history entries
        // against it.
        super.onCreate(savedInstanceState);
        errorTitle = getString(R.string.webview_error_title);
        if (pendingCheck) {
            showLoadingMore();
        }
        Intent intent = getIntent();
        url = intent.getStringExtra("Url");
        String h5GameUrl = Urls.getH5GameUrl();
        String h5GameDebugUrl = Urls.getH5GameDebugUrl();
        // The page loads here when the URL is blank, when this instance is already a
        // GameBrowserActivity (which stops a redirect loop), or when the URL matches neither the
        // game URL nor its debug URL. The blank check comes first, so the equals calls only run on
        // a non-blank URL.
        if (FormatUtils.isBlank(url) || (this instanceof GameBrowserActivity) || (!url.equals(h5GameUrl) && !url.equals(h5GameDebugUrl))) {
            setContentView(R.layout.activity_qdbrowser);
            messageHandler = new UiHandler(this);

            // showFooter binds every view and must run before showHeader, which uses the web view,
            // and before any of the view fields below are used.
            showFooter();
            showHeader();

            isShowShare = intent.getBooleanExtra("isShowShare", false);
            isShowTop = intent.getBooleanExtra("isShowTop", true);
            isShowRefresh = intent.getBooleanExtra("isShowRefresh", true);
            String viewModeExtra = intent.getStringExtra("viewMode");
            // A SplashH5Activity skips the intent's viewMode. The URL's `_viewmode` query can
            // still set a mode for it.
            if (!(this instanceof SplashH5Activity)) {
                initViewMode(viewModeExtra);
            }
            isCheckIn = intent.getBooleanExtra("isCheckIn", false);
            // The URL's `_viewmode` is applied after the intent's viewMode, so a differing URL
            // value wins. For example, an intent mode of "1" with "?_viewmode=3" ends in mode 3.
            if (!TextUtils.isEmpty(url)) {
                applyViewModeFromUrl(url);
            }
            // Only the "jiechi" channel turns on the code-source button and source sharing in
            // clickListener and onPageFinished.
            if (!TextUtils.isEmpty(AppConfig.getInstance().getChannel())
                    && "jiechi".equals(AppConfig.getInstance().getChannel())) {
                isJiechi = true;
            }

            codeSourceButton.setOnClickListener(clickListener);
            // When a right-hand text button is shown, it takes the place of the refresh button.
            if (updateTextButton()) {
                isShowRefresh = false;
            }
            setRefreshVisible(isShowRefresh);
            refreshButton.setOnClickListener(clickListener);
            if (isShowShare) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }

            shareButton.setOnClickListener(clickListener);
            if (!isShowTop) {
                topLayout.setVisibility(View.GONE);
            }
            backButton.setOnClickListener(clickListener);
            closeButton.setOnClickListener(clickListener);
            backTextView.setOnClickListener(clickListener);
            progressBar.setMax(100);
            progressBar.setVisibility(View.GONE);
            // initWebView also starts the first load, so the bar layout and view mode are already
            // in place when the page begins.
            initWebView();

            try {
                busRegistered = true;
                EventBus.getInstance().register(this);
            } catch (Exception e) {
                Logger.exception(e);
            }

            // A launch from the "UserCheck" desktop shortcut is recorded as a sign-in tracking
            // event.
            String shortCut = intent.getStringExtra("ShortCuts");
            if ("UserCheck".equals(shortCut)) {
                UedasUidLoader.track("qd_O_desktop_sign", false);
            }
        } else {
            // The same intent, with all its extras, is sent on to GameBrowserActivity, and this
            // activity finishes without inflating a layout.
            intent.setClass(this, GameBrowserActivity.class);
            startActivity(intent);
            finish();
        }

        // This runs on both branches, including the redirect branch after finish has been called.
        withParams(this, new HashMap());
    }

    /**
     * Clears the web view's history, form data and cache after the app language has changed.
     */
    private void showHeader() {
        // The flag is reset before the web view data is cleared, so a single language change
        // clears history, form data and cache only once.
        String key = "app_language_changed";
        boolean needClear = PreferenceUtil.getBoolean(this, key, false);
        if (needClear) {
            PreferenceUtil.putBoolean(this, key, false);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
        }
    }

    /**
     * Binds every view the activity uses. onCreate calls most of these views without null checks,
     * so the layout must contain each id.
     */
    private void showFooter() {
        codeSourceButton = findViewById(R.id.btn_code_source);
        sourceView = findViewById(R.id.source);
        sourceContainer = findViewById(R.id.source_container);
        refreshButton = findViewById(R.id.btn_refresh);
        shareButton = findViewById(R.id.btn_share);
        textButton = findViewById(R.id.btn_text);
        topLayout = findViewById(R.id.browser_top);
        titleView = findViewById(R.id.browser_title);
        backButton = findViewById(R.id.btnBack);
        closeButton = findViewById(R.id.btnClose);
        backTextView = findViewById(R.id.tvBack);
        webView = findViewById(R.id.webView);
        mainLayout = findViewById(R.id.layoutMainView);
        mainContainer = findViewById(R.id.main_container);
        refreshLayout = findViewById(R.id.qdrefresh);
        // Pull-to-refresh simply reloads the current page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });

        progressBar = findViewById(R.id.browser_progress);
        moreButton = findViewById(R.id.btn_more);
        // The title color and background color start from the same color resource until a view
        // mode or a page script replaces them.
        titleColor = ContextCompat.getColor(this, R.color.color_3b3f47);
        currentTextColor = titleColor;
        bgColor = ContextCompat.getColor(this, R.color.color_3b3f47);
        // Padding and margin start at 0, so a later setTopBarPadding(0, x) leaves the bar padding
        // as it is and only updates the margin.
        int topBarDefaultHeight = 0;
        topBarHeight = DensityUtil.dpToPx(44.0F);

        topBarPaddingTop = topBarDefaultHeight;
        mainMarginTop = topBarDefaultHeight;

    }


    /**
     * Shared handler for the back, close, share, refresh, code-source and text buttons. It
     * dispatches on the id of the clicked view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBack || v.getId() == R.id.tvBack) {
                // With pendingCheck set, pressing back also reveals the close button, giving the
                // user a way to leave without stepping through the whole history.
                if (pendingCheck) {
                    setCloseVisible(true);
                }
                // The title is restored from titleHistory before goBack, so the bar shows the
                // previous page's title.
                if (webView.canGoBack()) {
                    initRiskHandler();
                    webView.goBack();
                } else {
                    // With no history left, a launch carrying the PacketSquare extra goes to the
                    // home screen. Any other launch returns RESULT_CANCELED to its caller.
                    if (hasPacketSquareExtra()) {
                        returnToHome();
                    } else {
                        isCheckIn = false;
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }

            } else if (v.getId() == R.id.btnClose) {
                finish();

            } else if (v.getId() == R.id.btn_share) {
                // The default share button only acts in source mode on the jiechi channel. Other
                // share behavior comes from listeners installed by setRightAction.
                if (isJiechi) {
                    if (contentMode == VIEW_MODE_SOURCE) {
                        shareSource();
                    }
                }

            } else if (v.getId() == R.id.btn_refresh) {
                if (webView != null)
                    webView.reload();

            } else if (v.getId() == R.id.btn_code_source) {
                // On other channels, the first tap just hides the code-source button.
                if (!isJiechi) {
                    v.setVisibility(View.GONE);
                } else {
                    if (contentMode == VIEW_MODE_SOURCE) {
                        codeSourceButton.setText(R.string.browser_see_code_source);
                        switchContentMode(VIEW_MODE_PAGE);
                    } else {
                        // Runs script that passes the html element's inner HTML, wrapped in head
                        // tags, to the page's `QidianPlugin` interface. The switch to source mode
                        // does not happen here; it happens in handleMessage once the text arrives
                        // through postSourceText.
                        if (webView != null)
                            webView.loadUrl("javascript:window.QidianPlugin.showSource('<head>'+"
                                    + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        codeSourceButton.setText(R.string.browser_exit_code_source);
                    }
                }
            } else {
                if (v.getId() == R.id.btn_text) {
                    // Records the tap, then loads rightButtonUrl as a normal navigation, without
                    // the QDInfo header.
                    trackEvent("qd_D51", false);
                    if (!TextUtils.isEmpty(rightButtonUrl) && webView != null)
                        webView.loadUrl(rightButtonUrl);
                }
            }
        }
    };

    private void applyViewModeFromUrl(String pageUrl) {
        pageUrl = pageUrl.toLowerCase();
        Uri uri = Uri.parse(pageUrl);
        // Opaque URIs such as "mailto:x" are skipped, because Uri.getQueryParameter throws on
        // them.
        if (uri != null && !uri.isOpaque()) {
            applyViewMode(uri.getQueryParameter("_viewmode"));
        }
    }

    public void setViewModeJson(JSONObject data) {
        if (data != null) {
            // A missing "viewmode" key gives an empty string, which applyViewMode ignores unless
            // it is all digits.
            applyViewMode(data.optString("viewmode", ""));
        }
    }

    private void applyViewMode(String viewModeText) {
        // Only digit strings are applied, and a mode equal to the current one is a no-op. Because
        // viewMode starts at 2, a first request for 2 changes nothing. Any number other than 0, 1
        // or 3 takes the default branch.
        if (FormatUtils.isAllDigits(viewModeText)) {
            int viewMode = Integer.valueOf(viewModeText);
            if (this.viewMode != viewMode) {
                this.viewMode = viewMode;
                switch (this.viewMode) {
                    // Mode 0 is immersive with the bar hidden. The bar gets status-bar padding and
                    // the content gets no top margin, so the page draws under the status bar.
                    case VIEW_MODE_TRANSPARENT_FULL_NO_TOP:
                        this.isTransparentMode = true;
                        setImmersive(true);
                        setTopBarHidden(true);
                        setTopBarPadding(ScreenUtil.getStatusBarHeight(), 0);
                        this.titleColor = ContextCompat.getColor(this, R.color.color_3b3f47);
                        this.currentTextColor = this.titleColor;
                        this.bgColor = Color.parseColor("#00000000");
                        // Every mode calls applyColors with tinting off, so only the title text,
                        // the bar background and the status bar change. Button icons keep their
                        // current tint.
                        applyColors(this.titleColor, this.bgColor, this.bgColor, false);
                        break;
                    // Mode 1 is immersive with a visible, fully transparent bar and a white title.
                    // The content margin is 0, so the page shows through the bar.
                    case VIEW_MODE_TRANSPARENT_FULL:
                        this.isTransparentMode = true;
                        setImmersive(true);
                        setTopBarHidden(false);
                        setTopBarPadding(ScreenUtil.getStatusBarHeight(), 0);
                        this.titleColor = ContextCompat.getColor(this, R.color.white);
                        this.currentTextColor = this.titleColor;
                        this.bgColor = Color.parseColor("#00000000");
                        applyColors(this.titleColor, this.bgColor, this.bgColor, false);
                        break;
                    // Mode 3 is not immersive and hides the bar. Its title color is transparent,
                    // and its background color is applied to the status bar.
                    case VIEW_MODE_RELATIVE_NO_TOP:
                        this.isTransparentMode = false;
                        setImmersive(false);
                        setTopBarHidden(true);
                        setTopBarPadding(0, 0);
                        this.titleColor = ContextCompat.getColor(this, R.color.transparent);
                        this.currentTextColor = this.titleColor;
                        this.bgColor = ContextCompat.getColor(this, R.color.color_d23e3b);
                        applyColors(this.titleColor, this.bgColor, this.bgColor, false);
                        break;
                    default:
                        // The default mode is a normal bar below the status bar. When isShowTop is
                        // set, the content is pushed down by topBarHeight; otherwise the bar is
                        // hidden and the margin is 0.
                        this.isTransparentMode = false;
                        setImmersive(false);
                        setTopBarHidden(!this.isShowTop);
                        setTopBarPadding(0, this.isShowTop ? this.topBarHeight : 0);
                        this.titleColor = ContextCompat.getColor(this, R.color.color_3b3f47);
                        this.currentTextColor = this.titleColor;
                        this.bgColor = ContextCompat.getColor(this, R.color.color_3b3f47);
                        applyColors(this.titleColor, this.bgColor, this.bgColor, false);
                        break;
                }
            }
        }
    }

    protected void setTopBarHidden(boolean hidden) {
        if (this.topLayout != null) {
            this.topLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setTextButton(String text, View.OnClickListener listener) {
        // Ignored unless both the text and the listener are provided. The text takes the current
        // bar color so it matches tinted icons.
        if (!TextUtils.isEmpty(text) && listener != null && this.textButton != null) {
            this.textButton.setText(text);
            this.textButton.setTextColor(this.currentTextColor);
            if (this.textButton.getVisibility() != View.VISIBLE) {
                this.textButton.setVisibility(View.VISIBLE);
            }
            // Showing the button changes the right-side button count, so the title padding is
            // recomputed.
            updateTitlePadding();
            this.textButton.setOnClickListener(listener);
        }
    }

    public void hideTextButton() {
        if (this.textButton != null) {
            if (this.textButton.getVisibility() != View.GONE) {
                this.textButton.setVisibility(View.GONE);
            }
            // Padding is recomputed even if the button was already gone, which is harmless because
            // the count is unchanged.
            updateTitlePadding();
        }
    }

    /**
     * Returns true only when both rightButtonText and rightButtonUrl are set and the button is
     * shown. onCreate then hides the refresh button. The click listener is bound in either case.
     */
    private boolean updateTextButton() {
        boolean flag;
        if (rightButtonText == null || rightButtonUrl == null) {
            textButton.setVisibility(View.GONE);
            flag = false;
        } else {
            textButton.setText(rightButtonText);
            textButton.setTextColor(currentTextColor);
            textButton.setVisibility(View.VISIBLE);
            flag = true;
        }
        textButton.setOnClickListener(clickListener);
        updateTitlePadding();
        return flag;
    }

    public void setPageLoadListener(OnPageLoadListener onPageLoadListener) {
        // A null listener is ignored, so this method cannot remove an existing listener.
        if (onPageLoadListener != null) {
            this.pageLoadListener = onPageLoadListener;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // jsApiClasses is a field initializer, so it is already built when onCreate reaches this
        // point, even though it is declared further down.
        webViewHelper = new JsPluginEngine(new JsRuntime(webView, this));
        webViewHelper.registerPlugins(jsApiClasses);
        webView.setDownloadListener(downloadListener);

        chromeClient = new CustomWebChromeClient();
        chromeClient.setPluginEngine(webViewHelper);
        chromeClient.setProgressBar(progressBar);
        // The chrome client updates the progress bar and pushes titles into titleHistory, the same
        // list initRiskHandler trims on back navigation.
        chromeClient.setTitleViewAndHistory(titleView, titleHistory);
        webView.setWebChromeClient(chromeClient);

        webViewClient = new BrowserWebViewClient(webViewHelper);
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();

        try {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // Appends the app's suffix to the WebView's stock user agent instead of replacing
                // it.
                String userAgentNew = settings.getUserAgentString() + AppConfig.getInstance().getUserAgentSuffix();
                settings.setUserAgentString(userAgentNew);
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setAppCacheEnabled(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                // A fixed text zoom of 100 keeps pages from scaling with the system font size.
                settings.setTextZoom(100);

                // These two setters exist only from API 16, hence the version check. They keep
                // file: pages from reading other files or other origins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                }
                // Exposed to scripts as window.QidianPlugin. The code-source button calls its
                // showSource method.
                QidianPlugin plugin = new QidianPlugin(this);
                webView.addJavascriptInterface(plugin, "QidianPlugin");
            }
            // Cookies are installed before the first load so the initial request carries them. If
            // any earlier step throws, the exception is logged and the page is not loaded.
            onNoticeClick();
            loadUrlWithParams(webView, url);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void onNoticeClick() {
        // Installs the app's cookies on the web view.
        CookieHelper.getInstance().setupCookies(webView);
    }

    protected void loadUrlWithParams(WebView webView, String url) {
        // The QDInfo header is added only when the app has encrypted parameters. WebView sends
        // extra headers only with this one request, not with links the page follows afterwards.
        Map<String, String> headers = new HashMap();
        String qdInfo = AppConfig.getInstance().getEncryptedParams();
        if (qdInfo != null && qdInfo.length() > 0) {
            headers.put("QDInfo", qdInfo);
        }

        webView.loadUrl(url, headers);
        Logger.d("webview loadurl:" + url);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is turned off so horizontal gestures go to the page.
        return false;
    }

    private BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        // Only records that a charge happened, and only for check-in pages. The reload waits for
        // onResume so it never runs while the activity is in the background.
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("android.intent.action.CHARGE_ACTION") && isCheckIn) {
                    pendingReload = true;
                    Logger.d("receiver,need refreshBtn webview");
                }
            }
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL. When no app can
        // take it, the exception is logged and nothing else happens.
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    private void registerChargeReceiver() {
        // Registered from onStop, so the receiver listens only while the activity is not visible.
        // The flag is set only after registration succeeds.
        if (this.isCheckIn && !this.chargeReceiverRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.CHARGE_ACTION");
                registerReceiver(chargeReceiver, intentFilter);
                chargeReceiverRegistered = true;
            } catch (Exception e) {
                Logger.exception(e);
            }

            Logger.d("receiver,start for change action");
        }
    }

    private void unregisterChargeReceiver() {
        // Called from onResume and onDestroy. The flag is cleared only after the unregister
        // succeeds.
        if (isCheckIn && this.chargeReceiverRegistered) {
            try {
                unregisterReceiver(this.chargeReceiver);
                this.chargeReceiverRegistered = false;
            } catch (Exception e) {
                Logger.exception(e);
            }

            Logger.d("receiver,remove");
        }
    }

    protected void onResume() {
        super.onResume();
        // The receiver is released first, so it covers exactly the period between onStop and this
        // resume.
        unregisterChargeReceiver();
        if (pageLoadListener != null) {
            if (webView != null) {
                pageLoadListener.onLoadStateChanged(true);
            } else {
                pageLoadListener.onLoadStateChanged(false);
            }
        }

        // Reloads when a charge broadcast arrived while the activity was away. If pendingCheck is
        // set, pendingReload stays true and a later resume can still reload.
        if (!pendingCheck && isCheckIn && pendingReload) {
            if (webView != null) {
                Logger.d("user may charge QD money by receiver mode,so try to refreshBtn");
                webView.reload();
            }

            pendingReload = false;
        }
    }

    protected void onPause() {
        super.onPause();
        if (pageLoadListener != null) {
            pageLoadListener.onLoadStateChanged(false);
        }
    }

    protected void onStop() {
        super.onStop();
        // Starts listening for charge broadcasts while the check-in page is hidden.
        if (isCheckIn) {
            registerChargeReceiver();
        }
    }

    protected void onDestroy() {
        // Resets the static WXEntryActivity.requestType to 0 on every destroy.
        WXEntryActivity.requestType = 0;
        if (isCheckIn) {
            unregisterChargeReceiver();
        }
        // The flag is cleared before unregistering, so a second call to onDestroy would not
        // unregister twice.
        if (wxReceiverRegistered) {
            wxReceiverRegistered = false;
            unregisterReceiver(wxLoginReceiver);
        }
        // The plugin engine is destroyed before destroyWebView, while the web view still exists.
        // super.onDestroy runs last.
        if (webViewHelper != null) {
            webViewHelper.destroy();
        }
        destroyWebView();
        if (pluginHandler != null) {
            pluginHandler.onDestroy();
        }
        try {
            if (busRegistered) {
                EventBus.getInstance().unregister(this);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through web history first, like the on-screen back button, but it does not
        // reveal the close button or reset isCheckIn. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                initRiskHandler();
                webView.goBack();
            } else {
                if (hasPacketSquareExtra()) {
                    returnToHome();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers five script API namespaces: "event", "ui", "app", "device" and "JSGame". Each is
     * bound to its plugin class and carries a description and a version.
     */
    private WebApiRegistration[] jsApiClasses = new WebApiRegistration[]{
            new WebApiRegistration(EventApiPlugin.class, "event", "qdsdk.event.* API", "1.0"),
            new WebApiRegistration(UiApiPlugin.class, "ui", "qdsdk.ui.* API", "1.0"),
            new WebApiRegistration(AppApiPlugin.class, "app", "qdsdk.app.* API", "1.0"),
            new WebApiRegistration(DeviceInfoJsBridge.class, "device", "qdsdk.device.* API", "1.0"),
            new WebApiRegistration(GameJsBridge.class, "JSGame", "qdsdk.game.* API", "1.0")
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful request 100 reloads the current page, or the original URL when the web view
        // has none. The reload goes through loadUrlWithParams so the QDInfo header is sent again,
        // unless pendingCheck is set or skipReload is false.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (!pendingCheck) {
                if (skipReload) {
                    String url = webView.getUrl();
                    if (url != null && !TextUtils.isEmpty(url)) {
                        loadUrlWithParams(webView, url);
                    } else {
                        loadUrlWithParams(webView, this.url);
                    }
                } else {
                    skipReload = true;
                }
            }
        } else if (requestCode == 4001) {
            webView.reload();
        } else if (requestCode == 4003) {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("exp"))) {
                String expNo = data.getStringExtra("exp");
                loadUrlWithParams(webView, url + "?exp=" + expNo);
            }
        } else if (requestCode == 1017 && resultCode == RESULT_OK) {
            finish();
        } else if (!BaseJsPlugin.handleActivityResult(webViewHelper, requestCode, resultCode, data)) {
            if (requestCode == 3) {
                // Two callback styles are served: the single-Uri upload callback and the Uri-array
                // file path callback. Each is cleared after delivery so the page can open a new
                // chooser.
                if (chromeClient.getUploadCallback() != null || chromeClient.getFilePathCallback() != null) {
                    // A cancelled pick or missing data delivers null, which still completes the
                    // page's pending request.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    if (chromeClient.getFilePathCallback() != null) {
                        handleFileChooserResult(requestCode, resultCode, data);
                    } else if (chromeClient.getUploadCallback() != null) {
                        chromeClient.getUploadCallback().onReceiveValue(result);
                        chromeClient.setUploadCallback(null);
                    }
                }
            }

        }
    }

    /**
     * Builds the Uri array for the array-style file chooser callback. A non-OK result delivers
     * null.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 &&
                chromeClient.getFilePathCallback() != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String dataString = data.getDataString();
                final ClipData clipData = data.getClipData();

                // For a multi-select result, clipData holds one item per file. For example, three
                // picked files give three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        final ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When a single data string is present, it replaces any clipData list with a
                // one-element array.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            chromeClient.getFilePathCallback().onReceiveValue(results);
            chromeClient.setFilePathCallback(null);
        }
    }

    /**
     * Handles a login revalidation URL by returning its OutSiteId, OutSiteToken and URL-decoded
     * Message parameters to the caller. If Message is missing, decoding null throws. The exception
     * is logged and the activity stays open.
     */
    public void finishWithQueryResult(String query) {
        try {
            Map<String, String> params = parseQuery(query);
            Intent data = new Intent();
            data.putExtra("OutSiteId", params.get("OutSiteId"));
            data.putExtra("OutSiteToken", params.get("OutSiteToken"));
            data.putExtra("Message", URLDecoder.decode(params.get("Message")));
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Uses the text after the first '?', or the whole string when there is none, because indexOf
     * returns -1 and adding 1 gives 0. Pairs are split on '&' and then on the first '=' only. For
     * example, "h?a=1&b=x=y&c" gives {a:"1", b:"x=y"}. Pairs without '=' are dropped, a repeated
     * key keeps its last value, and values stay encoded.
     */
    private Map<String, String> parseQuery(String query) {
        HashMap<String, String> keyValues = new HashMap();
        if (!"".equals(query)) {
            String temp = query.substring(query.indexOf('?') + 1);
            String[] strings = temp.split("&");
            for (String keyValue : strings) {
                String[] keyValueArray = keyValue.split("=", 2);
                if (keyValueArray.length > 1) {
                    keyValues.put(keyValueArray[0], keyValueArray[1]);
                }
            }
        }

        return keyValues;
    }

    /**
     * 1 = page view
     */
    private static final int VIEW_MODE_PAGE = 1;
    /**
     * 2 = source view
     */
    private static final int VIEW_MODE_SOURCE = 2;
    private boolean isJiechi;

    protected void initRiskHandler() {
        // Drops the current page's title from the end of the history. If the title now on top is
        // the error title, that entry is dropped too and the one before it is used. For example,
        // ["Home","Error","Detail"] ends as ["Home"] and shows "Home".
        if (titleHistory.size() > 0)
            titleHistory.remove(titleHistory.size() - 1);
        if (titleHistory.size() > 0) {
            String title = titleHistory.get(titleHistory.size() - 1);
            if (errorTitle.equals(title)) {
                titleHistory.remove(titleHistory.size() - 1);
                if (titleHistory.size() > 0)
                    title = titleHistory.get(titleHistory.size() - 1);
            }
            // When the history is empty after the first removal, the displayed title is left
            // unchanged.
            if (title != null) {
                titleText = title;
                titleView.setText(titleText);
            }
        }
    }

    /**
     * Turns an "sms:" link into an SMS compose intent. The recipient is the text between "sms:"
     * and '?', and the body is the text after the first '='. For example, "sms:12345?body=hi"
     * gives recipient "12345" and body "hi". A trailing '?' or a query without '=' gives no body.
     */
    public void handleSmsLink(String url) {
        String sendTo = null;
        String message = null;
        int smsFlag = 0;
        if (url != null && url.length() > 0) {
            url = url.trim();
            if (url.startsWith("sms:")) {
                smsFlag = 1;
                if (url.indexOf("?") != -1) {
                    sendTo = url.substring(4, url.indexOf("?"));
                    if (!url.endsWith("?") && url.indexOf("=") != -1) {
                        message = url.substring(url.indexOf("=") + 1);
                    }
                } else {
                    sendTo = url.substring(4);
                }
            }
        }

        // Nothing is started for any URL that did not begin with "sms:".
        if (smsFlag == 1) {
            Uri uri = Uri.parse("smsto:" + sendTo);
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            if (message != null && message.length() > 0) {
                intent.putExtra("sms_body", message);
            }

            startActivity(intent);
        }
    }

    private boolean hasPacketSquareExtra() {
        // Only whether the extra exists matters; its value is not read.
        return getIntent().hasExtra("PacketSquare");
    }

    private void returnToHome() {
        Intent intent = new Intent();
        // With the isActiveAdd setting at YES, the bookshelf popup extra is sent once and the
        // setting is then set to "0" so later visits skip it. MainGroupActivity opens and this
        // activity finishes.
        if ("YES".equalsIgnoreCase(QDConfig.getInstance().GetSetting("isActiveAdd", "NO"))) {
            if ("1".equals(QDConfig.getInstance().GetSetting("SettingBookShelfHongbaoPopup", "1"))) {
                intent.putExtra("ShowBShelfHongbaoPopup", true);
                QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "0");
            }
            intent.setClass(this, MainGroupActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // In the other case, the popup setting is reset to "1" and the app start-up flow runs
        // instead. This path does not finish the activity.
        QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "1");
        new StartupHelper(this).enterApp(false, "");
    }

    @Override
    protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback() {
        NetworkStateChangeReceiver.ConnectedListener listener = new NetworkStateChangeReceiver.ConnectedListener() {
            @Override
            public void onConnected() {
                // On reconnect, the page reloads only when the refresh layout is visible and not
                // already loading, which avoids interrupting a load in progress. finishRefresh
                // clears the error or refresh state first.
                if (QDBrowserActivity.this.refreshLayout != null && QDBrowserActivity.this.webView != null && !QDBrowserActivity.this.refreshLayout.getIsLoading() && QDBrowserActivity.this.refreshLayout.getVisibility() == View.VISIBLE) {
                    QDBrowserActivity.this.refreshLayout.finishRefresh();
                    QDBrowserActivity.this.webView.reload();
                }
            }
        };
        return listener;
    }

    public void postSourceText(String sourceText) {
        // Empty source shows a toast. Otherwise the text is posted through messageHandler, whose
        // callback is this activity, instead of touching views here.
        if (TextUtils.isEmpty(sourceText)) {
            QDToast.show(this, R.string.meiyou_gengduo, 1);
        } else {
            Message message = new Message();
            // arg1 carries the message type. It reuses the source-mode constant, which
            // handleMessage switches on.
            message.arg1 = VIEW_MODE_SOURCE;
            message.obj = sourceText;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run after this callback, as
     * Handler.Callback specifies.
     */
    public boolean handleMessage(Message message) {
        switch (message.arg1) {
            case VIEW_MODE_SOURCE:
                switchContentMode(VIEW_MODE_SOURCE);
                sourceView.setText((String) message.obj);
        }

        return false;
    }

    private void switchContentMode(int contentModeVal) {
        // Switching to the current mode does nothing. contentMode is updated even when the web
        // view is null, so the two modes stay tied to the button label set by clickListener.
        if (contentMode != contentModeVal) {
            switch (contentModeVal) {
                case VIEW_MODE_PAGE:
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        sourceContainer.setVisibility(View.GONE);
                        // Returning to page view restores the refresh and share buttons from the
                        // original launch flags.
                        setRefreshVisible(isShowRefresh);
                        if (isShowShare) {
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case VIEW_MODE_SOURCE:
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                        sourceContainer.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        // Source view forces the share button visible so the source can be shared,
                        // and hides refresh because there is nothing to reload.
                        if (!isShowShare) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
            contentMode = contentModeVal;
            updateTitlePadding();
        }
    }

    private void shareSource() {
        if (sourceView != null) {
            // Sharing needs non-empty source. An empty title becomes an empty subject and chooser
            // title.
            String sourceText = (String) sourceView.getText();
            String titleText = (String) titleView.getText();
            if (!TextUtils.isEmpty(sourceText)) {
                if (TextUtils.isEmpty(titleText)) {
                    titleText = "";
                }

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("android.intent.extra.SUBJECT", titleText);
                intent.putExtra("android.intent.extra.TEXT", sourceText);
                startActivity(Intent.createChooser(intent, titleText));

                // On API 11 and above the content clipboard API is used. Older versions use the
                // text-only clipboard manager.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, sourceText);
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(sourceText);
                }

                QDToast.show(this, getString(R.string.fuzhidaojianqieban),0, ToastUtil.getYOffset(this));
            }
        }
    }

    public void applyTopBarColors(JSONObject params) {
        if (params != null) {
            // Height and distance arrive in dp, are converted to pixels and clamped at 0. Both
            // default to 0 when absent.
            int heightPx = Math.max(0, DensityUtil.dpToPx(params.optInt("height", 0)));
            int distancePx = Math.max(0, DensityUtil.dpToPx(params.optInt("distance", 0)));
            this.hasColorConfig = true;

            // With only a height, the fade runs over the last tenth of it. For example, heightPx
            // 200 gives a fade from 180 to 200. With a distance, the fade runs from height to
            // height plus distance; heightPx 100 and distancePx 200 give 100 to 300. When both are
            // 0, any scroll past the top switches straight to the scroll colors.
            if (distancePx == 0 && heightPx != 0) {
                this.scrollStartY = (int) (heightPx * 0.9D);
                this.scrollEndY = heightPx;
            } else {
                this.scrollStartY = heightPx;
                this.scrollEndY = heightPx + distancePx;
            }

            try {
                // Missing keys fall back to the same defaults as the color resources. parseColor
                // also falls back to them on bad input.
                String colorStr = params.optString("color", "#3b3f47");
                String bgColorStr = params.optString("bgColor", "#d23e3b");
                this.scrollColor = parseColor(colorStr, ContextCompat.getColor(this, R.color.color_3b3f47));
                this.scrollBgColor = parseColor(bgColorStr, ContextCompat.getColor(this, R.color.color_d23e3b));
            } catch (IllegalArgumentException e) {
                Logger.exception(e);
                this.titleColor = ContextCompat.getColor(this, R.color.color_3b3f47);
                this.scrollColor = ContextCompat.getColor(this, R.color.color_3b3f47);
                this.bgColor = ContextCompat.getColor(this, R.color.color_d23e3b);
                this.scrollBgColor = ContextCompat.getColor(this, R.color.color_d23e3b);
            }

            // Applies colors for the current scroll position at once, then starts following scroll
            // changes.
            updateScrollColor();
        }
    }

    private void updateScrollColor() {
        boolean flag;
        if (this.hasColorConfig) {
            if (this.webView != null) {
                // The starting colors are the scroll colors only when the page is already past
                // scrollEndY; otherwise the base colors are used.
                if (this.webView.getScrollY() > this.scrollEndY) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }

            this.applyColors(flag ? this.scrollColor : this.titleColor,
                    flag ? this.scrollBgColor : this.bgColor,
                    flag ? this.scrollBgColor : this.bgColor,
                    true);

            if (this.webView != null) {
                // Registering the listener here means scroll-driven fading starts only after
                // applyTopBarColors. applyTitleConfig removes the listener again.
                this.webView.setOnCustomScrollChangeListener(this);
            }
        }
    }

    private void applyColors(int iconColor, int bgColor, int textColor, boolean useColorTint) {
        // iconColor also becomes currentTextColor. Buttons shown later pick it up through
        // setLeftAction, setRightAction and the other show methods.
        if (titleView != null) {
            this.currentTextColor = iconColor;
            titleView.setTextColor(iconColor);
            this.useColorTint = useColorTint;
        }

        // Icons are tinted only when requested. tintImage skips hidden icons, so a button shown
        // later needs its own tint call.
        if (useColorTint) {
            tintImage(backButton, iconColor);
            tintImage(closeButton, iconColor);
            backTextView.setTextColor(iconColor);
            if (this.codeSourceButton != null) {
                codeSourceButton.setTextColor(iconColor);
            }
            tintImage(shareButton, iconColor);

            if (textButton != null) {
                textButton.setTextColor(iconColor);
            }

            tintImage(refreshButton, iconColor);
        }

        if (this.topLayout != null) {
            this.topLayout.setBackgroundColor(bgColor);
        }

        // The status bar mode is chosen from the lightness of the bar background, and the status
        // bar is tinted with that same background.
        boolean isLight = ColorUtil.isLightColor(bgColor);
        StatusBarUtil.setLightStatusBar(this, isLight);
        applyStatusBarTint(bgColor);
    }

    @Override
    public void onScrollChanged2(int l, int t, int oldl, int oldt) {
        if (topLayout != null) {
            // From 0 to scrollStartY the bar uses the base colors.
            if (t >= 0 && t <= scrollStartY) {
                applyColors(this.titleColor, this.bgColor, this.bgColor, true);
            } else if (t > scrollStartY && t <= scrollEndY && scrollStartY < scrollEndY) {
                if (argbEvaluator == null) {
                    argbEvaluator = new ArgbEvaluator();
                }

                // In the fade zone, the colors are blended by position. For example, with start
                // 100, end 300 and t = 200, fraction is 0.5 and the colors are halfway between
                // base and scroll colors. The start < end check keeps this division away from
                // zero.
                float fraction = (t - scrollStartY) / (float) (scrollEndY - scrollStartY);
                evaluatedTitleColor = argbEvaluator.evaluate(fraction, this.titleColor, this.scrollColor);
                evaluatedBgColor = argbEvaluator.evaluate(fraction, this.bgColor, this.scrollBgColor);
                this.applyColors((Integer) this.evaluatedTitleColor, (Integer) this.evaluatedBgColor,
                        (Integer) evaluatedBgColor, true);
            } else {
                // Past scrollEndY, or anywhere the two zones above do not match, the bar uses the
                // scroll colors.
                this.applyColors(this.scrollColor, this.scrollBgColor, this.scrollBgColor, true);
            }
        }

    }

    public void applyTitleConfig(JSONObject params) {
        if (params != null && titleView != null) {
            // A missing "title" key keeps the current title.
            titleText = params.optString("title", titleText);
            titleView.setText(titleText);
            boolean needColorUpdate = false;
            // An explicit color turns tinting on. An explicit bgColor alone keeps the current tint
            // setting. Colors are applied only when one of the two keys is present.
            if (params.has("color")) {
                titleColor = parseColor(params.optString("color", "#3b3f47"), ContextCompat.getColor(this, R.color.color_3b3f47));
                needColorUpdate = true;
                useColorTint = true;
            }
            if (params.has("bgColor")) {
                bgColor = parseColor(params.optString("bgColor", "#d23e3b"), ContextCompat.getColor(this, R.color.color_d23e3b));
                needColorUpdate = true;
            }

            if (needColorUpdate) {
                applyColors(titleColor, bgColor, bgColor, useColorTint);
            }

            // A "height" key that is present but not a number falls back to 50dp. A positive
            // height also makes the bar visible.
            if (params.has("height")) {
                int heightPx = DensityUtil.dpToPx(params.optInt("height", 50));
                setTopBarHeight(heightPx);
                if (topBarHeight > 0) {
                    setTopBarHidden(false);
                }
            }

            if (webView != null) {
                // Explicit title colors stop the scroll-driven fade, so later scrolling no longer
                // overwrites them.
                webView.setOnCustomScrollChangeListener(null);
            }


        }
    }

    protected void setTopBarHeight(int heightPx) {
        // Skips when the height is unchanged. In immersive modes only the bar height changes;
        // otherwise the content margin follows it, and -1 leaves the bar padding untouched.
        if (topLayout != null && topBarHeight != heightPx) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            params.height = heightPx;
            topBarHeight = heightPx;
            if (!isTransparentMode) {
                setTopBarPadding(-1, heightPx);
            }
        }
    }

    public void setLeftAction(JSONObject icon, View.OnClickListener listener) {
        if (icon != null) {
            String iconStr = icon.optString("icon", "");
            String textStr = icon.optString("text", "");
            // A "back" or "close" icon replaces the back button image and hides the text label.
            // Any other value with non-blank text shows a text label instead. With neither,
            // nothing changes.
            if ("back".equalsIgnoreCase(iconStr)) {
                backButton.setImageResource(R.drawable.v7_ic_zuojiantou_heise);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(listener);
                // Tinting happens after the button is made visible, because tintImage ignores
                // hidden views.
                if (useColorTint) {
                    tintImage(backButton, currentTextColor);
                }

                backTextView.setVisibility(View.GONE);
            } else if ("close".equalsIgnoreCase(iconStr)) {
                backButton.setImageResource(R.drawable.v7_ic_guanbi_heise);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(listener);
                if (useColorTint) {
                    tintImage(backButton, currentTextColor);
                }

                backTextView.setVisibility(View.GONE);
            } else if (!FormatUtils.isBlank(textStr)) {
                backTextView.setText(textStr);
                backTextView.setTextColor(currentTextColor);
                backTextView.setVisibility(View.VISIBLE);
                backTextView.setOnClickListener(listener);
                backButton.setVisibility(View.GONE);
            }
        }
    }

    public void setRightAction(JSONObject action, View.OnClickListener listener) {
        if (action != null) {
            String icon = action.optString("icon", "");
            String text = action.optString("text", "");
            // "share" and "refresh" reuse the existing buttons with the page's listener. Any other
            // value with non-blank text uses the text button. The title padding is recomputed in
            // every case.
            if ("share".equalsIgnoreCase(icon)) {
                shareButton.setVisibility(View.VISIBLE);
                if (useColorTint) {
                    tintImage(shareButton, currentTextColor);
                }

                shareButton.setOnClickListener(listener);
            } else if ("refresh".equalsIgnoreCase(icon)) {
                refreshButton.setVisibility(View.VISIBLE);
                if (useColorTint) {
                    tintImage(refreshButton, currentTextColor);
                }

                refreshButton.setOnClickListener(listener);
            } else if (!FormatUtils.isBlank(text)) {
                textButton.setText(text);
                textButton.setTextColor(currentTextColor);
                textButton.setVisibility(View.VISIBLE);
                textButton.setOnClickListener(listener);
            }

            updateTitlePadding();
        }
    }

    public void hideRightButtons() {
        // Hides the code-source, share, text and refresh buttons. The more button is left as it
        // is.
        if (this.codeSourceButton != null) {
            this.codeSourceButton.setVisibility(View.GONE);
        }

        if (this.shareButton != null) {
            this.shareButton.setVisibility(View.GONE);
        }

        if (this.textButton != null) {
            this.textButton.setVisibility(View.GONE);
        }

        if (this.refreshButton != null) {
            this.refreshButton.setVisibility(View.GONE);
        }

    }

    /**
     * Parses "#rrggbb", "#rgb" or "rgba(r, g, b, a)"; falls back to the given default color.
     */
    private int parseColor(String val, int defaultColor) {
        int color = defaultColor;
        if (!FormatUtils.isBlank(val)) {
            try {
                if (!val.startsWith("rgba") && !val.startsWith("RGBA")) {
                    if (val.startsWith("#")) {
                        // Seven characters is "#rrggbb", passed straight to Color.parseColor.
                        // Other "#" lengths, such as "#aarrggbb", return the default.
                        if (val.length() == 7) {
                            return Color.parseColor(val);
                        }

                        // "#rgb" is expanded by doubling each digit. For example, "#f0a" becomes
                        // "#ff00aa".
                        if (val.length() == 4) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(val.charAt(0));
                            builder.append(val.charAt(1));
                            builder.append(val.charAt(1));
                            builder.append(val.charAt(2));
                            builder.append(val.charAt(2));
                            builder.append(val.charAt(3));
                            builder.append(val.charAt(3));
                            return Color.parseColor(builder.toString());
                        }
                    }

                    return color;
                }

                // Strips "rgba(" and the final character, then expects exactly four
                // comma-separated parts. Any other count falls through to the default.
                val = val.substring("rgba(".length(), val.length() - 1);
                String[] array = val.split(",");
                if (array.length == 4) {
                    String red = array[0].trim();
                    String green = array[1].trim();
                    String blue = array[2].trim();
                    String alpha = array[3].trim();
                    // A leading-dot alpha such as ".5" becomes "0.5". Alpha is scaled by 255 and
                    // truncated, so 0.5 gives 127. Non-numeric parts throw, and the default is
                    // returned.
                    if (alpha.startsWith(".")) {
                        alpha = "0" + alpha;
                    }

                    return Color.argb((int) (Double.valueOf(alpha) * 255.0D), Integer.valueOf(red), Integer.valueOf(green), Integer.valueOf(blue));
                }
            } catch (IllegalArgumentException e) {
                Logger.exception(e);
                return color;
            } catch (Exception e) {
                Logger.exception(e);
            }

            return color;
        } else {
            return color;
        }
    }

    private void tintImage(ImageView imageButton, int color) {
        // Hidden images are skipped. SRC_IN replaces the icon's colors while keeping its shape's
        // alpha.
        if (imageButton != null && imageButton.getVisibility() == View.VISIBLE) {
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Starts at 2, which is not one of the named modes. The first applyViewMode call with 0, 1, 3
     * or any other number except 2 therefore takes effect.
     */
    private int viewMode = 2;

    private void initViewMode(String viewMode) {
        // Only "0", "1" and "3" are routed through applyViewMode. Any other value, including null,
        // gives the normal bar with a white status bar color and the content below the bar when
        // isShowTop is set.
        if ("0".equals(viewMode) || "1".equals(viewMode) || "3".equals(viewMode)) {
            applyViewMode(viewMode);
        } else {
            isTransparentMode = false;
            applyStatusBarColorValue(ContextCompat.getColor(this, R.color.white));
            setTopBarPadding(0, isShowTop ? topBarHeight : 0);
        }
    }

    private void setTopBarPadding(int paddingTop, int marginTop) {
        // A negative paddingTop means leave the bar padding alone. Before KitKat the padding is
        // forced to 0, because content cannot draw under the status bar there.
        if (topLayout != null && paddingTop >= 0 && topBarPaddingTop != paddingTop) {
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            paddingTop = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : paddingTop;
            topLayout.setPadding(topLayout.getPaddingLeft(), paddingTop, topLayout.getPaddingRight(), topLayout.getPaddingBottom());
            topBarPaddingTop = paddingTop;
        }

        // A negative marginTop leaves the content margin alone. Equal values are skipped through
        // the cached mainMarginTop.
        if (mainLayout != null && marginTop >= 0 && mainMarginTop != marginTop) {
            RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            mainParams.setMargins(0, marginTop, 0, 0);
            mainMarginTop = marginTop;
        }

    }

    public void setMenuCallback(AppApiPlugin.ShareCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Subscribe
    public void handleMenuEvent(BaseEvent event) {
        // Events 401 to 404 become codes 1, -1, -2 and 0 for the page's menu callback. Other event
        // types are ignored. Delivery depends on the EventBus registration made in onCreate.
        if (event != null) {
            switch (event.getType()) {
                case 401:
                    dispatchMenuAction(1);
                    break;
                case 402:
                    dispatchMenuAction(-1);
                    break;
                case 403:
                    dispatchMenuAction(-2);
                    break;
                case 404:
                    dispatchMenuAction(0);
                    break;
                default:
                    break;
            }
        }
    }

    private void dispatchMenuAction(int action) {
        if (menuCallback != null) {
            menuCallback.onShareResult(action);
        }
    }

    public void setWxLoginCallback(Listeners.StringListener callback) {
        this.wxLoginCallback = callback;
    }

    boolean wxReceiverRegistered = false;

    public void showPrepare() {
        // Registers the login receiver only once; later calls do nothing. On API 33 and above it
        // is registered as not exported, so only broadcasts from this app reach it.
        if (this.wxLoginReceiver == null) {
            this.wxLoginReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Logger.e("微信授权", "---- 【微信】接收到了android.intent.action.WXLOGIN广播 ---- ");
                    if (intent.getAction().equals("android.intent.action.WXLOGIN")) {
                        int resultCode = intent.getIntExtra("ResultCode", 0);
                        // A result code of 0 with a "code" extra is reported as "0@code@state".
                        // Any other combination reports an empty string.
                        if (resultCode == 0 && intent.hasExtra("code")) {
                            wxLoginCallback.onResult(resultCode + "@" + intent.getStringExtra("code") + "@" + intent.getStringExtra("state"));
                            Logger.d("微信授权成功", "---- code received");
                        } else {
                            wxLoginCallback.onResult("");
                            Logger.d("微信授权失败", "---- code = " + intent.getStringExtra("code"));
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.WXLOGIN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.wxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.wxLoginReceiver, filter);
            }
            this.wxReceiverRegistered = true;
        }
    }

    public void setRefreshVisible(boolean visible) {
        // Tinting runs after the button is made visible, so tintImage does not skip it.
        if (this.refreshButton != null) {
            if (visible) {
                refreshButton.setVisibility(View.VISIBLE);
                if (useColorTint) {
                    tintImage(refreshButton, currentTextColor);
                }
            } else {
                refreshButton.setVisibility(View.GONE);
            }

            updateTitlePadding();
        }
    }

    class BrowserWebViewClient extends BaseWebViewClient {
        public BrowserWebViewClient(JsPluginEngine helper) {
            super(helper);
        }

        /**
         * Returning true stops the WebView from loading the URL itself. "sms:" links and the
         * qdreader and qdgame schemes are handled in the app. Other non-http schemes go to the
         * base client.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean flag = true;
            Logger.d("webview shouldOverrideUrlLoading:" + url);
            if (url.toLowerCase().startsWith("sms:")) {
                handleSmsLink(url);
            } else {
                if (!url.toLowerCase().startsWith("http")) {
                    if (url.toLowerCase().startsWith("qdreader")) {
                        DeepLinkRouter.updateConfig(QDBrowserActivity.this, Uri.parse(url));
                        // A "finish=1" anywhere in a deep link also closes this activity after
                        // routing.
                        if (url.toLowerCase().contains("finish=1")) {
                            QDBrowserActivity.this.finish();
                        }
                    } else if (url.toLowerCase().startsWith("qdgame")) {
                        DeepLinkRouter.updateConfig(QDBrowserActivity.this, Uri.parse(url));
                        if (url.toLowerCase().contains("finish=1")) {
                            QDBrowserActivity.this.finish();
                        }
                    } else {
                        flag = super.shouldOverrideUrlLoading(webView, url);
                    }
                } else if (url.toLowerCase().contains("QQLoginReValidate=1".toLowerCase())) {
                    finishWithQueryResult(url);
                } else {
                    flag = false;
                }
            }

            return flag;
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.d("webview onPageFinished:" + url);
            if (!TextUtils.isEmpty(url)) {
                // Each finished page can change the view mode through its own `_viewmode` query.
                applyViewModeFromUrl(url.toLowerCase());
            }

            if (isJiechi) {
                codeSourceButton.setVisibility(View.VISIBLE);
            }

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("webview onPageStarted:" + url);
            // The text button is hidden as each load starts and shown again further down unless
            // the new URL is the button's own target.
            if (textButton != null && textButton.getVisibility() == View.VISIBLE) {
                textButton.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (webView != null) {
                // When neither mobile data nor Wi-Fi is available, the refresh layout shows the
                // offline error and the page area is hidden. Otherwise the page area is shown
                // again.
                if (!NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiAvailable()) {
                    if (refreshLayout != null) {
                        refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                    }

                    webView.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                } else {
                    mainContainer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }

                // This only applies when a right button text exists. The button is hidden while
                // its own target URL is open, so tapping it would not reload the same page.
                if (!TextUtils.isEmpty(url) && rightButtonText != null) {
                    if (url.equals(rightButtonUrl)) {
                        textButton.setVisibility(View.GONE);
                    } else {
                        textButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Asks the user whether to continue after a certificate error. The positive button
            // proceeds with the load and the negative button cancels it. No dialog is shown while
            // the activity is finishing.
            if (!QDBrowserActivity.this.isFinishing()) {
                DialogUtils.showConfirmDialog(view.getContext(), "",
                        "SSL证书验证失败，是否继续？",
                        "继续",
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
            }
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            try {
                // The web view is removed from its parent before destroy, which WebView expects.
                // Loading and script are stopped first, and any failure is logged.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(this.webView);
                }

                this.webView.stopLoading();
                this.webView.getSettings().setJavaScriptEnabled(false);
                this.webView.clearHistory();
                this.webView.clearView();
                this.webView.removeAllViews();
                this.webView.destroy();
            } catch (Exception e) {
                Logger.exception(e);
            }

        }
    }

    public void showMoreButton(final JSONObject params) {
        // The more button takes the refresh button's place. Its click opens the share dialog with
        // the params captured at this call.
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    WebShareHelper.showShareDialog(webView, params);
                }
            });
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
        updateTitlePadding();
    }

    public void hideMoreButton(JSONObject params) {
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }

        if (refreshButton != null) {
            // Hiding the more button always shows refresh again, tinted when tinting is on.
            refreshButton.setVisibility(View.VISIBLE);
            if (useColorTint) {
                tintImage(refreshButton, currentTextColor);
            }
        }

        updateTitlePadding();
    }

    // Pads the title on both sides by one button width per visible right-side button (at least one)
    private void updateTitlePadding() {
        int buttonCount = moreButton != null && moreButton.getVisibility() == View.VISIBLE ? 1 : 0;
        buttonCount = refreshButton != null && refreshButton.getVisibility() == View.VISIBLE ? buttonCount + 1 : buttonCount;
        buttonCount = textButton != null && textButton.getVisibility() == View.VISIBLE ? buttonCount + 1 : buttonCount;
        buttonCount = shareButton != null && shareButton.getVisibility() == View.VISIBLE ? buttonCount + 1 : buttonCount;
        buttonCount = codeSourceButton != null && codeSourceButton.getVisibility() == View.VISIBLE ? buttonCount + 1 : buttonCount;

        if (buttonCount == 0) {
            buttonCount = 1;
        }

        // The padding is the same on both sides, which keeps the title centred. For example, with
        // more and share visible the count is 2, so each side gets twice length_44.
        if (titleView != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.length_44) * buttonCount;
            titleView.setPadding(padding, 0, padding, 0);
        }

    }

    protected void setCloseVisible(boolean visible) {
        // The close button is changed only while the back button is visible.
        if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts in page view. switchContentMode and clickListener compare against it to decide which
     * way the code-source button toggles.
     */
    private int contentMode = VIEW_MODE_PAGE;
    /**
     * 0 = immersive, top bar hidden
     */
    private static final int VIEW_MODE_TRANSPARENT_FULL_NO_TOP = 0;
    /**
     * 1 = immersive, transparent top bar with white title
     */
    private static final int VIEW_MODE_TRANSPARENT_FULL = 1;
    /**
     * 3 = not immersive, top bar hidden
     */
    private static final int VIEW_MODE_RELATIVE_NO_TOP = 3;

}
