/*
 * Lists paged game tasks fetched as JSON from the game task URL, ten per page. Once the last page
 * is loaded or a load fails, it requests an ad whose action URL fills a web view in a basement
 * under the list. pageIndex, totalCount and taskList are shared by refresh, load more and the
 * error path: refresh resets to page 1, load more advances while fewer items than recordcount are
 * held, and a failed later page rolls the index back. onCreate must build the views and set up the
 * web view before the first load, and onDestroy tears the web view down.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.WallOfferGameTaskItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.webview.CustomWebChromeClient;
import com.jaltelio.QDReader.framework.webview.CustomWebView;
import com.jaltelio.QDReader.framework.webview.BaseWebViewClient;
import com.jaltelio.QDReader.framework.widget.basement.ScrollBasementLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.WallOfferGameAdapter;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallOfferGameActivity extends BaseActivity implements View.OnClickListener {

    private ScrollBasementLayout basementLayout;
    private QDRefreshLayout refreshLayout;
    private WallOfferGameAdapter adapter;
    private CustomWebView webView;
    private BaseWebViewClient webViewClient;
    private CustomWebChromeClient webChromeClient;

    private List<WallOfferGameTaskItem> taskList = new ArrayList<>();
    /**
     * pageIndex is 1-based and names the page being loaded or last loaded. totalCount is the
     * server's recordcount, kept from the last response that had a page object.
     */
    private int pageIndex = 1, totalCount = 0;
    /**
     * Empty until an ad with an action URL arrives; it is also sent with the slide tracking event.
     */
    private String actionUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);

        setContentView(R.layout.walloffer_game_activity_layout);
        setTitle(getString(R.string.taojin_pingdao));

        initViews();
        // Runs after initViews because it uses the adapter, basement and web view that initViews
        // assigns.
        showHeader();
        loadTasks(false);
        trackEvent("qd_P_UserCenter_free1", false);
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK every task whose ibagid equals the returned id is set to stage 3 and the
        // list is redrawn; an id of -1 changes nothing.
        if (resultCode == RESULT_OK) {
            int gameId = data.getIntExtra("id", -1);
            if (gameId != -1) {
                for (WallOfferGameTaskItem item : taskList) {
                    if (item.ibagid == gameId) {
                        item.istage = 3;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initViews() {
        basementLayout = (ScrollBasementLayout) findViewById(R.id.sbLayout);
        basementLayout.setOnSlideDetailsListener(new ScrollBasementLayout.SlideDetailsListener() {
            @Override
            public void onSlide(ScrollBasementLayout.CurrentTargetIndex currentTargetIndex) {
                // Only sliding to the basement is tracked, together with the current actionUrl.
                if (currentTargetIndex == ScrollBasementLayout.CurrentTargetIndex.DOWNSTAIRS) {
                    IdNamePair aid = new IdNamePair(20161022, actionUrl);
                    trackEvent("qd_C_lingbi_up", false, false, new IdNamePair[]{aid});
                }
            }
        });
        webView = (CustomWebView) findViewById(R.id.wvBasement);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recyclerGameList);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; loadTasks clears the old items only once that page
                // succeeds.
                pageIndex = 1;
                loadTasks(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances only while items remain: 10 held of 25 loads page 2, and once all are
                // held the call does nothing.
                if (taskList.size() < totalCount) {
                    pageIndex += 1;
                    loadTasks(true);
                }
            }
        });

        refreshLayout.setErrorDataViewCallBack(new QDOverScrollRefreshLayout.ErrorViewCallBack() {
            @Override
            public void onErrorStateChanged(boolean isNoData) {

            }

            // Retrying from the error view reloads the web view, not the task list.
            @Override
            public void onErrorMessage(String message) {
                webView.reload();
            }
        });
        // Built here, so onNoticeClick later takes its else branch and only sets the list and
        // notifies.
        adapter = new WallOfferGameAdapter(this);
        refreshLayout.setAdapter(adapter);

    }

    private void showHeader(){
        // The basement starts hidden, and only showFooter enables it once an ad action URL is
        // found.
        adapter.setShowBasement(false);
        basementLayout.setBasementEnable(false);
        webChromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        webViewClient = new BaseWebViewClient(null) {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Each SSL error asks the user: continue calls proceed and cancel calls cancel on
                // that handler.
                DialogUtils.showConfirmDialog(WallOfferGameActivity.this, "", getString(R.string.browser_ssl_error), getString(R.string.browser_continue), getString(R.string.browser_cancel), new DialogInterface.OnClickListener() {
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);

            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are handed to the system as a view intent for the URL. A failure such
                // as no app handling it is logged and ignored.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        // The whole settings block sits in one try, so an exception is logged and the remaining
        // settings are skipped.
        try {
            WebSettings s = webView.getSettings();
            if (s != null) {
                s.setJavaScriptEnabled(true);
                s.setJavaScriptCanOpenWindowsAutomatically(true);
                String useragent = s.getUserAgentString();
                // Appends the app suffix to the web view's own user agent rather than replacing
                // it.
                useragent += AppConfig.getInstance().getUserAgentSuffix();
                s.setUserAgentString(useragent);
                s.setDomStorageEnabled(true);
                s.setDatabaseEnabled(true);
                s.setAppCacheEnabled(true);
                s.setUseWideViewPort(true);
                s.setLoadWithOverviewMode(true);
                // The file URL access methods exist from API 16 on, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    s.setAllowUniversalAccessFromFileURLs(false);
                    s.setAllowFileAccessFromFileURLs(false);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void showFooter(){
        // Without a network no ad request is made. Failures are ignored, and the basement stays
        // hidden.
        if (NetworkUtil.isNetworkAvailable()) {
            AdApi.getAdByPositions(this, "lingbi", new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp resp) {
                    JSONObject jsonObject = resp.toJson();
                    // Result 0 means success. Only the first ad in the lingbi array is used, and a
                    // missing Data object or array ends the call quietly.
                    if (jsonObject != null && jsonObject.optInt("Result") == 0) {
                        // The batch answer keeps each position's ads under its name in "Data".
                        JSONObject data = jsonObject.optJSONObject("Data");
                        JSONArray adArr = data == null ? null : data.optJSONArray("lingbi");
                        JSONObject adObj = adArr == null ? null : adArr.optJSONObject(0);
                        if (adObj != null) {
                            QDADItem qdadItem = new QDADItem(adObj, 3);
                            actionUrl = qdadItem.ActionUrl;
                            // An empty action URL leaves the basement off; otherwise the basement
                            // is enabled, the view is tracked and the URL is loaded.
                            if (!TextUtils.isEmpty(actionUrl)) {
                                adapter.setShowBasement(true);
                                basementLayout.setBasementEnable(true);
                                UedasUidLoader.track("qd_D106", false, new IdNamePair(20161022, actionUrl));
                                loadUrlWithInfo(webView, actionUrl);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp) {

                }
            });
        }
    }

    private void loadUrlWithInfo(WebView view, String url){
        // The QDInfo header is sent only when the config holds a non-empty value.
        Map<String, String> additionalHttpHeaders = new HashMap<>();
        String qdInfo = AppConfig.getInstance().getQDInfo();
        if (qdInfo != null && qdInfo.length() > 0) {
            additionalHttpHeaders.put("QDInfo", qdInfo);
        }
        view.loadUrl(url, additionalHttpHeaders);
    }

    private void loadTasks(boolean isLoadMore){
        // Load more keeps the current list visible, while refresh and the first load show the
        // loading view.
        if (!isLoadMore) {
            refreshLayout.showLoadingView();
        }
        // The page size is 10, and the request is tagged with this activity's toString.
        String url = String.valueOf(Urls.getGameTaskListUrl(pageIndex, 10, 515));
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        httpClient.enqueueGet(this.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                JSONObject jsonObject = resp.toJson();
                if (jsonObject == null) {
                    showLoadError(resp.getErrorMessage());
                } else {
                    // ReturnCode 1 means success; a missing code reads as -1 and goes to the error
                    // branch with ReturnMessage.
                    int returnCode = jsonObject.optInt("ReturnCode", -1);
                    if (returnCode == 1) {
                        JSONObject data = jsonObject.optJSONObject("ReturnData");
                        JSONArray list = data.optJSONArray("data");
                        // A success without a data array changes nothing beyond stopping the
                        // spinner.
                        if (list != null) {
                            if (data.has("page")) {
                                totalCount = data.optJSONObject("page").optInt("recordcount");
                            }
                            // Page 1 replaces the list; later pages append to it.
                            if (pageIndex == 1 && taskList.size() > 0) {
                                taskList.clear();
                            }
                            int size = list.length();
                            for (int i = 0; i < size; i++) {
                                taskList.add(new WallOfferGameTaskItem(list.optJSONObject(i)));
                            }
                            // With recordcount 25, after page 2 there are 20 items, so more may
                            // load. After page 3 there are 25, so the ad is requested and
                            // load-more is marked complete. If the first response has no page
                            // object, totalCount stays 0 and the first page counts as the last.
                            if (totalCount > taskList.size()) {
                                refreshLayout.setLoadMoreComplete(false);
                            } else {
                                showFooter();
                                refreshLayout.setLoadMoreComplete(true);
                            }
                            onNoticeClick();
                        }
                    } else {
                        String message = jsonObject.optString("ReturnMessage", "");
                        showLoadError(message);
                    }
                }

            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // Failures also request the ad, so the basement can show even with no tasks.
                showLoadError(resp.getErrorMessage());
                showFooter();
            }
        });
    }

    /**
     * Creates and attaches the adapter only if none exists; otherwise it sets the shared list
     * again and redraws.
     */
    protected void onNoticeClick() {
        if (adapter == null) {
            adapter = new WallOfferGameAdapter(this);
            adapter.setItems(taskList);
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.setItems(taskList);
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoadError(String message) {
        // A failed later page rolls pageIndex back so the next load more asks for it again: if
        // page 3 fails, the index returns to 2 and the next load more requests 3.
        if (pageIndex > 1) {
            pageIndex--;
            refreshLayout.setLoadMoreComplete(false);
        }
        // With items already shown, the message is both toasted and set as the loading error. With
        // none shown, a missing network shows the -10004 message instead.
        if (taskList.size() > 0) {
            QDToast.show(this, message, Toast.LENGTH_LONG);
            refreshLayout.setLoadingError(message);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            } else {
                refreshLayout.setLoadingError(message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnBack is handled, by finishing; other ids do nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the web view, then drops the reference so it is torn down only once.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
