/*
 * Shows a paged list of square items plus ads, a message and an hourly entry, all pushed by the
 * presenter into one shared adapter. Pull-to-refresh, load-more and every onResume go through
 * loadSquare, which picks the page number and a cursor and asks the presenter for 20 items. The
 * presenter answers through the view methods. showItems uses the isRefresh flag set by loadSquare
 * to replace or append, and showError steps the page number back.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareHourEntryItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareMessage;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoSquareAdapter;
import com.jaltelio.QDReader.ui.contract.HongBaoSquareContract;
import com.jaltelio.QDReader.ui.presenter.HongBaoSquarePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HongBaoSquareActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        QDOverScrollRefreshLayout.LoadMoreListener, HongBaoSquareContract.HongBaoSquareView {

    private QDRefreshLayout refreshLayout;
    private HongBaoSquareContract.HongBaoSquarePresenter presenter;
    private HongBaoSquareAdapter adapter;

    /**
     * Page number of the latest request; reset to 1 on refresh and decremented again when that
     * request fails.
     */
    private int pageIndex;
    /**
     * Set by loadSquare and read by showItems, so a response clears the list only when its request
     * was a refresh.
     */
    private boolean isRefresh = false;
    /**
     * Same list instance the adapter was built with; clear, addAll and removeDuplicates all change
     * it in place, so the adapter keeps seeing current data.
     */
    private List<HongBaoSquareItem> items;

    private boolean hasHourEntry;

    @Override
    public void setPresenter(HongBaoSquareContract.HongBaoSquarePresenter presenter) {
        // Goes through attachPresenter, so a null argument leaves the current presenter in place.
        attachPresenter(presenter);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HongBaoSquareActivity.class);
        context.startActivity(intent);
    }

    /**
     * True only until the first loadSquare call, so the first onResume shows the loading view and
     * later resumes reload quietly.
     */
    private boolean autoRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        setToolbarEnabled(true);
        setContentView(R.layout.activity_luckypacket_square);

        findViews();
        initAdapter();
        setListeners();
        UedasUidLoader.track("qd_P_hbsquare",false);
        withParams(this, new HashMap<String, Object>());
    }

    private void initAdapter() {
        presenter = new HongBaoSquarePresenter(this, this);
        adapter = new HongBaoSquareAdapter(this, items);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setIsEmpty(false);
        setTitle(getString(R.string.title_hongbao_square));

        setMoreButton(getString(R.string.minebar), this);
    }

    private void findViews() {
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.setLoadMoreEnable(true);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    public void loadSquare(boolean refresh, boolean smoothRefresh) {
        autoRefresh = false;
        if (!NetworkUtil.isNetworkAvailable()) {
            // Offline, no request is sent and pageIndex stays unchanged.
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (refresh) {
            pageIndex = 1;
            // Re-enables load-more that showItems or hideLoading may have switched off.
            refreshLayout.setLoadMoreComplete(false);
        } else {
            pageIndex++;
        }
        if (smoothRefresh)
            refreshLayout.showLoadingView();
        isRefresh = refresh;
        if (presenter != null) {
            // A refresh or an empty list passes 0; otherwise it passes the hongbaoId of the last
            // shown item, so with 40 items it is the id at index 39.
            presenter.loadPage(pageIndex, 20, refresh || items.isEmpty() ? 0 : items.get(items.size() - 1).getHongbaoId());
        }
    }

    @Override
    public void showItems(List<HongBaoSquareItem> _items) {
        int count = 0;
        // A null or empty response on a refresh leaves the old items on screen.
        if (_items != null && _items.size() > 0) {
            if (isRefresh) {
                refreshLayout.setRefreshing(false);
                items.clear();
            }
            items.addAll(_items);
        }
        count = _items != null ? _items.size() : 0;
        // 20 is the page size requested in loadSquare, and 100 items caps the list. A third page
        // of 20 gives 60 items and load-more stays on; a page of 12, or reaching 100 items, turns
        // it off.
        if (count < 20 || items.size() >= 100) {
            refreshLayout.setLoadMoreComplete(true);
        }
        if (null != adapter) {
            // Runs after appending, so overlapping pages do not show the same id twice; the list
            // stays the same instance because removeDuplicates returns its argument.
            items = removeDuplicates(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAds(ArrayList<BookStoreAdItem> items) {
        if (items != null && items.size() > 0) {
            adapter.setAdItems(items);
        }
    }

    @Override
    public void showMessage(HongBaoSquareMessage message) {
        adapter.setMessage(message);
    }

    @Override
    public void showHourEntry(HongBaoSquareHourEntryItem item) {
        adapter.setHourEntry(item);
        hasHourEntry = item != null;
        // Tracked even when the item is null.
        trackEvent("qd_P_zhengdianhongbaoka",false);
    }

    @Override
    public void showError(String error) {
        if (!refreshLayout.isErrorViewShowing()) {
            refreshLayout.setLoadingError(error);
        }
        // The next load-more then requests the failed page again; after a refresh pageIndex is 1
        // and nothing is rolled back.
        if (pageIndex > 1) {
            pageIndex--;
            refreshLayout.setLoadMoreComplete(false);
        }
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setLoadMoreComplete(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.loadComments();
            presenter = null;
        }
        if (adapter != null) {
            adapter.releaseCallbacks();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mMoreTextView:
                MyHongBaoActivity.start(this, 1);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadSquare(true, false);
    }

    @Override
    public void onLoadMore() {
        loadSquare(false, false);
    }

    public void attachPresenter(HongBaoSquareContract.HongBaoSquarePresenter presenter) {
        if (presenter != null)
            this.presenter = presenter;
    }

    /**
     * Keeps the first occurrence of each hongbaoId and removes later ones in place, walking j down
     * from the end. For ids [5, 7, 5, 7] it removes the 5 at index 2, then the 7 that moved to
     * index 2, leaving [5, 7].
     */
    public List<HongBaoSquareItem> removeDuplicates(List<HongBaoSquareItem> list) {
        for (int i = 0; i < list.size() - 1; i++)
            for (int j = list.size() - 1; j > i; j--)
                if (list.get(j).getHongbaoId() == list.get(i).getHongbaoId())
                    list.remove(j);
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1.
        loadSquare(true, autoRefresh);
    }
}
