/*
 * Shows a paged list of recommended book lists for one label group inside a refresh layout, with
 * ads mixed in. A refresh or loadData first asks ADUtil for ads, wraps any it gets in a
 * QDRecomActionItem, then requests page 1 of books for the label's group id; a pull-up increments
 * pageIndex and appends the next page. Each successful response replaces or extends bookList and
 * calls updateView, which hands the list, the ad flag and the action item to the adapter.
 * pageIndex, bookList and firstLoad are shared by these callbacks, and the label and Gson from the
 * second constructor must be set before any request runs.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter;
import com.jaltelio.QDReader.ui.widget.ad.ADUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QDRecomBookListSquareView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener {
    private QDRefreshLayout refreshLayout;
    private com.google.gson.Gson gson;
    private QDRecomActionItem actionItem;
    /**
     * Null until the first successful page; a page-1 load replaces it and later pages append to
     * it, and updateView hands it to the adapter.
     */
    private List<QDRecomBookListItem> bookList;
    private RecomBookListAdapter adapter;
    private List<QDADItem> adItems = new ArrayList<QDADItem>();
    /**
     * True only when prepareAds counted two or more ads for the current action item.
     */
    private boolean showAds = false;
    /**
     * 1-based page number sent with each request; load-more raises it before the call and
     * onFailure lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Cleared by the first page-1 request, so the full-screen loading view appears once and later
     * refreshes keep the list visible.
     */
    private boolean firstLoad = true;
    private LabelItem labelItem;

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        refreshLayout = new QDRefreshLayout(getContext());
        refreshLayout.setEmptyViewInfo(getContext().getString(R.string.search_no_data_txt2), R.drawable.v7_ic_empty_book_or_booklist, true);
        // A pull-down goes to onRefresh, which restarts ad and book loading from page 1.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        refreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout);
    }

    /**
     * Ads are prepared first so the flag given to setHasAds matches the current action item; the
     * adapter is built once and later calls only rebind data and notify.
     */
    private void updateView() {
        prepareAds();
        if (adapter == null) {
            adapter = new RecomBookListAdapter(getContext());
            refreshLayout.setAdapter(adapter);
        }
        if (labelItem != null) {
            adapter.setGroupName(labelItem.getGroupName());
        }
        adapter.setHeaderType(0);
        adapter.setItems(bookList);
        adapter.setAction(actionItem);
        adapter.setHasAds(showAds);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds adItems from the action item's ads on each call and sets showAds; when no action
     * item exists yet, adItems and showAds keep their previous values.
     */
    public void prepareAds() {
        if (actionItem != null) {
            if (adItems != null) {
                adItems.clear();
            }
            if (adItems != null) {
                adItems.addAll(actionItem.mAds);
                // an odd number of ads drops its last one
                if (adItems.size() == 1 || (adItems.size() != 0 && adItems.size() % 2 == 1)) {
                    actionItem.mAds.remove(adItems.get(adItems.size() - 1));
                }

                // Example: three ads copied leave adItems at size 3, so showAds becomes true; a
                // single ad leaves size 1, so showAds is false.
                if (adItems.size() < 2) {
                    showAds = false;
                } else {
                    showAds = true;
                }
            }
        }
    }

    /**
     * Constructor for inflation from XML; it leaves gson and labelItem unset.
     */
    public QDRecomBookListSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Stores the Gson used to parse responses and the label whose group id selects which book
     * lists are requested.
     */
    public QDRecomBookListSquareView(Context context, LabelItem labelItem, com.google.gson.Gson gson) {
        super(context);
        this.gson = gson;
        this.labelItem = labelItem;
        initView();
    }

    /**
     * The page number advances before the request, and onFailure steps it back so the next pull-up
     * retries the same page.
     */
    private void loadNextPage() {
        pageIndex++;
        requestBookList(false);
    }

    /**
     * Sets the count on every loaded item with the given cell id: 504 updates the collect count,
     * 505 the book count, and any other value changes nothing but still redraws.
     */
    public void updateItemCount(long cellId, int userActionValue, int count) {
        if (bookList == null || bookList.isEmpty()) {
            return;
        }
        for (QDRecomBookListItem item : bookList) {
            if (item != null && item.getBookCellId() == cellId) {
                if (userActionValue == 504) {
                    item.setCollectCount(count);
                } else if (userActionValue == 505) {
                    item.setBookCount(count);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Books are requested only from inside the ad callback, so the list request waits until the ad
     * load reports either items or nothing.
     */
    public void loadData() {
        scrollToTop();
        pageIndex = 1;
        if (firstLoad) {
            refreshLayout.showLoadingView();
        }
        ADUtil.loadAds(getContext(), QDRecomActionItem.ADS_POSITIONS, new ADUtil.ADCallback() {
            @Override
            public void onLoaded(ArrayList<QDADItem> items) {
                // A fresh action item replaces the old one so prepareAds sees only this round's
                // ads.
                actionItem = new QDRecomActionItem(items);
                requestBookList(true);
            }

            @Override
            public void onEmpty() {
                // With no ads, actionItem keeps whatever an earlier load set, which is null on the
                // first load.
                requestBookList(true);
            }
        });
    }

    public void scrollToTop() {
        if (refreshLayout != null) {
            refreshLayout.getQDRecycleView().scrollToPosition(0);
        }
    }

    /**
     * showLoading true reloads page 1 and replaces bookList; false appends the page at pageIndex.
     * Each request asks for 20 items of the label's group.
     */
    public void requestBookList(final boolean showLoading) {
        if (showLoading) {
            pageIndex = 1;
            if (firstLoad) {
                refreshLayout.showLoadingView();
                firstLoad = false;
            }
        }
        BookActionApi.searchRelatedBooks(getContext(), 20, pageIndex, labelItem.getGroupId(), -1L, "", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message, int code) {
                refreshLayout.setRefreshing(false);
                Type type = new com.google.gson.reflect.TypeToken<ServerResponse<List<QDRecomBookListItem>>>() {
                }.getType();
                // Responses are parsed with gson into ServerResponse; a non-zero code is routed to
                // onFailure with a null error, which stops the refresh spinner.
                ServerResponse<List<QDRecomBookListItem>> data = (ServerResponse) gson.fromJson(response.toString(), type);
                List<QDRecomBookListItem> array = data.data;
                if (data.code == 0) {
                    // Append branch for a load-more request.
                    if (!showLoading) {
                        if (array != null && array.size() > 0) {
                            // Appending starts a new list when the first page had none.
                            if (bookList == null) {
                                bookList = new ArrayList<QDRecomBookListItem>();
                            }
                            bookList.addAll(array);
                        }
                        // ResultCodes.isOk is given the page size, with 0 used for an empty or
                        // missing page, and its result goes to setLoadMoreComplete.
                        refreshLayout.setLoadMoreComplete(ResultCodes.isOk(array == null ? 0 : array.size()));
                    } else {
                        refreshLayout.setLoadMoreComplete(false);
                        if (bookList != null && bookList.size() > 0) {
                            bookList.clear();
                        }
                        // bookList becomes the response's own list object, which may be null; a
                        // later append then allocates a new list.
                        bookList = array;
                    }
                    updateView();
                } else {
                    refreshLayout.setLoadMoreComplete(false);
                    onFailure(null, message);
                }
            }

            @Override
            public void onFailure(QDHttpResp error, String message) {
                refreshLayout.setRefreshing(false);
                // Only a load-more failure rolls the page back; a page-1 failure leaves pageIndex
                // at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
                // The error message is shown only for an HTTP error; a non-zero result code
                // arrives here with a null error and shows no message.
                if (error != null) {
                    refreshLayout.setLoadingError(error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData();
    }
}
