/*
 * Shows a paged list of comic books for one square item, whose id and name arrive as Intent extras
 * set by start. onCreate sets up the refresh layout, then the adapter, then the refresh and
 * load-more listeners, and loads page 1. Every later load goes through requestData, which sets
 * page and refreshing and then calls showFooter to send the request. The response callback works
 * on the shared page, refreshing and items fields: a refresh replaces items, a load-more appends
 * to them, and a failed load-more steps page back. A scroll listener pauses image loading while
 * the list moves.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh and load-more listener; showHeader registers it on the
 * refresh layout.
 */
public class DalsaTorSquareItemDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private ComicListAdapter adapter;
    /**
     * Every book loaded so far, in page order. The adapter is handed this same list after each
     * non-empty page, and a refresh clears it before page 1 is added.
     */
    private ArrayList<ComicBookItem> items = new ArrayList<>();
    private int totalCount;
    /**
     * Sent with every request; it stays 0 if the Intent has no squareItemId extra.
     */
    private long squareItemId = 0;
    /**
     * 1-based number of the page last requested. requestData sets it before the request goes out,
     * and the callbacks step it back when a load-more fails, so the next load-more asks for that
     * page again.
     */
    private int page = 1;
    private QDRefreshLayout refreshLayout;
    private String itemName;
    /**
     * Stays true until the first load that allows the full-screen loading view has shown it, so
     * later refreshes never show that view again.
     */
    private boolean firstLoad = true;
    /**
     * Tells whether the request in flight is a refresh. The callbacks read it when the response
     * arrives, to choose between replacing and appending.
     */
    private boolean refreshing = false;

    /**
     * The extra keys used here must match the ones onCreate reads back.
     */
    public static void start(Context context, long squareItemId, String itemName) {
        Intent intent = new Intent(context, DalsaTorSquareItemDetailActivity.class);
        intent.putExtra("squareItemId", squareItemId);
        intent.putExtra("itemName", itemName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_squareitem_detail);
        squareItemId = getIntent().getLongExtra("squareItemId", 0);
        itemName = getIntent().getStringExtra("itemName");
        // Records a page event that carries the square item id as text.
        UedasUidLoader.track("qd_P_comicsquare_column_more", false
                , new IdNamePair(20162018, String.valueOf(squareItemId)));
        // These three setup calls must run in this order. onNoticeClick assigns refreshLayout,
        // which showLoadingMore and showHeader both use, and all three must come before
        // requestData, because its callbacks use the adapter.
        onNoticeClick();
        showLoadingMore();
        showHeader();
        requestData(true, true);
        Map<String, Object> params = new HashMap<>();
        params.put("mSquareItemName", String.valueOf(itemName));
        withParams(this, params);
    }

    private void onNoticeClick() {
        // The layout with id recycleView is the refresh layout around the list; its inner
        // RecyclerView gets the scroll listener.
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        setTitle(itemName);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.audio_square_is_empty), R.drawable.v693_comic_empty, false);
        // scrollListener is set by a field initializer, so it already exists when onCreate reaches
        // this call.
        refreshLayout.getQDRecycleView().addOnScrollListener(scrollListener);
    }

    private void showLoadingMore() {
        adapter = new ComicListAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    private void showHeader() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Pull-to-refresh reloads from page 1. firstLoad is already false at this point, so no
     * full-screen loading view appears.
     */
    @Override
    public void onRefresh() {
        requestData(true, true);
    }

    /**
     * Asks for the next page; a load-more never shows the loading view.
     */
    @Override
    public void onLoadMore() {
        requestData(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * isRefresh chooses between page 1 and the next page. notShowLoadingView true allows the
     * full-screen loading view, but only while firstLoad is still true. When offline, the method
     * shows the network error and returns before page changes, so a later try asks for the same
     * page.
     */
    private void requestData(boolean isRefresh, boolean notShowLoadingView) {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (isRefresh) {
            page = 1;
            // Clears the complete flag that an empty load-more may have set, so paging can run
            // again after the refresh.
            refreshLayout.setLoadMoreComplete(false);
        } else {
            // Example: after page 1, a load-more requests page 2; if that request fails, the
            // callback sets page back to 1.
            page++;
        }

        if (notShowLoadingView) {
            if (firstLoad) {
                refreshLayout.showLoadingView();
                firstLoad = false;
            }
        }
        refreshing = isRefresh;
        showFooter();
    }

    /**
     * Checks the network again, then requests the current page, 20 books at a time, for
     * squareItemId. All handling of the result happens in the listener.
     */
    private void showFooter() {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }

        ComicSquareApi.requestComicBooks(this, squareItemId, page, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jsonObject = response.toJson();
                // A body that isn't JSON is ignored, so page, items and the refresh indicator keep
                // their current state.
                if (jsonObject == null) return;
                // A Result of 0 means success; a missing Result reads as -1 and goes to the error
                // branch.
                if (jsonObject.optInt("Result", -1) == 0) {
                    jsonObject = jsonObject.optJSONObject("Data");
                    if (jsonObject != null) {
                        totalCount = jsonObject.optInt("TotalCount");
                        JSONArray jsonArray = jsonObject.optJSONArray("RecommendList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ComicBookItem> addItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ComicBookItem item = new ComicBookItem(jsonArray.optJSONObject(i));
                                item.StatId = itemName;
                                addItems.add(item);
                            }
                            // On a refresh, the old list is dropped only once a non-empty page has
                            // arrived, so a refresh that fails leaves the earlier books on screen.
                            if (refreshing) {
                                items.clear();
                                refreshLayout.setRefreshing(false);
                            }
                            // The load-more complete state comes from ResultCodes.isOk applied to
                            // the number of books in this page.
                            refreshLayout.setLoadMoreComplete(ResultCodes.isOk(addItems == null ? 0 : addItems.size()));
                            items.addAll(addItems);
                            adapter.setItems(items);
                        } else {
                            refreshLayout.setRefreshing(false);
                            // An empty page shows the empty view on a refresh or when nothing has
                            // been loaded yet. An empty load-more that follows loaded books only
                            // ends loading, and those books stay in the list.
                            if (refreshing || items.isEmpty()) {
                                refreshLayout.setIsEmpty(true);
                            } else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // A failed load-more steps page back so the next load-more retries it; a
                    // refresh leaves page at 1.
                    if (!refreshing) {
                        page--;
                    }
                    // The server's Message, or an empty string when it is absent, is shown only if
                    // no error view is already up; onFailure follows the same rule with the
                    // response's error message.
                    if (!refreshLayout.isErrorViewShowing()) {
                        refreshLayout.setLoadingError(jsonObject.has("Message") ? jsonObject.optString("Message") : "");
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp response) {
                if (!refreshing) {
                    page--;
                }
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Glide image requests are paused while the list is dragged or settling and resumed once it is
     * idle. Any exception from Glide is printed instead of thrown, so scrolling carries on.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    try {
                        Glide.with(DalsaTorSquareItemDetailActivity.this).resumeRequests();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    try {
                        Glide.with(DalsaTorSquareItemDetailActivity.this).pauseRequests();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        Glide.with(DalsaTorSquareItemDetailActivity.this).pauseRequests();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
