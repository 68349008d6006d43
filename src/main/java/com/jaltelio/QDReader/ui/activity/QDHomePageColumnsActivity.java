/*
 * Shows a paged list of columns for the user whose id arrives in the launching Intent, following
 * the same refresh and load-more pattern as the chapter review list. onCreate sets up the views
 * and listeners and loads page 1. Refresh resets pageIndex and replaces columnList, while
 * load-more advances pageIndex and appends. Each failed page steps pageIndex back and reopens
 * load-more. The page's own size, passed through ResultCodes.isOk, decides whether load-more is
 * complete, and every exit through finish reports RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.AuthorHomeApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.homepage.ColumnListBean;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QDHomePageColumnsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private Gson gson;
    /**
     * Holds every column loaded since the last refresh and is passed to the adapter after each
     * parsed page.
     */
    private List<ColumnListBean> columnList = new ArrayList();
    private int totalCount;
    private int expectedCount = 0;
    /**
     * 1-based page sent to loadRecommendList; onRefresh resets it, onLoadMore advances it, and
     * failures in the callback move it back.
     */
    private int pageIndex = 1;
    private QDRefreshLayout refreshLayout;
    private SpecialColumnAdapter adapter;
    /**
     * Limits the full-screen loading view to the first refresh.
     */
    private boolean firstLoad = true;
    private long userId;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.v7_homepage_author_books_activity);
        userId = getIntent().getLongExtra("UserId", -1);
        expectedCount = getIntent().getIntExtra("Count", 0);
        userName = getIntent().getStringExtra("UserName");

        initViews();
        bindListeners();
        loadColumns(this, true);

        withParams(this, new HashMap());
    }

    private void loadColumns(Context ctx, final boolean isRefresh) {
        if (gson == null) {
            gson = new Gson();
        }

        // Later refreshes rely on the layout's own pull indicator instead of the loading view.
        if (isRefresh && firstLoad) {
            refreshLayout.showLoadingView();
            firstLoad = false;
        }

        AuthorHomeApi.loadRecommendList(ctx, userId, pageIndex, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String data, int id) {
                // The spinner stops on any success callback, including the error paths below.
                refreshLayout.setRefreshing(false);
                if (result == null) {
                    refreshLayout.setIsEmpty(true);
                    refreshLayout.setLoadingError(data);
                    return;
                }

                // Only Result 0 with a Data field is treated as a page; otherwise the else branch
                // rolls back the page and shows the error.
                if (result.optInt("Result") == 0 && result.has("Data")) {
                    JSONObject obj = result.optJSONObject("Data");

                    if (obj == null) {
                        refreshLayout.setIsEmpty(true);
                        refreshLayout.setLoadingError(data);
                        return;
                    }

                    // Stored on each page, but in the code shown it is never read for paging.
                    totalCount = obj.optInt("Count");
                    obj.optString("Tips");

                    String list = obj.optString("ColumnList");

                    // A blank list shows the empty state and error, but unlike the else branch
                    // below it leaves pageIndex unchanged.
                    if (FormatUtils.isBlank(list)) {
                        refreshLayout.setIsEmpty(true);
                        refreshLayout.setLoadingError(data);
                    } else {
                        Type type = new TypeToken<ArrayList<ColumnListBean>>() {
                        }.getType();
                        List<ColumnListBean> beanList = gson.fromJson(list, type);

                        // On refresh the list is emptied and the adapter told at once, before new
                        // items are added.
                        if (isRefresh) {
                            columnList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // An empty page during load-more keeps the current items and does not show
                        // the empty state.
                        if (beanList == null || beanList.isEmpty()) {
                            if (isRefresh) {
                                refreshLayout.setIsEmpty(true);
                            }
                        } else {
                            columnList.addAll(beanList);
                        }
                        // Passes the size of this page, or 0 when parsing gave null, to
                        // ResultCodes.isOk, and that result marks whether load-more is complete.
                        refreshLayout.setLoadMoreComplete(ResultCodes.isOk(beanList == null ? 0 : beanList.size()));
                        adapter.setColumns(columnList);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // Steps back the page that onLoadMore advanced and reopens load-more so the
                    // same page can be requested again; page 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                        refreshLayout.setLoadMoreComplete(false);
                    }
                    refreshLayout.setLoadingError(data);
                }
            }

            @Override
            public void onFailure(QDHttpResp error, String data) {
                refreshLayout.setRefreshing(false);
                // Same rollback as for a non-zero Result, done before the body check so it applies
                // to every failure.
                if (pageIndex > 1) {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
                // With no response body, only the error text is shown and the list is kept.
                if (error == null || error.toJson() == null) {
                    refreshLayout.setLoadingError(data);
                    return;
                }

                // A failure with a response body clears the list on refresh; otherwise, only the
                // error text is shown.
                if (isRefresh) {
                    adapter.setColumns((List<ColumnListBean>) null);
                    refreshLayout.setIsEmpty(true);
                }
                refreshLayout.setLoadingError(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        if (isRefreshing()) {
            setTitle(getResources().getString(AppConfig.getInstance().getUserTokenId() == userId ? R.string.author_my_colums : R.string.author_ta_colums));
        } else {
            setTitle(getResources().getString(R.string.author_ta_colums));
        }
        // Subtitle uses the Intent count, not the number of columns loaded.
        setSubTitle(String.format(getResources().getString(R.string.xx_pian), expectedCount));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setIsEmpty(false);
        adapter = new SpecialColumnAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback clear columnList before it adds the new page.
        pageIndex = 1;
        loadColumns(this, true);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request and stepped back on failure.
        pageIndex++;
        // Reopens load-more before the request; the callback resets it from the new page's size.
        refreshLayout.setLoadMoreComplete(false);
        loadColumns(this, false);
    }

    @Override
    public void finish() {
        // Any caller that started this activity for a result receives RESULT_OK however the screen
        // is left.
        setResult(RESULT_OK);
        super.finish();
    }
}
