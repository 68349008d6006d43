/*
 * A discovery list with pull-to-refresh and load-more, fed by SiteListApi in pages of 20. A
 * refresh sets pageIndex to 1 before loading, while load-more asks for the current pageIndex. On
 * success, page 1 replaces the list with the parsed entries, review items may be added after the
 * hot item, and pageIndex moves forward. On later pages the parsed entries can only update
 * hotItem; just their reviews are added. initViews creates the adapter once and pushes the items
 * to it. On first creation it also attaches an exposure listener that reports the children of each
 * exposed item. Load outcomes and times go to ChannelCodes.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.api.SiteListApi;
import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.adapter.DiscoveryAdapter;
import com.jaltelio.QDReader.ui.fragment.FindFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现列表
 */
public class FindView extends QDRefreshLayout {
    private DiscoveryAdapter adapter;
    /**
     * The last ShowType 6 entry parsed. It is kept out of the main entries and added as a header
     * before the reviews on page 1.
     */
    private DiscoveryItem hotItem;
    private ArrayList<DiscoveryItem> items = new ArrayList<>();

    private Context context;
    private FindFragment fragment;
    /**
     * The next page to request. At 1, the next successful load replaces the list.
     */
    private int pageIndex = 1;

    public FindView(Context context, FindFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        // Load-more starts enabled and not complete, until a page comes back with no reviews.
        setLoadMoreEnable(true);
        setLoadMoreComplete(false);
        setIsEmpty(false);
        setOnRefreshListener(refreshListener);
        setOnLoadMoreListener(loadMoreListener);
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull restarts paging, so the reply to this request replaces the list.
            pageIndex = 1;
            loadData(false, true);
        }
    };

    QDOverScrollRefreshLayout.LoadMoreListener loadMoreListener = new QDOverScrollRefreshLayout.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData(false, false);
        }
    };

    /**
     * Shows the loading view before the first load.
     */
    public void prepare() {
        showLoadingView();
    }

    public void loadData(boolean isHttpRequest, boolean isEntries) {
        // Start time used to report how long the request took, in milliseconds, to ChannelCodes.
        final long startTime = System.currentTimeMillis();
        SiteListApi.loadBySiteType(context, pageIndex, 20, isHttpRequest, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    JSONObject response = resp.toJson();
                    if (response != null) {
                        int result = response.optInt("Result");
                        String message = response.optString("Message");
                        // Result 0 means success. Any other code shows Message as a toast and an
                        // error, and pageIndex stays unchanged, so the same page is requested again.
                        if (result == 0) {
                            JSONObject data = response.optJSONObject("Data");
                            ArrayList<DiscoveryItem> items = parseItems(data);
                            ArrayList<DiscoveryItem> reviews = parseBookReviews(data);
                            // Page 1 reopens load-more and replaces the list with this page's
                            // filtered entries.
                            if (pageIndex == 1) {
                                setLoadMoreComplete(false);
                                FindView.this.items.clear();
                                FindView.this.items.addAll(items);
                            }
                            // Reviews are added only once a hot item has been seen. On page 1 the
                            // hot item goes first, as their header.
                            if (hotItem != null && reviews.size() > 0) {//书评
                                if (pageIndex == 1) {
                                    FindView.this.items.add(hotItem);
                                }
                                // The batch is skipped only if every review is already in the
                                // list, compared by DiscoveryItem equality. If even one is new,
                                // the whole batch is added, including any duplicates.
                                if (!FindView.this.items.containsAll(reviews)) {
                                    FindView.this.items.addAll(reviews);
                                }
                            }
                            // A page with no reviews marks load-more as complete, which stops
                            // further load-more requests.
                            setLoadMoreComplete(reviews.size() == 0);
                            initViews();
                            // The data is still shown, but with no network the toast shows the
                            // message ErrorCode gives for -10004. The toast appears only when the
                            // context is MainGroupActivity.
                            if (!NetworkUtil.isNetworkConnected() && !NetworkUtil.isNetworkAvailable()) {
                                if (context instanceof MainGroupActivity) {
                                    QDToast.show(context, ErrorCode.getResultMessage(-10004), false, ToastUtil.getActivityTag((MainGroupActivity) context));
                                }
                            }
                            // true with an empty detail records a successful load and its elapsed
                            // time.
                            ChannelCodes.reportFailure(true, System.currentTimeMillis() - startTime, -1, "", "DEV_FindShow");
                            // pageIndex moves forward only here, on result 0, so error paths
                            // request the same page again.
                            pageIndex++;
                        } else {
                            if (!FormatUtils.isBlank(message) && context instanceof MainGroupActivity)
                                QDToast.show(context, message, false, ToastUtil.getActivityTag((MainGroupActivity) context));
                            setRefreshing(false);
                            setLoadingError(message);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                    // Any exception while handling the reply is reported as a failure with the
                    // exception's class name. pageIndex is left unchanged.
                    ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, e.getClass().getName(), "DEV_FindShow");
                    setRefreshing(false);
                    setLoadingError(e.getMessage());
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                setLoadingError(error.getErrorMessage());
                // A transport failure reports the HTTP code as the failure detail.
                ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, String.valueOf(error.getCode()), "DEV_FindShow");
            }
        });
    }

    /**
     * Filters by ShowType. Type 6 becomes hotItem and is not listed. Types 2, 3 and 4 need at
     * least 2 children, type 5 needs at least 1, and any other type is always kept. For example, a
     * type 3 entry with one child is dropped. A null data object or null Items array gives an
     * empty list.
     */
    private ArrayList<DiscoveryItem> parseItems(JSONObject data) {
        ArrayList<DiscoveryItem> items = new ArrayList<>();
        if (data != null) {
            try {
                JSONArray itemsJSONArray = data.optJSONArray("Items");
                if (itemsJSONArray != null && itemsJSONArray.length() > 0) {
                    for (int i = 0; i < itemsJSONArray.length(); i++) {
                        JSONObject itemsJSONObject = itemsJSONArray.optJSONObject(i);
                        if (itemsJSONObject != null) {
                            DiscoveryItem discoveryItem = new DiscoveryItem(itemsJSONObject, -1);
                            if (discoveryItem.ShowType == 6) {
                                hotItem = discoveryItem;
                            } else if (discoveryItem.ShowType == 3
                                    || discoveryItem.ShowType == 2
                                    || discoveryItem.ShowType == 4) {
                                if (discoveryItem.Childs != null) {
                                    if (discoveryItem.Childs.size() >= 2) {
                                        items.add(discoveryItem);
                                    }
                                }
                            } else if (discoveryItem.ShowType == 5) {
                                if (discoveryItem.Childs != null) {
                                    if (discoveryItem.Childs.size() >= 1) {
                                        items.add(discoveryItem);
                                    }
                                }
                            } else {
                                items.add(discoveryItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the loop, but the entries parsed before it are still returned.
                Logger.exception(e);
            }
        }
        return items;
    }

    private ArrayList<DiscoveryItem> parseBookReviews(JSONObject data) {
        ArrayList discoveryItems = new ArrayList<>();
        // Each ReviewList entry becomes an item built with a second argument of 99. A missing
        // BookReviews object or ReviewList gives an empty list.
        JSONObject bookReviewsObject = data.optJSONObject("BookReviews");
        if (bookReviewsObject != null) {
            JSONArray reviewListArray = bookReviewsObject.optJSONArray("ReviewList");
            if (reviewListArray != null) {
                for (int i = 0; i < reviewListArray.length(); i++) {
                    JSONObject review = reviewListArray.optJSONObject(i);
                    DiscoveryItem discoveryItem = new DiscoveryItem(review, 99);
                    discoveryItems.add(discoveryItem);
                }
            }
        }
        return discoveryItems;
    }


    private void initViews() {
        // This is captured before the adapter is created, so the exposure listener is attached
        // only once.
        boolean firstInit = adapter == null;
        setRefreshing(false);
        if (adapter == null) {
            adapter = new DiscoveryAdapter(context);
            setAdapter(adapter);
        }
        // The adapter receives the field list itself, so later changes to items appear after the
        // next notify.
        adapter.setDiscoveryItems(items);
        adapter.notifyDataSetChanged();

        // For each exposed item that has children, the children are copied into a new list and
        // passed to withList under the fragment's class name plus "_AD". This happens only when
        // the context is a BaseActivity.
        if (firstInit) getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> itemSet) {
                if (context instanceof BaseActivity) {
                    // The exposed objects are cast to DiscoveryItem, which assumes the adapter
                    // exposes only those.
                    for (DiscoveryItem item : (ArrayList<DiscoveryItem>) (ArrayList) itemSet) {
                        if (item.Childs != null && item.Childs.size() > 0) {
                            ArrayList list = new ArrayList<>();
                            list.addAll(item.Childs);
                            ((BaseActivity) context).withList(fragment.getClass().getSimpleName() + "_AD", list);
                        }
                    }
                }
            }
        }));
    }
}
