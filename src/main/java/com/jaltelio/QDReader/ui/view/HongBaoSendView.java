/*
 * Shows a paged list of HongBaoMine entries supplied by HongBaoMinePresenter2, with this view
 * acting as the presenter's callback. loadPage sets pageIndex: 1 on the first load or a refresh,
 * one more on a load-more. It then asks the presenter for 20 entries, passing the shared items
 * list. Results return through showHongBaos and errors through showError, which undoes the page
 * advance. The adapter runs in mode 2 and holds that same items list.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HongBaoMine;
import com.jaltelio.QDReader.component.entity.HongBaoViewType;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoMineAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.contract.HongBaoMineContract;
import com.jaltelio.QDReader.ui.presenter.HongBaoMinePresenter2;

import java.util.ArrayList;
import java.util.List;

public class HongBaoSendView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener, HongBaoMineContract.HongBaoMineView {

    private HongBaoMineAdapter adapter;
    /**
     * The one list passed to the presenter and shown by the adapter; showHongBaos mutates it in
     * place.
     */
    private List<HongBaoMine> items;

    private boolean firstLoad = true;
    private BaseActivity activity;
    private int pageIndex;
    private HongBaoMineContract.HongBaoMinePresenter presenter;

    public HongBaoSendView(Context context) {
        super(context);
        // The context must be a BaseActivity or the cast throws.
        activity = (BaseActivity) context;
        items = new ArrayList<>();
        initView();
    }

    private void initView() {
        // Created with this view as callback before anything can trigger a load; setPresenter can
        // replace it.
        presenter = new HongBaoMinePresenter2(activity, this);
        setIsEmpty(false);
        setEmptyLayoutPadingTop(0);
        setEmptyViewInfo(activity.getString(R.string.hongbao_mine_empty), R.drawable.v7_ic_empty_recharge_or_subscript, false);
        adapter = new HongBaoMineAdapter(activity);
        adapter.setMode(2);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }


    public void loadFirstPage() {
        loadPage(true);
    }


    private void loadPage(final boolean init) {
        // With no network the error shows and the method returns before changing pageIndex, so no
        // rollback is needed.
        if (!NetworkUtil.isAvailable()) {
            setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (init) {
            pageIndex = 1;
            setLoadMoreComplete(false);
        } else {
            // Load-more advances the page before the request; a failure rolls it back.
            pageIndex++;
        }
        // The full loading view appears only once, for the first load.
        if (firstLoad) {
            showLoadingView();
            firstLoad = false;
        }
        // The presenter answers asynchronously through showHongBaos or showError.
        presenter.loadHongBaoPage(pageIndex, 20, init, items);
    }

    @Override
    public void showHongBaos(List<HongBaoMine> hongBaoMines, boolean isLoadMore, int messageCount) {


        // A null or empty page changes neither items nor the adapter; only the load-more flag
        // below is updated.
        if (hongBaoMines != null && hongBaoMines.size() > 0) {
            // A true isLoadMore makes this page replace the list rather than extend it.
            if (isLoadMore) {
                items.clear();
            }
            items.addAll(hongBaoMines);
            adapter.setItems(items);
            if (isLoadMore) {
                setRefreshing(false);
            }
        }
        // A null page counts as size 0 for ResultCodes.isOk.
        setLoadMoreComplete(ResultCodes.isOk(hongBaoMines != null ? hongBaoMines.size() : 0));
    }

    @Override
    public void showError(String msg) {
        // A first-page failure keeps pageIndex at 1. For example, a failed load-more of page 4
        // drops it back to 3.
        if (pageIndex > 1) {
            pageIndex--;
            setLoadMoreComplete(false);
        }
        setRefreshing(false);
        setLoadingError(msg);
        QDToast.show(activity, msg, false, ToastUtil.getToastOffset(activity));
    }


    @Override
    public void hideLoading() {
        // Stops the refresh indicator, sets the empty flag and redraws the adapter with the
        // current items.
        setRefreshing(false);
        setIsEmpty(true);
        adapter.notifyDataSetChanged();
    }

    public void releasePresenter() {
        if (presenter != null) {
            presenter.loadComments();
            // After this the presenter is null, so a later refresh or load-more would throw
            // NullPointerException in loadPage.
            presenter = null;
        }
    }

    @Override
    public void onRefresh() {
        loadPage(true);

    }

    @Override
    public void onLoadMore() {
        loadPage(false);

    }

    @Override
    public void setPresenter(HongBaoMineContract.HongBaoMinePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Counts the entries in items whose view type is CONTENT, so rows of any other view type are
     * left out of the total.
     */
    private int getContentCount() {
        List<HongBaoMine> contentItems = new ArrayList<>();
        for (HongBaoMine item : items) {
            if (item.getViewType() == HongBaoViewType.CONTENT) {
                contentItems.add(item);
            }
        }
        return contentItems.size();
    }
}
