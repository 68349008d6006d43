/*
 * Audio search results tab (site 3) that connects the shared result view to the presenter and to
 * the sort/filter menu. A search goes through loadData to the presenter, and results come back
 * through the SearchView callbacks: appendResults gathers items into loadedItems and showRecommend
 * publishes them into the list. showTagResults feeds the menu its options. Toolbar taps toggle the
 * menu, and the menu's confirm or dismiss returns through onInsert, onUpdate and onDelete, which
 * either restart the search or only update the parameters.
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

public class SearchResultChildAudioView extends SearchResultBaseChildView implements DataChangeListener, SearchContract.SearchView,
        QDSearchFilterToolBar.SortFilterListener {


    /**
     * Mirrors the loadMore flag of the last loadData call; appendResults uses it to choose between
     * appending and replacing.
     */
    private boolean loadingMore;


    public SearchResultChildAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchResultChildAudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Views must be found before initRefresh, which dereferences refreshLayout and reads
     * filterToolBar; siteId 3 is set before the toolbar and every request read it.
     */
    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_result_comic_view, this, true);

        // the presenter registers itself through setPresenter
        new SearchResultPresenter(context, this);

        siteId=3;

        refreshLayout = (QDRefreshLayout) findViewById(R.id.content_Layout);
        menuView = (SearchMenuView) findViewById(R.id.menu_view);
        filterToolBar = (QDSearchFilterToolBar) findViewById(R.id.filter_toolbar);
        initRefresh();

        filterToolBar.setOnChangedListener(this);
        filterToolBar.setSearchContentType(siteId);


        menuView.setOnParamsChangeListener(this);

        setFilterToolBarStatus(true);

    }


    @Override
    public void loadData(ContentValues contentValues,  boolean clean,boolean loadMore) {
        super.loadData(contentValues,clean,loadMore);
        loadingMore=loadMore;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = (SearchResultPresenter) presenter;
    }

    /**
     * Hands the raw response to the presenter for parsing, then marks the view initialized so
     * refresh stops loading.
     */
    @Override
    public void showTotal(JSONObject json) {
        presenter.handleSearchResult(json,keyWord,siteId);
        initialized=true;
    }

    /**
     * The received string is shown both as the load error and as a long toast.
     */
    @Override
    public void showKeyword(String keyword) {
        this.refreshLayout.setLoadingError(keyword);
        QDToast.show(context, keyword, Toast.LENGTH_LONG);
    }

    @Override
    public void showResults(List<SearchItem> results) {

    }

    /**
     * The received number is used as an order id: stored in params and matched against orderItems
     * for the toolbar label.
     */
    @Override
    public void showCount(int count) {
        setOrderId(count);
    }

    /**
     * On load-more, new items are appended unless all of them are already held, and an empty page
     * marks load-more complete: 20 items, then a page of 20 more gives 40. A fresh load replaces
     * loadedItems. Only the new batch is reported for exposure, and results must be non-null.
     */
    @Override
    public void appendResults(List<SearchItem> results) {


        if(loadingMore){
            if(results.size()>0){
                if(!loadedItems.containsAll(results))
                    loadedItems.addAll(results);
            }else{
                refreshLayout.setLoadMoreComplete(true);
            }
        }else{
            if(loadedItems.size()>0)
                loadedItems.clear();
            loadedItems.addAll(results);
        }

        reportExposure(results);

        refreshLayout.setRefreshing(false);
    }


    /**
     * Copies loadedItems into items and redraws, except when filterTag is 'BookStoreFilter' and
     * nothing was loaded; in that case it records a no-result event and shows a toast instead.
     */
    @Override
    public void showRecommend(JSONObject json) {
        boolean isBookStoreFilter = "BookStoreFilter".equals(filterTag);
        boolean showList = (loadedItems == null || loadedItems.size() != 0 || !isBookStoreFilter)? true:false ;
        if(showList){
            if(items.size()>0)
                items.clear();
            items.addAll(loadedItems);
            setFilterToolBarStatus(true);
            reportPageView();
            updateList();
        }else{
            UedasUidLoader.track("qd_P_Searchnoresult", false, new IdNamePair(20161025,keyWord) );
            QDToast.show(context,context.getString(R.string.search_no_data_txt),Toast.LENGTH_LONG);
        }
    }

    /**
     * Menu data is replaced only when both arrays arrive.
     */
    @Override
    public void showTagResults(JSONArray orders,JSONArray tags) {
        if (menuView != null && orders != null && tags != null) {
            ArrayList<SearchFilterItem> filterTags = parseFilters(tags);
            orderItems=parseOrders(orders);
            menuView.setData(orderItems, filterTags);
        }
    }


    @Override
    public void updateList() {
        super.updateList();
    }

    /**
     * Toggles the menu in order mode; before showing, the menu receives this view's params object
     * itself, not a copy.
     */
    @Override
    public void onSortClick() {
        if(isMenuShowing()){
            menuView.hide();
            updateToolBar(false, 0);
        }else{
            menuView.setContentValues(params);
            menuView.show(0);
            updateToolBar(true, 0);
        }
    }

    /**
     * Same toggle in filter mode (type 1).
     */
    @Override
    public void onFilterClick() {
        if(isMenuShowing()){
            menuView.hide();
            updateToolBar(false, 1);
        }else{
            menuView.setContentValues(params);
            menuView.show(1);
            updateToolBar(true, 1);
        }
    }


    /**
     * Confirmed menu values start a fresh search at page 1 with clean=true, then show the toolbar
     * in its closed state.
     */
    @Override
    public void onInsert(ContentValues values) {
        pageIndex = 1;
        loadData(values, true, false);
        updateToolBar(false, -1);
    }

    @Override
    public void onUpdate(ContentValues values) {
        pageIndex = 1;
        loadData(values, true, false);
        updateToolBar(false, -1);
    }

    /**
     * A dismissal adopts the values without reloading; the next refresh or load-more sends them.
     */
    @Override
    public void onDelete(ContentValues values) {
       this.params=values;
        updateToolBar(false, -1);

    }
}
