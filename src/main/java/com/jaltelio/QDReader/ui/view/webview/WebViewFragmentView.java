/*
 * Hosts a WebView inside a pull-to-refresh layout, beside a scrollable text view that can show the
 * page source in its place. setupWebView must run first. It builds the JS plugin engine from the
 * plugins table, wires the chrome and page clients to that engine, configures the settings and
 * cookies, and loads the first URL with an extra request header. Later calls pass file-chooser
 * results back to the callback the chrome client is holding, switch between web and source view,
 * share the source text, and report visibility to the owning TabBrowserActivity. destroyWebView
 * tears down the engine, the WebView and the update manager.
 */
package com.jaltelio.QDReader.ui.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.webview.CustomWebChromeClient;
import com.jaltelio.QDReader.framework.webview.CustomWebView;
import com.jaltelio.QDReader.framework.webview.WebApiRegistration;
import com.jaltelio.QDReader.framework.webview.JsPluginEngine;
import com.jaltelio.QDReader.framework.webview.JsRuntime;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.QidianPlugin;
import com.jaltelio.QDReader.other.UpdateManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.TabBrowserActivity;
import com.jaltelio.QDReader.webview.api.AppApiPlugin;
import com.jaltelio.QDReader.webview.api.DeviceInfoJsBridge;
import com.jaltelio.QDReader.webview.api.EventApiPlugin;
import com.jaltelio.QDReader.webview.api.GameJsBridge;
import com.jaltelio.QDReader.webview.api.UiApiPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Expects to be inflated inside a TabBrowserActivity, because init casts the context to that type.
 */
public class WebViewFragmentView extends FrameLayout {
    View contentView;
    /**
     * 1 shows the page and 2 shows the source. shareSource acts only in mode 2.
     */
    public int viewMode = 1;
    protected CustomWebView webView;
    private FrameLayout mainContainer;
    public LinearLayout mainView;
    private QDRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private JsPluginEngine pluginEngine;
    private CustomWebChromeClient chromeClient;
    private UpdateManager autoUpdate;
    private TextView sourceText;
    private ScrollView sourceContainer;
    private TabBrowserActivity.VisibleChangeListener visibleChangeListener;


    public WebViewFragmentView(Context context) {
        super(context);
        init(context);
    }

    public WebViewFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs from every constructor. A pull-to-refresh gesture reloads the current page.
     */
    public void init(Context context) {
        activity = (TabBrowserActivity) context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_webview_fragment_content, null);
        addView(contentView);
        sourceText = (TextView) findViewById(R.id.source);
        sourceContainer = (ScrollView) findViewById(R.id.source_container);

