/*
 * Shows search results for content kind siteId 4 as a plain list, with the filter toolbar hidden
 * and no sort or filter listener wired. Results come back through the SearchContract.SearchView
 * callbacks. showTotal hands the raw JSON back to the presenter. appendResults gathers each page
 * into loadedItems. showRecommend copies loadedItems into items and calls updateList, which builds
 * the adapter on its first run. loadingMore, recorded in loadData, tells appendResults whether a
 * page extends the current result or replaces it.
 */
package com.jaltelio.QDReader.ui.view.search;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchBookListAdapter;
import com.jaltelio.QDReader.ui.contract.SearchContract;
import com.jaltelio.QDReader.ui.presenter.SearchResultPresenter;
import com.jaltelio.QDReader.ui.widget.ItemDividerFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultChildBookListView extends SearchResultBaseChildView implements SearchContract.SearchView {
    /**
     * Stays null until the first updateList, and resetSearch uses that null check to skip
     * resetting the empty-state flags before any list has been shown.
     */
    private SearchBookListAdapter bookListAdapter;
    /**
     * Copied from the isLoadMore argument of the last loadData call and read by appendResults.
     */
    private boolean loadingMore;

    public SearchResultChildBookListView(Context context) {
        super(context);
        initView();
    }

    public SearchResultChildBookListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchResultChildBookListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_result_book_view, this, true);
        // The created presenter is not assigned here; the presenter field is set in setPresenter.
        new SearchResultPresenter(context, this);
        // siteId is passed to the presenter in showTotal and to impression tracking in updateList.
        siteId = 4;
        setBackgroundColor(Color.WHITE);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.getQDRecycleView().addItemDecoration(ItemDividerFactory.create(context, R.color.color_e6ebf2, 106, 16));
        filterToolBar = (QDSearchFilterToolBar) findViewById(R.id.filter_toolbar);
        initRefresh();
        // Nothing is registered on the toolbar in this view, so it is hidden and its state
        // switched off.
        filterToolBar.setVisibility(GONE);
        setFilterToolBarStatus(false);
    }

    @Override
    public void loadData(ContentValues params, boolean isRefresh, boolean isLoadMore) {
        super.loadData(params, isRefresh, isLoadMore);
        // Recorded after the base call, so a later appendResults can tell a load-more page from a
        // fresh search.
        loadingMore = isLoadMore;
    }

    @Override
    public void resetSearch() {
        // Drops the keyword and the shown items and scrolls to the top, so the next search starts
        // on page 1 with a blank list.
        if (params != null && params.containsKey("keyword"))
            params.remove("keyword");
        if (items != null && items.size() > 0)
            items.clear();
        // The empty-state flags are cleared only after updateList has created the adapter at least
        // once.
        if (null != bookListAdapter) {
            refreshLayout.setIsEmpty(false);
            refreshLayout.setEmptyData(false);
        }
        refreshLayout.scrollToPosition(0);
        pageIndex = 1;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        super.presenter = (SearchResultPresenter) presenter;
    }

    @Override
    public void showTotal(JSONObject jsonArray) {
        // The current keyword and siteId go along with the JSON; initialized is set afterwards to
        // mark that this view has received a result.
        presenter.handleSearchResult(jsonArray, keyWord, siteId);
        initialized = true;
    }

    @Override
    public void showKeyword(String s) {
        // The same text is shown both as the refresh layout's error and as a long toast.
        refreshLayout.setLoadingError(s);
        QDToast.show(context, s, Toast.LENGTH_LONG);
    }

    /**
     * This view keeps no head items, so this callback ignores its input.
     */
    @Override
    public void showResults(List<SearchItem> searchItems) {

    }

    @Override
    public void showCount(int total) {
    }

    @Override
    public void appendResults(List<SearchItem> searchItems) {
        // On load-more, a non-empty page is appended unless loadedItems already contains every one
        // of its items, and an empty page marks load-more complete. Otherwise the page replaces
        // loadedItems. For example, pages of 20 and 20 give 40 items, and receiving the second
        // page again adds nothing.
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
        // Exposure is reported for the page just received, not for the whole list.
        reportExposure(searchItems);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecommend(JSONObject jsonArray) {
        // The test reduces to: loadedItems is non-null and empty, and filterTag equals
        // "BookStoreFilter". Only that case tracks the no-result event and shows a toast. Every
        // other case, including an empty list under another tag, rebuilds items from loadedItems.
        if (!((loadedItems != null && loadedItems.size() == 0 && "BookStoreFilter".equals(filterTag)) ? false : true)) {
            UedasUidLoader.track("qd_P_Searchnoresult", false, new IdNamePair(20161025, keyWord));
            QDToast.show(context, context.getString(R.string.search_no_data_txt), Toast.LENGTH_LONG);
        } else {
            if (items.size() > 0)
                items.clear();
            items.addAll(loadedItems);
            reportPageView();
            updateList();
        }
    }

    @Override
    public void showTagResults(JSONArray orderTags, JSONArray filterTags) {
    }

    @Override
    public void updateList() {
        try {
            // The empty state and the tracked impression flag both follow items: "1" for a
            // non-empty list, "0" for an empty or null one.
            if (items != null && items.size() != 0) {
                refreshLayout.setIsEmpty(false);
                AutoTracker.trackImpression("QDSearchActivity","1","17",String.valueOf(siteId),"16",null,keyWord,null);
            } else {
                refreshLayout.setIsEmpty(true);
                AutoTracker.trackImpression("QDSearchActivity","0","17",String.valueOf(siteId),"16",null,keyWord,null);
            }
            refreshLayout.setRefreshing(false);
            // Later calls reuse the adapter and only hand it the keyword and the current items.
            if (null != bookListAdapter) {
            } else {
                bookListAdapter = new SearchBookListAdapter(context);
                refreshLayout.setAdapter(bookListAdapter);
            }
            bookListAdapter.setKeyword(keyWord);
            bookListAdapter.setSearchItems(items);
            bookListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // Failures while updating are logged and not rethrown.
            Logger.exception(ex);
        }
    }
}
