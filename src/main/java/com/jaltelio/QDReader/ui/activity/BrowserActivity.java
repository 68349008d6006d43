/*
 * Hosts a WebView that loads a URL from the launching intent with app cookies, a user agent suffix
 * and a QDInfo header, and feeds page events back into the screen's own views. The WebViewClient
 * sorts each link: it loads in the page, goes to SMS, goes to deep link routing or another app, or
 * ends the screen with a result. The chrome client drives the progress bar and a title history
 * that the back key unwinds. Tag parameters parsed from each loaded URL control a header button
 * that jumps to a tag page, and a source mode swaps the page for its HTML text. In check-in mode a
 * receiver registered between onStop and onResume marks the page for reload when the user comes
 * back.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.bll.helper.StartupHelper;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.receiver.NetworkStateChangeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in the fields below; viewMode is 1 while the web page is shown and 2 while
 * the HTML source is shown, and switchMode only acts when the mode actually changes.
 */
@SuppressLint("NewApi")
public class BrowserActivity extends BaseActivity implements Handler.Callback {
    protected WebView webView;
    ImageView shareButton;
    ImageView refreshButton;
    QDRefreshLayout refreshLayout;

    private String url;
    private TextView titleView;
    private TextView sourceView;
    private TextView codeSourceButton;
    private TextView tagButton;
    private UiHandler activityHelper;
    /**
     * Set in onCreate only when AppConfig's app mode equals "jiechi"; it gates the source-view
     * button and sharing.
     */
    private boolean isJiechi;
    private boolean showShare = false;
    private boolean showRefresh = true;
    private boolean showTop = true;
    /**
     * Read from the "isCheckIn" extra; the receiver, onStop, onResume and onDestroy only touch the
     * charge receiver while this is true.
     */
    private boolean checkInMode = false;
    /**
     * Set by chargeReceiver while the screen is stopped and consumed once in onResume, which
     * reloads the page and clears it.
     */
    private boolean needRefresh = false;
    /**
     * Title text compared against titleHistory entries when going back, so an error page's title
     * is skipped rather than shown again.
     */
    private String errorTitle;
    private boolean chargeReceiverRegistered = false;
    /**
     * Holds every title reported by onReceivedTitle in arrival order, including null, so
     * notifyLanguageChanged can pop the current page's title and show the previous one.
     */
    ArrayList<String> titleHistory = new ArrayList<>();
    private boolean needsInit = false;
    private View backButton;
    private RelativeLayout topBar;
    private ScrollView sourceContainer;
    private String tagName = null;
    private String tagUrl = null;
    private ProgressBar progressBar;
    private int viewMode = 1;
    /**
     * Only reacts to the CHARGE_ACTION broadcast and only in check-in mode; it does not reload
     * itself but leaves the reload to onResume.
     */
    private BroadcastReceiver chargeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("android.intent.action.CHARGE_ACTION")) {
                    if (checkInMode) {
                        needRefresh = true;
                        Logger.d("receiver,need refresh webview");
                    }
                }
            }

        }

    };
    /**
     * Files the WebView cannot render are handed to whatever app handles ACTION_VIEW for the URL;
     * a missing handler is logged instead of crashing.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                //把数据交付给实现ACTION_VIEW操作的应用程序来处理
                startActivity(intent);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView progress runs 0 to 100, matching the bar's max set in onCreate; the bar
            // hides at 100 and reappears for any lower value.
            progressBar.setProgress(newProgress);

            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title != null) {
                // Titles are first cut to 15 characters, then passed to DateFormatUtil.truncate
                // with 10; notifyLanguageChanged applies the same two steps so titles look alike
                // either way.
                String shortTitle = title.length() > 15 ? title.substring(0, 15) : title;
                titleView.setText(DateFormatUtil.truncate(shortTitle, 10, true));
            }

            // Added even when null so each page keeps one slot in the history and the pops in
            // notifyLanguageChanged stay aligned with page navigation.
            titleHistory.add(title);
            super.onReceivedTitle(view, title);
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // The SSL decision is left to the user: the confirm button calls proceed on the
            // handler and the cancel button calls cancel.
            DialogUtils.showConfirmDialog(getBaseContext(), "", getString(R.string.browser_ssl_error), getString(R.string.browser_continue), getString(R.string.browser_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }

            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }

            });
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load hides the page so the refresh layout's error view is what the user
            // sees.
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            if (refreshLayout != null) {
                // With neither Wi-Fi nor any network, the message for code -10004 is shown in
                // place of the WebView's own description.
                if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isNetworkAvailable()) {
                    refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                } else {
                    refreshLayout.setLoadingError(description);
                }
            }

        }

        @Override
        @SuppressLint("DefaultLocale")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("webview shouldOverrideUrlLoading:" + url);
            // Prefix checks are made on a lower-cased copy, so "SMS:" and "Http" match as well;
            // "http" also covers https.
            if (url.toLowerCase().startsWith("sms:")) {
                openSmsApp(url);
            } else if (url.toLowerCase().startsWith("http")) {
                // A web URL carrying QQLoginReValidate=1 is not loaded; its query becomes the
                // activity result and the screen closes.
                if (url.toLowerCase().contains("QQLoginReValidate=1".toLowerCase())) {
                    finishWithOutSiteResult(url);
                } else {
                    // The only path that returns false, letting the WebView load ordinary web
                    // links itself; every other branch handles the URL and returns true.
                    return false;
                }
            } else if (url.toLowerCase().startsWith("qdreader")) {
                // App scheme links go to DeepLinkRouter; one that also contains finish=1 closes
                // this screen after routing.
                DeepLinkRouter.updateConfig(BrowserActivity.this, Uri.parse(url));
                if (url.toLowerCase().contains("finish=1")) {
                    finish();
                }
            } else {
                // Any other scheme is offered to external apps via ACTION_VIEW; if no app can take
                // it the exception is logged and the page stays put.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("webview onPageFinished:" + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Tag parameters are re-read from every finished URL, so the tag button follows the
            // page currently shown.
            parseTagParams(url);
            if (isJiechi) {
                codeSourceButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.d("webview onPageStarted:" + url);
            // The tag button is hidden at the start of every load and only re-shown below when the
            // tag data from the previous page allows it.
            if (tagButton != null && tagButton.getVisibility() == View.VISIBLE) {
                tagButton.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (webView != null) {
                // Offline at load start, the page is hidden and the -10004 message shown;
                // otherwise the page is made visible again after an earlier error.
                if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isNetworkAvailable()) {
                    if (refreshLayout != null) {
                        refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                    }
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }

                // tagName and tagUrl still come from the last finished page here; the button stays
                // hidden when the new URL is the tag page itself, so it never points at the page
                // already open.
                if (!TextUtils.isEmpty(url) && tagName != null) {
                    if (url.equals(tagUrl)) {
                        tagButton.setVisibility(View.GONE);
                    } else {
                        tagButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launching intent exists it is re-targeted to QDBrowserActivity, started, and this
        // screen finishes without building its own UI.
        Intent intent = getIntent();
        if (intent != null) {
            // Hand the request over to QDBrowserActivity
            intent.setClass(this, QDBrowserActivity.class);
            startActivity(intent);
            finish();
        } else {
            errorTitle = getString(R.string.webview_error_title);

            if (needsInit) {
                showLoadingMore();
            }

            // The URL to open comes from the "Url" extra; showFooter loads it once the WebView is
            // configured.
            url = intent.getStringExtra("Url");

            setContentView(R.layout.browser);

            Logger.d("webview onCreate");
            refreshButton = findViewById(R.id.btn_refresh);
            shareButton = findViewById(R.id.btn_share);
            tagButton = findViewById(R.id.btn_text);
            codeSourceButton = findViewById(R.id.btn_code_source);
            sourceView = findViewById(R.id.source);
            topBar = findViewById(R.id.browser_top);
            titleView = findViewById(R.id.browser_title);
            backButton = findViewById(R.id.btnBack);
            webView = findViewById(R.id.appView);
            sourceContainer = findViewById(R.id.source_container);
            refreshLayout = findViewById(R.id.qdrefresh);
            // Pull-to-refresh reloads the current page, not the original URL.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
            activityHelper = new UiHandler(this);
            // Display flags come from intent extras: share hidden unless asked, top bar and
            // refresh shown unless turned off.
            showShare = intent.getBooleanExtra("isShowShare", false);
            showTop = intent.getBooleanExtra("isShowTop", true);

            showRefresh = intent.getBooleanExtra("isShowRefresh", true);

            // Parsing the initial URL lets the tag button appear before the first page finishes
            // loading.
            if (!TextUtils.isEmpty(url)) {
                parseTagParams(url);
            }

            progressBar = findViewById(R.id.browser_progress);
            checkInMode = intent.getBooleanExtra("isCheckIn", false);

            if (!TextUtils.isEmpty(AppConfig.getInstance().getAppMode())) {
                if ("jiechi".equals(AppConfig.getInstance().getAppMode())) {
                    isJiechi = true;
                }
            }

            codeSourceButton.setOnClickListener(clickListener);
            // When the tag button is shown the refresh button is dropped, and switchMode later
            // honours that through showRefresh.
            if (showHeader()) {
                showRefresh = false;
            }

            if (!showRefresh) {
                refreshButton.setVisibility(View.GONE);
            }


            refreshButton.setOnClickListener(clickListener);

            if (showShare) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
            shareButton.setOnClickListener(clickListener);

            if (!showTop) {
                topBar.setVisibility(View.GONE);
            }


            backButton.setOnClickListener(clickListener);

            // Matches the 0 to 100 range reported by onProgressChanged; the bar stays hidden until
            // a page starts.
            progressBar.setMax(100);
            progressBar.setVisibility(View.GONE);
            // Configures the WebView and starts the first load, so it must run after every view
            // above has been found.
            showFooter();
        }
        withParams(this, new HashMap());
    }

    private void showLoadingMore() {

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The on-screen back button closes the screen at once instead of stepping back through
            // the page history as the back key does.
            if (v.getId() == R.id.btnBack) {
                if (hasPacketSquareExtra()) {
                    returnToMainGroup();
                } else {
                    // Clearing checkInMode here is harmless for the receiver because it is only
                    // registered between onStop and onResume, and this click happens while
                    // resumed.
                    checkInMode = false;
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (v.getId() == R.id.btn_share) {
                // Sharing only works in jiechi mode while the source view is showing, since
                // shareContent sends the source text.
                if (isJiechi && viewMode == 2) {
                    shareContent();
                }
            } else if (v.getId() == R.id.btn_refresh) {
                if (webView != null) {
                    webView.reload();
                }
            } else if (v.getId() == R.id.btn_code_source) {
                // Outside jiechi mode the button just hides itself when tapped.
                if (!isJiechi) {
                    v.setVisibility(View.GONE);
                } else {
                    // In source mode the tap returns to the page; otherwise the page's HTML is
                    // sent to window.QidianPlugin.showSource, while the switch to source mode
                    // itself happens in handleMessage when a message with arg1 2 arrives.
                    if (viewMode == 2) {
                        codeSourceButton.setText(R.string.browser_see_code_source);
                        switchMode(1);
                    } else {
                        if (webView != null) {
                            webView.loadUrl("javascript:window.QidianPlugin.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                            codeSourceButton.setText(R.string.browser_exit_code_source);
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_text) {
                // Records the tap as event "qd_D51" before jumping to the tag page given by
                // tagUrl.
                trackEvent("qd_D51", false);

                if (!TextUtils.isEmpty(tagUrl)) {
                    if (null != webView) {
                        webView.loadUrl(tagUrl);
                    }
                }
            }
        }
    };

    private void parseTagParams(String url) {
        // Both tag fields are cleared first, so a URL without tag parameters hides the button
        // through showHeader.
        tagName = null;
        tagUrl = null;

        Uri uri = Uri.parse(url);
        if (uri != null) {
            // Opaque URIs such as "sms:123" have no query part, and Uri.getQueryParameterNames
            // throws on them, so they are skipped.
            if (!uri.isOpaque()) {
                // Keys match regardless of case, so "TagName" and "TAGURL" are found too.
                String name = getQueryParameterIgnoreCase(uri, "tagname");
                String ttUrl = getQueryParameterIgnoreCase(uri, "tagurl");

                if (!TextUtils.isEmpty(name)) {
                    try {
                        // tagName gets an extra UTF-8 URL decode; tagUrl is kept as returned by
                        // the URI.
                        tagName = URLDecoder.decode(name, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (!TextUtils.isEmpty(ttUrl)) {
                    tagUrl = ttUrl;
                }
                // Refreshes the tag button from the fields just set; its return value is ignored
                // here.
                showHeader();
            }
        }
    }

    /**
     * Returns the value of the first query key equal to name ignoring case, or null if none
     * matches; for "?TagUrl=x" and name "tagurl" it returns "x".
     */
    private String getQueryParameterIgnoreCase(Uri uri, String name) {
        for (String key : uri.getQueryParameterNames()) {
            if (key.equalsIgnoreCase(name)) {
                return uri.getQueryParameter(key);
            }
        }
        return null;
    }

    // Shows the tag button when both tag name and tag url are known; returns whether it is shown
    private boolean showHeader() {
        // Also re-attaches clickListener every call, so the tag button is clickable whichever
        // state it ends in.
        boolean result = false;
        if (tagName != null && tagUrl != null) {
            tagButton.setText(tagName);
            tagButton.setVisibility(View.VISIBLE);
            result = true;
        } else {
            tagButton.setVisibility(View.GONE);
        }
        tagButton.setOnClickListener(clickListener);
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showFooter() {

        // Listeners and clients are attached before the first load so no early navigation or
        // progress event is missed.
        webView.setDownloadListener(downloadListener);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();

        try {

            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // The app's suffix is appended directly to the WebView's default user agent, with
                // no separator added here.
                String defaultUserAgentString = settings.getUserAgentString();
                String userAgentString = AppConfig.getInstance().getUserAgentSuffix();
                userAgentString = defaultUserAgentString + userAgentString;
                settings.setUserAgentString(userAgentString);
                Logger.d("browser UA: " + settings.getUserAgentString());

                // DOM storage, databases and app cache are enabled for pages that keep local
                // state.
                settings.setDomStorageEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setAppCacheEnabled(true);

                // Wide viewport plus overview mode makes pages lay out at their own width and
                // start zoomed out to fit the screen.
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
            }
            // Cookies are set up before the first load so the initial request already carries
            // them.
            onNoticeClick();
            // Any exception while configuring or loading is logged and the page is simply left
            // unloaded.
            loadUrlWithInfo(webView, url);

        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    public void onNoticeClick() {
        CookieHelper.getInstance().setupCookies(webView);
    }

    /**
     * Loads url with a QDInfo header taken from AppConfig; the header is left out when that value
     * is null or empty.
     */
    private void loadUrlWithInfo(WebView webView, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        String qdInfo = AppConfig.getInstance().getQDInfo();
        if (qdInfo != null && qdInfo.length() > 0) {
            headers.put("QDInfo", qdInfo);
        }
        webView.loadUrl(url, headers);
        Logger.d("webview loadurl:" + url);
    }

    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Registers chargeReceiver at most once, guarded by chargeReceiverRegistered, and only in
     * check-in mode.
     */
    private void registerChargeReceiver() {
        if (checkInMode) {
            if (!chargeReceiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.CHARGE_ACTION");
                registerReceiver(chargeReceiver, intentFilter);
                chargeReceiverRegistered = true;
                Logger.d("receiver,start for change action");
            }
        }
    }

    /**
     * Unregisters only when registered, so calls from onResume and onDestroy can both run without
     * unregistering twice.
     */
    private void unregisterChargeReceiver() {
        if (checkInMode) {
            if (chargeReceiverRegistered) {
                unregisterReceiver(chargeReceiver);
                chargeReceiverRegistered = false;
                Logger.d("receiver,remove");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads once if a charge broadcast arrived while stopped, then stops listening because
        // the screen is visible again.
        if (checkInMode) {
            if (needRefresh) {
                if (webView != null) {
                    Logger.d("user may charge QD money by receiver mode,so try to refresh");
                    webView.reload();
                }
                needRefresh = false;
            }
            unregisterChargeReceiver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listening starts when the screen leaves view, pairing with the unregister in onResume.
        if (checkInMode) {
            registerChargeReceiver();
        }
    }

    @Override
    protected void onDestroy() {

        // Removes the receiver if the screen is destroyed while still stopped and registered.
        if (checkInMode) {
            unregisterChargeReceiver();
        }
        if (webView != null) {

            ((ViewGroup) webView.getParent()).removeView(webView);
            // The WebView is detached from its parent before being destroyed, then the field is
            // nulled so the null checks in callbacks and listeners skip it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through page history first and only leaves the screen when the
        // WebView cannot go back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                // Pops the title history so the title bar shows the previous page's title before
                // goBack runs.
                notifyLanguageChanged();
                webView.goBack();
            } else {
                // With a "PacketSquare" extra, leaving goes through returnToMainGroup; otherwise
                // the screen ends with RESULT_CANCELED.
                if (hasPacketSquareExtra()) {
                    returnToMainGroup();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with RESULT_OK reloads the original URL with fresh headers; request 4001
        // reloads whatever page is current.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadUrlWithInfo(webView, url);
        } else if (requestCode == 4001) {
            webView.reload();
        } else if (requestCode == 4003) {
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(data.getStringExtra("exp"))) {
                    loadUrlWithInfo(webView, url + "&exp=" + data.getStringExtra("exp"));
                }
            }
        }
    }

    public void finishWithOutSiteResult(String url) {
        try {
            // Takes OutSiteId, OutSiteToken and a decoded Message from the URL's query and returns
            // them as the RESULT_OK data.
            Map<String, String> maps = parseQueryParams(url);
            Intent intent = new Intent();
            intent.putExtra("OutSiteId", maps.get("OutSiteId"));
            intent.putExtra("OutSiteToken", maps.get("OutSiteToken"));
            intent.putExtra("Message", URLDecoder.decode(maps.get("Message")));
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Splits the text after the first '?' on '&' and each pair on its first '='; "a?x=1&y=b=c&z"
     * gives {x=1, y=b=c} and drops "z". Without '?', indexOf returns -1, so the whole URL is
     * parsed. Values stay encoded.
     */
    private Map<String, String> parseQueryParams(String url) {
        Map<String, String> retMap = new HashMap<String, String>();
        String urls[] = null;
        if (!"".equals(url)) {
            urls = url.substring(url.indexOf('?') + 1).split("&");
            for (String str : urls) {
                String urlEqual[] = str.split("=", 2);
                if (urlEqual.length > 1) {
                    retMap.put(urlEqual[0], urlEqual[1]);
                }
            }
        }
        return retMap;
    }

    /**
     * Pops the current title, then shows the new last one; with history [A, error title, B] it
     * pops B, finds the error title, pops that too and shows A.
     */
    private void notifyLanguageChanged() {
        if (titleHistory.size() > 0) {
            titleHistory.remove(titleHistory.size() - 1);
        }

        if (titleHistory.size() > 0) {
            String title = titleHistory.get(titleHistory.size() - 1);

            if (errorTitle.equals(title)) {
                titleHistory.remove(titleHistory.size() - 1);

                if (titleHistory.size() > 0) {
                    title = titleHistory.get(titleHistory.size() - 1);
                }
            }

            // A null title leaves the title bar unchanged.
            if (title != null) {
                if (title.length() > 15) {
                    title = title.substring(0, 15);
                }
                titleView.setText(DateFormatUtil.truncate(title, 10, true));
            }

        }
    }

    /**
     * Splits an sms: URL into number and body: "sms:123?body=hi" gives number "123" and body "hi",
     * "sms:123?" gives a number and no body, and "sms:123" gives just the number.
     */
    private void openSmsApp(String url) {
        String phoneNumber = null;
        String smsBody = null;
        boolean urlChecked = false;
        if (url != null && url.length() > 0) {
            String newUrl = url.trim();
            if (newUrl.startsWith("sms:")) {
                urlChecked = true;

                if (newUrl.indexOf("?") != -1) {
                    phoneNumber = newUrl.substring("sms:".length(), newUrl.indexOf("?"));
                    if (!newUrl.endsWith("?")) {
                        // The body is everything after the first '=' in the whole URL, whatever
                        // the parameter is called.
                        if (newUrl.indexOf("=") != -1) {
                            smsBody = newUrl.substring(newUrl.indexOf("=") + 1);
                        }
                    }
                } else {
                    phoneNumber = newUrl.substring("sms:".length());
                }

            }
        }

        if (urlChecked) {
            // The number is sent as a smsto: URI with ACTION_SENDTO, and the body rides in the
            // "sms_body" extra only when it is non-empty.
            Uri smsUri = Uri.parse("smsto:" + phoneNumber);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            if (smsBody != null && smsBody.length() > 0) {
                sendIntent.putExtra("sms_body", smsBody);
            }
            startActivity(sendIntent);
        }
    }

    /**
     * The launching intent is reused as the result, so the caller gets its own extras back plus
     * "Ticket".
     */
    public void finishWithTicket(String ticket) {
        Intent intent = getIntent();
        intent.putExtra("Ticket", ticket);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Like finishWithTicket, it adds "Ticket", "Code" and "Message" to the launching intent and
     * returns it with RESULT_OK.
     */
    public void finishWithLoginResult(String loginTicket, String code, String message) {
        Intent intent = getIntent();
        intent.putExtra("Ticket", loginTicket);
        intent.putExtra("Code", code);
        intent.putExtra("Message", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean hasPacketSquareExtra() {
        Intent intent = getIntent();
        return intent.hasExtra("PacketSquare");
    }

    /**
     * When setting "isActiveAdd" is "YES" (any case) this opens MainGroupActivity and finishes;
     * otherwise it restarts through StartupHelper.
     */
    private void returnToMainGroup() {
        Intent intent = new Intent();
        String active = QDConfig.getInstance().GetSetting("isActiveAdd", "NO");
        if ("YES".equalsIgnoreCase(active)) {
            String hongbaoShow = QDConfig.getInstance().GetSetting("SettingBookShelfHongbaoPopup", "1");
            // The popup extra is sent at most once: the setting flips from "1" to "0" after use
            // and is only reset to "1" in the other branch.
            if ("1".equals(hongbaoShow)) {
                intent.putExtra("ShowBShelfHongbaoPopup", true);
                QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "0");
            }
            intent.setClass(this, MainGroupActivity.class);
            startActivity(intent);
            finish();
        } else {
            QDConfig.getInstance().SetSetting("SettingBookShelfHongbaoPopup", "1");
            new StartupHelper(this).enterApp(false, "");
        }
    }


    @Override
    protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback() {
        return new NetworkStateChangeReceiver.ConnectedListener() {
            @Override
            public void onConnected() {
                if (refreshLayout != null && webView != null) {
                    // On reconnect the page is reloaded only when the refresh layout is visible
                    // and not already loading, so an in-progress load is not restarted.
                    if (!refreshLayout.getIsLoading()
                            && refreshLayout.getVisibility() == View.VISIBLE) {
                        refreshLayout.showLoadingView();
                        webView.reload();
                    }
                }
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only arg1 2 is handled: it enters source mode and shows msg.obj as text. Returning false
        // reports the message as not consumed.
        switch (msg.arg1) {
            case 2:
                switchMode(2);
                sourceView.setText((String) msg.obj);
                break;
        }
        return false;
    }

    private void switchMode(int mode) {

        if (viewMode != mode) {
            switch (mode) {
                case 1:
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        sourceContainer.setVisibility(View.GONE);
                        if (showRefresh) {
                            refreshButton.setVisibility(View.VISIBLE);
                        } else {
                            refreshButton.setVisibility(View.GONE);
                        }

                        if (showShare) {
                            shareButton.setVisibility(View.VISIBLE);
                        } else {
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Source mode hides the page and refresh button and shows the share button even
                // when share was turned off, since sharing sends the source.
                case 2:
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                        sourceContainer.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        if (!showShare) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }

            // Recorded only after a real change, so repeat calls with the current mode do nothing.
            viewMode = mode;
        }
    }

    private void shareContent() {
        if (sourceView != null) {
            // Both texts are read back from the views; the title falls back to "" so the chooser
            // and subject always get a string.
            String source = (String) sourceView.getText();
            String title = (String) titleView.getText();

            if (!TextUtils.isEmpty(source)) {
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/*");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra(Intent.EXTRA_SUBJECT, title);
                it.putExtra(Intent.EXTRA_TEXT, source);

                // Opens the share chooser and also copies the source to the clipboard, then
                // confirms with a toast.
                Intent chooser = Intent.createChooser(it, title);
                startActivity(chooser);

                // From Honeycomb on the content ClipboardManager is used; older platforms get the
                // legacy text one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText(null, source));
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clip.setText(source);
                }

                QDToast.show(this, getString(R.string.fuzhidaojianqieban), 0, ToastUtil.getToastOffset(this));
            }
        }
    }
}
