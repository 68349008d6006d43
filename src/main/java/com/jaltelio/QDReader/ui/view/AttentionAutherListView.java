/*
 * Refreshable list of followed authors that acts as the view side of AttentionContract. init
 * creates the presenter with this view, makes it the adapter's listener, and registers this view
 * for pull-to-refresh and load-more. Both gestures go through loadData to the presenter, which
 * answers through showAuthors, showEmptyState or showNetworkError.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.entity.AttentionAuthorItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.AttentionAuthorAdapter;
import com.jaltelio.QDReader.ui.contract.AttentionContract;
import com.jaltelio.QDReader.ui.presenter.AttentionAuthorPresenter;

import java.util.List;

public class AttentionAutherListView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener,AttentionContract.AttentionView {
    private BaseActivity activity;
    private AttentionContract.AttentionPresenter presenter;
    private AttentionAuthorAdapter adapter;
    /**
     * The context must be a BaseActivity; it is cast and used for the presenter, the adapter and
     * the 401 handling.
     */
    public AttentionAutherListView(Context context,AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        init();
    }
    public AttentionAutherListView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        init();
    }

    /**
     * The presenter must exist before it is set as the adapter's listener, so this order is
     * required.
     */
    private void init(){
        presenter = new AttentionAuthorPresenter(activity,this);
        adapter = new AttentionAuthorAdapter(activity);
        adapter.setListener(presenter);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);

    }

    @Override
    public void showEmptyState() {
        setEmptyViewInfo(getResources().getString(R.string.zanwuguanzhu),R.drawable.v7_recombooklist,false);
    }

    /**
     * Only an explicit first load shows the loading view and re-enables load-more; gesture-driven
     * loads keep the current content visible. isRefresh goes to the presenter unchanged: onRefresh
     * sends true and onLoadMore sends false.
     */
    public void loadData(boolean showLoadingView,boolean isRefresh){
        if(showLoadingView){
            showLoadingView();
            setLoadMoreComplete(false);
        }
        presenter.setFollowFilter(isRefresh);
    }

    @Override
    public void onRefresh() {
        loadData(false,true);
    }

    @Override
    public void onLoadMore() {
        loadData(false,false);
    }

    @Override
    public void showAuthors(List<AttentionAuthorItem> items, boolean isRefresh) {
        setRefreshing(false);
        adapter.setItems(items);
        // Load-more ends when the presenter reports that the page just loaded had no items.
        setLoadMoreComplete(isRefresh);
    }

    @Override
    public void showNetworkError(QDHttpResp errorResp, String msg) {
        setRefreshing(false);
        if (errorResp.getCode() == -10004) {
        	setLoadingError(errorResp.getErrorMessage());
        } else if (errorResp.getCode() == 401) {
        	activity.showRewardDialog();
        	activity.finish();
        } else if (FormatUtils.isBlank(msg)) {
        	QDToast.show(AppContext.get(), errorResp.getErrorMessage(), false);
        } else {
        	QDToast.show(AppContext.get(), msg, false);
        }
    }

    @Override
    public void setPresenter(AttentionContract.AttentionPresenter presenter) {
    }
}
