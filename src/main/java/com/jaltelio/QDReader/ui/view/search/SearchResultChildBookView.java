/*
 * Shows search results for content kind siteId 1, with a sort and filter menu. Results arrive
 * through the SearchContract.SearchView callbacks. showResults keeps head items, appendResults
 * gathers pages into loadedItems, and showRecommend puts the head items first and the loaded items
 * after them into items before calling updateList. Toolbar sort and filter clicks open or close
 * the menu view on tab 0 or 1. The menu reports parameter changes back through onInsert, onUpdate
 * and onDelete, which either reload from page 1 or only store the params.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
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

public class SearchResultChildBookView extends SearchResultBaseChildView implements DataChangeListener, SearchContract.SearchView, QDSearchFilterToolBar.SortFilterListener {
    /**
     * Set from the isLoadMore argument in loadData; showResults and appendResults read it to keep
     * or replace earlier results.
     */
    private boolean loadingMore;
    /**
     * Filled by showResults and kept across load-more pages; showRecommend places these ahead of
     * loadedItems.
     */
    private List<SearchItem> headItems = new ArrayList<>();

    public SearchResultChildBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultChildBookView(Context context, String filterTag) {
        super(context);
        // Stored before initView; showRecommend compares it with "BookStoreFilter".
        this.filterTag = filterTag;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_result_book_view, this, true);

        // The presenter field is filled through setPresenter, not by this expression.
        new SearchResultPresenter(context, this);
        siteId = 1;
        setBackgroundColor(Color.WHITE);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        filterToolBar = (QDSearchFilterToolBar) findViewById(R.id.filter_toolbar);
        menuView = (SearchMenuView) findViewById(R.id.menu_view);
        initRefresh();
        filterToolBar.setOnChangedListener(this);
        // Uses siteId, so siteId must be assigned before this call.
        filterToolBar.setSearchContentType(siteId);
        // With this view as listener, menu changes arrive at onInsert, onUpdate and onDelete.
        menuView.setOnParamsChangeListener(this);
        setFilterToolBarStatus(true);
    }


    @Override
    public void loadData(ContentValues params, boolean isRefresh, boolean isLoadMore) {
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

    @Override
    public void showResults(List<SearchItem> searchItems) {
        // A load-more leaves the head items untouched. Any other load clears them and refills them
        // from a non-empty list, or leaves them empty for null or empty input.
        if (!loadingMore) {
            headItems.clear();
            if (searchItems != null && searchItems.size() > 0)
                headItems.addAll(searchItems);
        }
    }

    @Override
    public void showCount(int total) {
        // The count is passed unchanged to setOrderId.
        setOrderId(total);
    }

    @Override
    public void appendResults(List<SearchItem> searchItems) {
        // A load-more page is added unless all its items are already present, and an empty page
        // ends load-more. A fresh load replaces the collected items with this page.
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
        // Reported for the received page only.
        reportExposure(searchItems);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecommend(JSONObject jsonArray) {
        // The no-result toast and tracking happen only when loadedItems is non-null and empty and
        // filterTag is "BookStoreFilter"; every other case rebuilds the list.
        if (!((loadedItems != null && loadedItems.size() == 0 && "BookStoreFilter".equals(filterTag)) ? false : true)) {
            UedasUidLoader.track("qd_P_Searchnoresult", false, new IdNamePair(20161025, keyWord));
            QDToast.show(context, context.getString(R.string.search_no_data_txt), Toast.LENGTH_LONG);
        } else {
            if (items.size() > 0)
                items.clear();
            // The resulting order is head items, then every loaded page in the order it arrived.
            items.addAll(headItems);
            items.addAll(loadedItems);
            setFilterToolBarStatus(true);
            reportPageView();
            updateList();
        }
    }

    @Override
    public void showTagResults(JSONArray orderTags, JSONArray filterTags) {
        // The menu is filled only when it exists and both arrays are present; orderItems is kept
        // in the inherited field, while the filters go only to the menu.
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
        // An open menu is closed whatever tab it shows; otherwise it is loaded with the current
        // params and opened on tab 0. updateToolBar receives the same open flag and tab.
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
        // Same toggle as onSortClick, but for tab 1.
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
        // Insert and update both restart at page 1 and load as a refresh rather than a load-more,
        // then reset the toolbar with tab -1.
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
        // Only stores the params and resets the toolbar; no reload happens until loadData is
        // called again.
        this.params = params;
        updateToolBar(false, -1);
    }
}
