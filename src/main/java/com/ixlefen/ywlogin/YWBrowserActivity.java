/*
 * Shows a web page in a WebView and watches its navigation to collect login values from URLs and
 * cookies, then hands them back to the caller as an activity result. onCreate reads the page
 * address from the "Url" extra, builds a referer header and calls initWebView, which installs the
 * clients, starts the load and clears session cookies. Each page start copies a ticket query
 * parameter into ticket. When LoginApi.getTicket() is 1, the activity finishes there once ticket,
 * ywKey and ywGuid are all set. Each page finish reads cookies into ywKey and ywGuid and stores
 * the alk/alkts pair through LoginApi.saveValue. When getTicket() is 0, it finishes there once
 * both keys are set.
 */
package com.ixlefen.ywlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixlefen.ywlogin.login.LoginApi;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YWBrowserActivity extends Activity {

    private WebView webView;
    private String url;
    /**
     * Stays empty until a URL with a ticket query parameter is seen. extractTicket stops replacing
     * it once it holds more than one character.
     */
    private String ticket = "";
    /**
     * Set from cookies only in onPageFinished but also read in onPageStarted. In ticket mode the
     * keys therefore come from a page that finished before the ticket URL started.
     */
    private String ywKey = "";
    private String ywGuid = "";

    private View backButton;
    private TextView titleView;

    private ProgressBar progressBar;

    /**
     * Extra request headers for the first loadUrl only; later navigations inside the WebView are
     * sent without them.
     */
    private Map<String, String> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes
        // before setContentView; calling it afterwards throws AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setTheme(AppResources.StyleIds.custorm_activity);

        setContentView(AppResources.LayoutIds.ywlogin_activity_browser);

        webView = (WebView) findViewById(AppResources.ViewIds.mWebViewLayout);
        backButton = findViewById(AppResources.ViewIds.btnBack);
        titleView = (TextView) findViewById(AppResources.ViewIds.mTitle);

        progressBar = (ProgressBar) findViewById(AppResources.ViewIds.browser_progress);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        url = getIntent().getStringExtra("Url");

        // These two checks leave headers as an empty map whatever state the field was in, before
        // the referer is added.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        if (headers.size() > 0) {
            headers.clear();
        }

        // URLEncoder percent-encodes the address, so ':' becomes %3A and '/' becomes %2F in the
        // referer value. If encoding fails, the exception is only logged and the map stays empty.
        try {
            headers.put("referer",
                    java.net.URLEncoder.encode("http://referer.example",
                            "utf-8"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        initWebView();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     android.webkit.JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, android.webkit.JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
                    String shortTitle = title;
                    // A title longer than 15 characters is cut, so a 20-character title shows only
                    // its first 15. A null title leaves the old text in place.
                    if (title.length() > 15) {
                        shortTitle = title.substring(0, 15);
                    }

                    titleView.setText(shortTitle);
                }
                super.onReceivedTitle(view, title);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                // The load waits until the user chooses: continue calls proceed, and cancel calls
                // cancel. The message starts generic and is replaced for the four listed primary
                // errors; any other code keeps the generic text.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }

                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                builder.create().show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);

                // getCookie returns every cookie visible to the finished URL as one string, which
                // parseCookies splits. A null result gives an empty map.
                String cookie = CookieManager.getInstance().getCookie(url);
                Map<String, String> cookieMap = CookieUtils
                        .parseCookies(cookie);

                if (cookieMap != null) {
                    // map.get returns null for a missing cookie, so these fields can become null.
                    // The TextUtils.isEmpty checks below treat null as empty.
                    ywKey = cookieMap.get("ywkey");
                    ywGuid = cookieMap.get("ywguid");
                }

                String sessionKey = "";
                Long expiredTime = 0L;
                // The alk value goes into sessionKey and the alkts value into expiredTime. A
                // non-numeric alkts makes Long.valueOf throw NumberFormatException, and nothing in
                // this method catches it.
                Iterator<String> iterator = cookieMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("alk".equals(key)) {
                        sessionKey = cookieMap.get(key);
                    }

                    if ("alkts".equals(key)) {
                        String value = cookieMap.get(key);
                        if (null == value) {
                            expiredTime = 0L;
                        } else {
                            expiredTime = Long.valueOf(value);
                        }
                    }
                }

                if (!TextUtils.isEmpty(sessionKey)) {
                    try {
                        // Decodes percent escapes in the alk value, so %3D becomes '='. If
                        // decoding fails, the error is logged and the raw value is kept.
                        sessionKey = URLDecoder.decode(sessionKey, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // The two values are saved only as a pair. A key without a positive alkts, or a
                // timestamp without a key, stores nothing.
                if (!TextUtils.isEmpty(sessionKey) && expiredTime > 0L) {
                    LoginApi.getInstance().saveValue("YWLogin_AutoLoginSessionKey", sessionKey);
                    LoginApi.getInstance().saveValue("YWLogin_AutoLoginExpiredTime", expiredTime);
                }

                // When getTicket() is 0 no ticket is needed: the first finished page that has both
                // cookies ends the activity with ywKey and ywGuid as the result.
                if (LoginApi.getInstance().getTicket() == 0) {
                    if (!TextUtils.isEmpty(ywKey) && !TextUtils.isEmpty(ywGuid)) {
                        Intent intent = new Intent();
                        intent.putExtra("ywKey", ywKey);
                        intent.putExtra("ywGuid", ywGuid);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // Runs before the mode check, so a ticket in the URL that is starting now can
                // complete the result on the same call.
                extractTicket(url);

                // When getTicket() is 1, all three values must be present before the activity
                // finishes with them as the result.
                if (LoginApi.getInstance().getTicket() == 1) {
                    if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(ywKey) &&
                            !TextUtils.isEmpty(ywGuid)) {
                        Intent intent = new Intent();
                        intent.putExtra("ywKey", ywKey);
                        intent.putExtra("ywGuid", ywGuid);
                        intent.putExtra("ticket", ticket);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();

        try {
            WebSettings setting = webView.getSettings();
            if (setting != null) {
                // JavaScript, DOM storage, the database and the app cache are switched on before
                // the load. loadUrl sits inside the same null check, so a null settings object
                // also skips loading the page.
                setting.setJavaScriptEnabled(true);
                setting.setJavaScriptCanOpenWindowsAutomatically(true);
                setting.setDomStorageEnabled(true);
                setting.setDatabaseEnabled(true);
                setting.setAppCacheEnabled(true);
                setting.setUseWideViewPort(true);

                setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                setting.setLoadWithOverviewMode(true);

                webView.loadUrl(url, headers);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // loadUrl only starts the load and returns, so this clearing runs while the first page is
        // still loading. onDestroy clears again.
        clearCookies(this);
        removeJsInterfaces(webView);
    }

    private void removeJsInterfaces(WebView mWebView) {
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    //capture back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // Back steps through WebView history first. Only when there is no history does it set
        // RESULT_CANCELED and close. Returning true consumes the key, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    protected void onDestroy() {
        // Clears session cookies again so they do not outlive the activity. destroy is guarded
        // because webView is null if onCreate never reached findViewById.
        clearCookies(this);

        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * removeSessionCookie drops cookies that have no expiry, and persistent cookies stay. Before
     * API 21 the change is pushed with CookieSyncManager.sync, which needs createInstance first;
     * from API 21 it is pushed with flush. Any exception is only logged.
     */
    public static void clearCookies(Context context) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                cookieManager.flush();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void extractTicket(String url) {
        try {
            // indexOf > 0 skips a URL that begins with "ticket". Once ticket holds more than one
            // character, no later URL replaces it. For a URL whose query is ticket=ab, the field
            // becomes "ab". If "ticket" appears only in the path, getQueryParameter returns null.
            // On a non-hierarchical URI it throws instead, and the catch logs that.
            if (!TextUtils.isEmpty(url) && url.contains("ticket")
                    && url.indexOf("ticket") > 0 &&
                    (TextUtils.isEmpty(ticket) || ticket.length() <= 1)) {
                Uri uri = Uri.parse(url);
                ticket = uri.getQueryParameter("ticket");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