        webView = (CustomWebView) findViewById(R.id.webView);
        mainView = (LinearLayout) findViewById(R.id.layoutMainView);
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdrefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);

    }

    /**
     * Must run once before anything that uses chromeClient or pluginEngine.
     * handleFileChooseResult, handleFileChooserResult and bindTextFilter dereference chromeClient
     * and throw NullPointerException before this call.
     */
    public void setupWebView(String url, WebViewCallback callback) {
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        // The engine is built first because both the chrome client and the page client are handed
        // it.
        pluginEngine = new JsPluginEngine(new JsRuntime(webView, activity));
        pluginEngine.registerPlugins(plugins);

        webView.setDownloadListener(downloadListener);
        chromeClient = new CustomWebChromeClient();
        chromeClient.setPluginEngine(pluginEngine);
        chromeClient.setProgressBar(progressBar);

        webView.setWebChromeClient(chromeClient);
        webViewClient = new WebViewCallbackClient(pluginEngine, callback);
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(0);
        webView.requestFocusFromTouch();

        // Any exception from settings, cookies or the first load is logged and swallowed, so the
        // caller gets no error and the page may stay blank.
        try {
            WebSettings ws = webView.getSettings();
            if (ws != null) {
                ws.setJavaScriptEnabled(true);
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                // Appends the app suffix to the WebView's default user agent rather than replacing
                // it.
                ws.setUserAgentString(ws.getUserAgentString() + AppConfig.getInstance().getUserAgentSuffix());
                ws.setDomStorageEnabled(true);
                ws.setDatabaseEnabled(true);
                ws.setAppCacheEnabled(true);
                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
                // The file-URL access setters exist only from API 16, so older devices skip them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ws.setAllowUniversalAccessFromFileURLs(false);
                    ws.setAllowFileAccessFromFileURLs(false);
                }
                QidianPlugin testPlugin = new QidianPlugin(activity);
                // Exposes a QidianPlugin instance to page scripts under the global name
                // "QidianPlugin".
                webView.addJavascriptInterface(testPlugin, "QidianPlugin");
            }
            // Cookies are set up before the first loadUrl.
            registerNetworkWebView();
            loadUrl(url);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }


    public void registerNetworkWebView() {
        CookieHelper.getInstance().setupCookies(webView);
    }

    /**
     * The QDInfo header is added only when the encrypted params are non-empty. Headers passed this
     * way go with this request only, not with later navigations.
     */
    public void loadUrl(String url) {
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        String infoHeader = AppConfig.getInstance().getEncryptedParams();

        if (infoHeader != null && infoHeader.length() > 0) {
            additionalHttpHeaders.put("QDInfo", infoHeader);
        }
        webView.loadUrl(url, additionalHttpHeaders);
        Logger.d("webview loadurl:" + url);
    }

    public void reload() {
        if (webView != null) {
            Logger.d("user may charge QD money by receiver mode,so try to refreshBtn");
            webView.reload();
        }
    }

    /**
     * Reports true whenever the WebView exists and false otherwise; does nothing without a
     * listener.
     */
    public void notifyPageVisible() {
        if (visibleChangeListener != null) {
            if (webView != null) {
                visibleChangeListener.onVisibleChanged(true);
            } else {
                visibleChangeListener.onVisibleChanged(false);
            }
        }
    }

    public void setVisibleChangeEvent(boolean visible) {
        if (visibleChangeListener != null)
            visibleChangeListener.onVisibleChanged(visible);
    }

    /**
     * Skips the call while a load is already running or the refresh layout is hidden, so a second
     * reload is not stacked on the first.
     */
    public void refreshWithLoading() {
        if (refreshLayout == null || webView == null) {
            return;
        }
        if (!refreshLayout.getIsLoading() && refreshLayout.getVisibility() == View.VISIBLE) {
            refreshLayout.setRefreshing(true);
            webView.reload();
        }
    }

    public void setSourceTxt(String text) {
        sourceText.setText(text);
    }

    // 1: 显示网页, 2: 显示源码
    public void setViewMode(int mode) {
        if (viewMode != mode) {
            switch (mode) {
                case 1:
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        sourceContainer.setVisibility(GONE);
                    }
                    break;

                case 2:
                    if (webView != null) {
                        webView.setVisibility(GONE);
                        sourceContainer.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            viewMode = mode;
        }
    }

    /**
     * Acts only for request code 3. A non-OK result, or an OK result with no intent, delivers
     * null, which WebView treats as cancelled. When the intent has both clip data and a data
     * string, the single data-string URI replaces the clip array. The callback is cleared after
     * one use.
     */
    public void handleFileChooserResult(int requestCode, int resultCode,
                                        Intent intent) {
        if (requestCode == 3) {
            if (chromeClient.getFilePathCallback() == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            chromeClient.getFilePathCallback().onReceiveValue(results);
            chromeClient.setFilePathCallback(null);
        }
    }

    public void setAutoUpdateImpl(UpdateManager mManager) {
        autoUpdate = mManager;
    }

    /**
     * Downloads are handed off as an ACTION_VIEW intent for the URL; errors such as no matching
     * activity are logged.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * Prefers the multi-file path callback. Otherwise the single-URI upload callback gets the
     * intent's data URI, or null when cancelled. Note the argument order differs from
     * handleFileChooserResult.
     */
    public void handleFileChooseResult(Intent intent, int resultCode, int requestCode) {
        if (chromeClient.getUploadCallback() == null && chromeClient.getFilePathCallback() == null)
            return;
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        if (chromeClient.getFilePathCallback() != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        } else if (chromeClient.getUploadCallback() != null) {
            chromeClient.getUploadCallback().onReceiveValue(result);
            chromeClient.setUploadCallback(null);
        }
    }

    public JsPluginEngine getPluginEngine() {
        return pluginEngine;
    }

    /**
     * Field initializers run before each constructor calls init, so this table and
     * downloadListener already exist when setupWebView registers and uses them.
     */
    private WebApiRegistration[] plugins = new WebApiRegistration[]{
            new WebApiRegistration(EventApiPlugin.class, "event",
                    "qdsdk.event.* API", "1.0"),
            new WebApiRegistration(UiApiPlugin.class, "ui",
                    "qdsdk.ui.* API", "1.0"),
            new WebApiRegistration(AppApiPlugin.class, "app",
                    "qdsdk.app.* API", "1.0"),
            new WebApiRegistration(DeviceInfoJsBridge.class, "device",
                    "qdsdk.device.* API", "1.0"),
            new WebApiRegistration(GameJsBridge.class, "JSGame",
                    "qdsdk.game.* API", "1.0"),
    };

    /**
     * The progress bar is shown either way. Either connectivity check passing counts as online.
     * When offline, the page and its container are hidden and the refresh layout shows the error
     * message for code -10004.
     */
    public void checkNetworkState() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        if (webView != null) {
            // 有网络时显示网页，否则显示网络异常
            if (NetworkUtil.isNetworkConnected() || NetworkUtil.isNetworkAvailable()) {
                mainContainer.setVisibility(VISIBLE);
                webView.setVisibility(VISIBLE);
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
                }
                webView.setVisibility(View.GONE);
                mainContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Requires setupWebView first, since it goes through chromeClient.
     */
    public void bindTextFilter(TextView textContent, ArrayList<String> list) {
        chromeClient.setTitleViewAndHistory(textContent, list);
    }

    public CustomWebView getWebView() {
        return webView;
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * The plugin engine is destroyed first. The WebView is detached from its parent, and loading
     * is stopped, JS disabled, and history and child views cleared before destroy. All of these
     * share one try, so a failure partway logs and skips the remaining WebView steps. The update
     * manager is still destroyed afterwards.
     */
    public void destroyWebView() {
        if (pluginEngine != null) {
            pluginEngine.destroy();
        }
        if (webView != null) {
            try {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }

        if (autoUpdate != null) {
            autoUpdate.onDestroy();
        }
    }

    /**
     * Needs source mode and non-empty text; a null title becomes an empty subject. The text is
     * shared through a chooser, copied to the clipboard, and a toast confirms the copy. Honeycomb
     * and later use the content clipboard; older devices use the legacy text clipboard.
     */
    public void shareSource(String title) {
        if (viewMode == 2) {
            String content = (String) sourceText.getText();
            if (TextUtils.isEmpty(content))
                return;
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivity(Intent.createChooser(shareIntent, title));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, content));
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(content);
            }
            QDToast.show(activity, activity.getString(R.string.fuzhidaojianqieban), 0, ToastUtil.getToastPosition(activity));
        }
    }

    public void setWebViewVisibleChangeListener(TabBrowserActivity.VisibleChangeListener visibleChangeListener) {
        this.visibleChangeListener = visibleChangeListener;
    }

    /**
     * Assigned in init from the constructor's context.
     */
    TabBrowserActivity activity;
    /**
     * Created in setupWebView with the plugin engine and the caller's callback.
     */
    private WebViewCallbackClient webViewClient = null;
}
