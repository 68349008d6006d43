/*
 * Loads the URL extra into a WebView, showing the progress view while each page loads and putting
 * the page title into the header when it finishes. Both the header back button and the system back
 * key go through onBackPressed, which steps back through web history before closing the screen.
 */
package com.ixlefen.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "Url" extra: the pay agreement or a banner's link.
 */
public class YWPayBrowserActivity extends Activity {

    private WebView webView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.yw_pay_browser_layout);
        webView = (WebView) findViewById(ResourceIds.Id.webView);
        progress = findViewById(ResourceIds.Id.progress);
        // May be null when the layout has no title view; onPageFinished checks before writing to
        // it.
        final TextView title = (TextView) findViewById(ResourceIds.Id.title);
        findViewById(ResourceIds.Id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                if (title != null && view.getTitle() != null) {
                    title.setText(view.getTitle());
                }
                super.onPageFinished(view, url);
            }
        });
        String url = getIntent().getStringExtra("Url");
        // Without the extra the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
