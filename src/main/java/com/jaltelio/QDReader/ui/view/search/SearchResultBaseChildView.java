/*
 * Shared base for one tab of search results: keeps the request parameters, the current page and
 * the result lists, and drives a pull-to-refresh list. Its refresh and load-more gestures call
 * loadData, which fills in keyword, site, page and page size and posts the search to the
 * presenter. Subclasses assign the views and presenter, call initRefresh, and move presenter
 * results from loadedItems into items before calling updateList. It also sends tracking events for
 * page views, exposures and impressions, and keeps the sort/filter toolbar and menu in step with
 * params.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchResultAdapter2;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.presenter.SearchResultPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultBaseChildView extends LinearLayout {
    protected Context context;
    protected QDRefreshLayout refreshLayout;
    protected ContentValues params;
    protected SearchMenuView menuView;
    protected ArrayList<SearchOrderItem> orderItems;
    protected QDSearchFilterToolBar filterToolBar;
    /**
     * Compared with "BookStoreFilter" by subclasses; defaults to empty.
     */
    protected String filterTag="";
    protected int siteId;
    protected String keyWord = "";
    /**
     * One-based page number sent with each request; pull-to-refresh resets it to 1 and load-more
     * increments it.
     */
    protected int pageIndex = 1;
    protected SearchResultPresenter presenter;
    protected SearchResultAdapter2 adapter;
    /**
     * List handed to the adapter; subclasses refill it from loadedItems.
     */
    protected List<SearchItem> items = new ArrayList<SearchItem>();
    /**
     * Results gathered from the presenter across pages before they are copied into items.
     */
    protected List<SearchItem> loadedItems = new ArrayList<SearchItem>();
    /**
     * Once true, refresh no longer starts a load.
     */
    protected boolean initialized=false;


    public SearchResultBaseChildView(Context context) {
        super(context);
        this.context = context;
    }

    public SearchResultBaseChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SearchResultBaseChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Requires refreshLayout to be assigned first; subclasses call it after finding their views,
     * since it wires the gestures straight to loadData.
     */
    protected void initRefresh() {
        this.refreshLayout.setEmptyLayoutPadingTop(0);
        this.refreshLayout.setEmptyViewInfo(context.getString(R.string.search_no_data_txt2), R.drawable.v7_recombooklist, false);
        this.refreshLayout.setRefreshEnable(true);
        this.refreshLayout.setIsEmpty(false);
        this.refreshLayout.setLoadMoreEnable(true);
        this.refreshLayout.setProgressPosition(DensityUtil.dpToPx(20.0f));
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and re-enables load-more before reloading
                // with clean=true, which skips the full loading view.
                pageIndex = 1;
                refreshLayout.setLoadMoreComplete(false);
                loadData(params, true, false);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The increment runs posted on the refresh layout's queue; the new page number is
                // written into params here and again inside loadData.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        params.put("pageIndex", pageIndex);
                        loadData(params, false, true);
                        UedasUidLoader.track("qd_G17", false, new IdNamePair(20161025, keyWord));
                    }
                });
            }
        });


        this.refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> data) {
                // Exposed items are forwarded only when the hosting context is a BaseActivity.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).withList("QDSearchActivity", data);
                }
            }
        }));

        setFilterToolBarStatus(true);
    }


    /**
     * Builds 'alg|bookId' pairs joined by '-' for items that carry algorithm info: items with alg
     * 'x', id 10 and alg 'y', id 20 give 'x|10-y|20'. Items without info are skipped, and if none
     * have it nothing is tracked.
     */
    protected void reportExposure(List<SearchItem> loadedItems) {
        if (loadedItems == null || loadedItems.size() == 0)
            return;

        StringBuilder sbAlgInfo = new StringBuilder();
        for (SearchItem searchItem : loadedItems) {
            if (!TextUtils.isEmpty(searchItem.AlgInfo)) {
                sbAlgInfo.append(searchItem.AlgInfo);
                sbAlgInfo.append("|");
                sbAlgInfo.append(searchItem.BookId);
                sbAlgInfo.append("-");
            }
        }

        String algInfo = sbAlgInfo.toString();
        if (!TextUtils.isEmpty(algInfo)) {
            // Every pair ends with '-', so dropping the last character removes the trailing
            // separator.
            algInfo = algInfo.substring(0, algInfo.length() - 1);
            UedasUidLoader.track("qd_T_04", false, new IdNamePair(20161024, algInfo), new IdNamePair(20162009, "search"));
        }

    }

    /**
     * The event name reflects whether items is empty at call time; subclasses call this after
     * refilling items.
     */
    protected void reportPageView() {
        IdNamePair keywordIdName = new IdNamePair(20161025, keyWord);
        UedasUidLoader.track((items.isEmpty()) ? "qd_P_Searchnoresult" : "qd_P_Searchresult", false, keywordIdName);
    }


    /**
     * With show, the toolbar stays visible when there are results or when a filter is already in
     * params, even with zero results; otherwise it is hidden. Nothing happens while filterToolBar
     * is null.
     */
    public void setFilterToolBarStatus(boolean show) {
        if (filterToolBar != null) {
            if (show) {
                if (items.size() > 0) {
                    filterToolBar.setVisibility(View.VISIBLE);
                } else if (params != null && params.containsKey("filters")) {
                    filterToolBar.setVisibility(View.VISIBLE);
                    Logger.d("SearchResult setFilterToolBarStatus visible");
                } else {
                    filterToolBar.setVisibility(View.GONE);
                    Logger.d("SearchResult setFilterToolBarStatus gone");
                }
            } else {
                filterToolBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the keyword and the results, resets the empty state, drops the menu's option lists,
     * and returns to the top at page 1. refreshLayout is used unconditionally and must already be
     * set.
     */
    public void resetSearch() {
        if (params != null && params.containsKey("keyword"))
            params.remove("keyword");
        if (items != null && items.size() > 0)
            items.clear();
        if (adapter != null) {
            refreshLayout.setIsEmpty(false);
            refreshLayout.setEmptyData(false);
            adapter.notifyDataSetChanged();
        }
        if (menuView != null) {
            menuView.reset();
        }
        refreshLayout.scrollToPosition(0);
        pageIndex = 1;
    }

    public boolean isMenuShowing() {
        return (menuView != null && menuView.getVisibility() == View.VISIBLE);
    }

    public void hideMenu(){
        if (menuView != null) {
            menuView.hide();
        }
    }

    /**
     * Each side's state is 1 when params holds a value for its key, else 0; when opening, the side
     * being opened gets 2 instead, so opening sort (type 0) with a filter set gives updateState(2,
     * 1). params must be non-null.
     */
    public void updateToolBar(boolean isOpen, int type) {
        boolean hasFilter = params.get("filters") != null;
        boolean hasOrder = params.get("order") != null;
        if (isOpen) {
            if (type == 0) {
                filterToolBar.updateState(2, hasFilter ? 1 : 0);
            } else if (type == 1) {
                filterToolBar.updateState(hasOrder ? 1 : 0, 2);
            }
        } else {
            filterToolBar.updateState(hasOrder ? 1 : 0, hasFilter ? 1 : 0);
        }
        filterToolBar.setKeyWord(keyWord);
    }


    /**
     * A null map does nothing. Otherwise the passed map becomes params. With neither clean nor
     * loadMore the full loading view is shown, and any call that is not load-more re-enables
     * load-more. A keyword already in params replaces the stored one, else the stored one is
     * written in. Page size is fixed at 20.
     */
    protected void loadData(ContentValues contentValues, boolean clean, boolean loadMore) {
        if (contentValues != null) {
            this.params = contentValues;


            if (!clean && !loadMore)
                refreshLayout.showLoadingView();
            if (!loadMore) {
                refreshLayout.setLoadMoreComplete(false);
            }
            if (params.containsKey("keyword"))
                keyWord = (String) params.get("keyword");
            else params.put("keyword", keyWord);
            params.put("siteId", siteId);
            params.put("pageIndex", pageIndex);
            params.put("pageSize", 20);
            presenter.postSearch(keyWord, params, siteId);
        }
    }

    /**
     * Stores the id under 'order' even when no item matches; only the first matching item's name
     * reaches the toolbar.
     */
    protected void setOrderId(int id) {
        params.put("order", id);

        if (orderItems != null) {
            for (int i = 0; i < orderItems.size(); i++) {
                SearchOrderItem item = orderItems.get(i);
                if (item.Id == id) {
                    if (filterToolBar != null) {
                        filterToolBar.setOrderName(item.Name);
                        break;
                    } else {
                        Logger.d("filterToolBar is null");
                        break;
                    }
                }
            }
        } else {
            Logger.d("mOrdersList is null");
        }
    }

    /**
     * Page 1 scrolls to the top. Empty results switch on the empty view and record an impression
     * with '0', otherwise '1'. The adapter is built once with items; later calls only update the
     * keyword and notify. Exceptions are logged, not thrown.
     */
    protected void updateList() {
        try {
            refreshLayout.setEmptyData(false);
            if (pageIndex == 1)
                refreshLayout.scrollToPosition(0);

            if (items == null || items.size() == 0) {
                refreshLayout.setIsEmpty(true);

                AutoTracker.trackImpression("QDSearchActivity", "0", "17", String.valueOf(siteId), "16", null, keyWord, null);
            } else {
                refreshLayout.setIsEmpty(false);
                AutoTracker.trackImpression("QDSearchActivity", "1", "17", String.valueOf(siteId), "16", null, keyWord, null);
            }
            if (adapter == null) {
                adapter = new SearchResultAdapter2(context,this);
                adapter.setKeyword(keyWord);
                adapter.setItems(items);
                refreshLayout.setAdapter(adapter);
            } else {
                adapter.setKeyword(keyWord);
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Loads only while initialized is false, so calls after a result has arrived do nothing.
     */
    public void refresh(ContentValues params){
        if(!initialized){
           loadData(params,false,false);
        }
    }

    public void setInit(boolean value){
        this.initialized=value;
    }


    /**
     * A null array gives an empty list; each index adds one item, and an entry that is not a JSON
     * object reaches the constructor as null, since optJSONObject returns null then.
     */
    public ArrayList<SearchOrderItem> parseOrders(JSONArray orderList) {
        ArrayList<SearchOrderItem> orders = new ArrayList<>();
        if (orderList != null) {

            for (int i = 0; i < orderList.length(); i++) {
                JSONObject searchTag = orderList.optJSONObject(i);
                SearchOrderItem searchOrder = new SearchOrderItem(searchTag);
                orders.add(searchOrder);
            }

        }
        return orders;
    }
    /**
     * Same rules as parseOrders, applied to filter tags.
     */
    public ArrayList<SearchFilterItem> parseFilters(JSONArray tagsList) {
        ArrayList<SearchFilterItem> filterTags = new ArrayList<>();
        if (tagsList != null) {


            for (int i = 0; i < tagsList.length(); i++) {
                JSONObject searchTag = tagsList.optJSONObject(i);
                SearchFilterItem filterTag = new SearchFilterItem(searchTag);
                filterTags.add(filterTag);
            }

        }
        return filterTags;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    protected void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }


    /**
     * Returns the live map itself, so changes by the caller affect later requests.
     */
    public ContentValues getParams() {
        return params;
    }
}
