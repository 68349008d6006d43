/*
 * Shows a paged list of HongBaoMine entries obtained through HongBaoMinePresenter, with this view
 * registered as the presenter's view. loadPage chooses the page number and passes it, a page size
 * of 20, the init flag and the shared items list to the presenter. Results come back through
 * showHongBaos, showError or hideLoading. Load-more advances pageIndex before asking, and
 * showError rolls it back. The adapter runs in mode 1 and is bound to the same items list.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HongBaoMine;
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
import com.jaltelio.QDReader.ui.presenter.HongBaoMinePresenter;

import java.util.ArrayList;
import java.util.List;

public class HongBaoReceivedView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener, HongBaoMineContract.HongBaoMineView {

    private HongBaoMineAdapter adapter;
    /**
     * The one list the presenter receives and the adapter displays; showHongBaos mutates it in
     * place.
     */
    private List<HongBaoMine> items;

    private boolean firstLoad = true;
    private BaseActivity activity;
    private int pageIndex;
    private HongBaoMineContract.HongBaoMinePresenter presenter;

    public HongBaoReceivedView(Context context) {
        super(context);
        // The context must be a BaseActivity or the cast throws.
        activity = (BaseActivity) context;
        items = new ArrayList<>();
        initView();
    }

    private void initView() {

        // The presenter is created with this view as its callback; setPresenter can replace it
        // later.
        presenter = new HongBaoMinePresenter(activity, this);
        setIsEmpty(false);
        setEmptyViewInfo(activity.getString(R.string.hongbao_mine_empty), R.drawable.v7_ic_empty_recharge_or_subscript, false);
        adapter = new HongBaoMineAdapter(activity);
        adapter.setMode(1);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }


    public void loadFirstPage() {
        loadPage(true, true);
    }


    private void loadPage(final boolean init, boolean refresh) {
        if (!NetworkUtil.isAvailable()) {
            setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (init) {
            pageIndex = 1;
            setLoadMoreComplete(false);
        } else {
            pageIndex++;
        }
        // The full loading view appears only on the first load ever; later loads rely on the
        // refresh and load-more indicators.
        if (firstLoad) {
            showLoadingView();
            firstLoad = false;
        }
        // The presenter's reply arrives asynchronously through the callbacks below.
        presenter.loadHongBaoPage(pageIndex, 20, init, items);
    }

    @Override
    public void showHongBaos(List<HongBaoMine> hongBaoMines, boolean isLoadMore, int messageCount) {


        // A null or empty page leaves items and the adapter untouched and only updates the
        // load-more flag.
        if (hongBaoMines != null && hongBaoMines.size() > 0) {
            // A true isLoadMore clears items before adding, so that argument has to be true only
            // for a first-page response, or pages would be replaced instead of appended.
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
        setRefreshing(false);
        setLoadingError(msg);
        // Only a load-more failure is rolled back; a failed first page keeps pageIndex at 1.
        if (pageIndex > 1) {
            pageIndex--;
            setLoadMoreComplete(false);
        }
        QDToast.show(activity, msg, false, ToastUtil.getToastOffset(activity));
    }


    @Override
    public void hideLoading() {
        // Stops the refresh indicator, sets the empty flag and redraws the adapter with whatever
        // items already holds.
        setRefreshing(false);
        setIsEmpty(true);
        adapter.notifyDataSetChanged();
    }

    public void releasePresenter() {
        if (presenter != null) {
            presenter.loadComments();
            // After this the presenter is null, and any later refresh or load-more would throw
            // NullPointerException in loadPage.
            presenter = null;
        }
    }

    @Override
    public void onRefresh() {
        loadPage(true, true);

    }

    @Override
    public void onLoadMore() {
        loadPage(false, false);

    }

    @Override
    public void setPresenter(HongBaoMineContract.HongBaoMinePresenter presenter) {
        this.presenter = presenter;
    }
}
