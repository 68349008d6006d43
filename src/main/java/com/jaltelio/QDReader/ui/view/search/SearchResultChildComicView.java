/*
 * Shows search results for content kind siteId 2 from its own layout, with a sort and filter menu.
 * The SearchContract.SearchView callbacks carry results in. appendResults collects pages into
 * loadedItems, and showRecommend copies them into items and calls updateList. showResults ignores
 * its input, so no head items are shown here. Toolbar clicks open or close the menu on tab 0 or 1,
 * and menu changes come back through the DataChangeListener methods, which reload from page 1 or
 * only store params. loadingMore from loadData tells appendResults whether to extend or replace.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.bll.listener.DataChangeListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.SearchContract;
import com.jaltelio.QDReader.ui.presenter.SearchResultPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultChildComicView extends SearchResultBaseChildView implements DataChangeListener, SearchContract.SearchView, QDSearchFilterToolBar.SortFilterListener {
    /**
     * Holds the isLoadMore flag of the last loadData call.
     */
    private boolean loadingMore;

    public SearchResultChildComicView(Context context, String filterTag) {
        super(context);
        // Assigned before initView; showRecommend checks it against "BookStoreFilter".
        this.filterTag = filterTag;
        initView();
    }

    public SearchResultChildComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultChildComicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_result_comic_view, this, true);
        // The presenter field is filled by setPresenter rather than here.
        new SearchResultPresenter(context, this);
        siteId = 2;
        // In this layout the refresh layout has the id content_Layout.
        refreshLayout = (QDRefreshLayout) findViewById(R.id.content_Layout);
        menuView = (SearchMenuView) findViewById(R.id.menu_view);
        filterToolBar = (QDSearchFilterToolBar) findViewById(R.id.filter_toolbar);
        initRefresh();
        menuView.setOnParamsChangeListener(this);
        filterToolBar.setOnChangedListener(this);
        // Reads siteId, which is why siteId is assigned earlier in this method.
        filterToolBar.setSearchContentType(siteId);
        setFilterToolBarStatus(true);
    }

    @Override
    public void loadData(ContentValues params, boolean isRefresh, boolean isLoadMore) {
        // The flag is stored after the base call and is read when appendResults runs.
        super.loadData(params, isRefresh, isLoadMore);
        loadingMore = isLoadMore;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        super.presenter = (SearchResultPresenter) presenter;
    }

    @Override
    public void showTotal(JSONObject jsonArray) {
        presenter.handleSearchResult(jsonArray, keyWord, siteId);
        initialized = true;
    }

    @Override
    public void showKeyword(String s) {
        refreshLayout.setLoadingError(s);
        QDToast.show(context, s, Toast.LENGTH_LONG);
    }

    /**
     * Results passed here are dropped, so showRecommend builds the list from loaded pages only.
     */
    @Override
    public void showResults(List<SearchItem> searchItems) {
    }

    @Override
    public void showCount(int total) {
        // The total is forwarded unchanged to setOrderId.
        setOrderId(total);
    }

    @Override
    public void appendResults(List<SearchItem> searchItems) {
        // For a load-more, a non-empty page is appended unless loadedItems already holds all of
        // it, and an empty page signals load-more complete. For a fresh load, the page replaces
        // what was collected. For example, pages of 20 then 0 leave 20 items and stop further
        // loading.
        if (loadingMore) {
            if (searchItems.size() > 0) {
                if (!loadedItems.containsAll(searchItems))
                    loadedItems.addAll(searchItems);
            } else
                refreshLayout.setLoadMoreComplete(true);
        } else {
            if (loadedItems.size() > 0)
                loadedItems.clear();
            loadedItems.addAll(searchItems);
        }
        // Exposure covers just this page.
        reportExposure(searchItems);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecommend(JSONObject jsonArray) {
        // The toast path runs only for a non-null, empty loadedItems together with filterTag
        // "BookStoreFilter"; otherwise items is rebuilt from loadedItems.
        if (!((loadedItems != null && loadedItems.size() == 0 && "BookStoreFilter".equals(filterTag)) ? false : true)) {
            UedasUidLoader.track("qd_P_Searchnoresult", false, new IdNamePair(20161025, keyWord));
            QDToast.show(context, context.getString(R.string.search_no_data_txt), Toast.LENGTH_LONG);
        } else {
            if (items.size() > 0)
                items.clear();
            // A null loadedItems leaves items empty rather than throwing here.
            if (loadedItems != null) {
                items.addAll(loadedItems);
            }
            setFilterToolBarStatus(true);
            reportPageView();
            updateList();
        }
    }

    @Override
    public void showTagResults(JSONArray orderTags, JSONArray filterTags) {
        // Needs the menu and both arrays; parsed orders are kept in orderItems, and filters are
        // passed straight to the menu.
        if (menuView != null && orderTags != null && filterTags != null) {
            ArrayList<SearchFilterItem> filters = parseFilters(filterTags);
            orderItems = parseOrders(orderTags);
            menuView.setData(orderItems, filters);
        }
    }

    @Override
    public void updateList() {
        super.updateList();
    }

    @Override
    public void onSortClick() {
        // Closes an open menu on either tab; otherwise it fills the menu from params and opens tab
        // 0. The toolbar gets the same state.
        if (isMenuShowing()) {
            menuView.hide();
            updateToolBar(false, 0);
        } else {
            menuView.setContentValues(params);
            menuView.show(0);
            updateToolBar(true, 0);
        }
    }

    @Override
    public void onFilterClick() {
        // Mirrors onSortClick on tab 1.
        if (isMenuShowing()) {
            menuView.hide();
            updateToolBar(false, 1);
        } else {
            menuView.setContentValues(params);
            menuView.show(1);
            updateToolBar(true, 1);
        }
    }

    @Override
    public void onInsert(ContentValues params) {
        // Both insert and update reset paging to 1 and reload as a refresh, then reset the toolbar
        // with tab -1.
        pageIndex = 1;
        loadData(params, true, false);
        updateToolBar(false, -1);
    }

    @Override
    public void onUpdate(ContentValues params) {
        pageIndex = 1;
        loadData(params, true, false);
        updateToolBar(false, -1);
    }

    @Override
    public void onDelete(ContentValues params) {
        // Keeps the new params without reloading.
        this.params = params;
        updateToolBar(false, -1);
    }
}
