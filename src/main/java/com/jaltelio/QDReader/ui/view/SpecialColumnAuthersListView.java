/*
 * Shows a refreshable, pageable list of special column authors driven by a presenter.
 * Pull-to-refresh and load-more both go through loadAuthers, which hands the request to the
 * presenter. The presenter answers through showAuthors or showLoadFailure. The loading flag lets
 * only one request run at a time, and both answers clear it.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.entity.SpecialColumnAutherItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnAuthorAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract2;
import com.jaltelio.QDReader.ui.presenter.SpecialColumnAuthorPresenter;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnAuthersListView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
		QDOverScrollRefreshLayout.LoadMoreListener, SpecialColumnContract2.SpecialColumnView
{
	private BaseActivity activity;
	ArrayList<SpecialColumnAutherItem> autherItems = new ArrayList<SpecialColumnAutherItem>();
	private SpecialColumnAuthorAdapter adapter;
	/**
	 * Set when a request is handed to the presenter and cleared in showAuthors and
	 * showLoadFailure, so calls in between are dropped.
	 */
	boolean loading = false;
	private SpecialColumnContract2.SpecialColumnPresenter presenter;

	public SpecialColumnAuthersListView(Context context)
	{
		super(context);
		// The context must be a BaseActivity; any other context makes this cast throw
		// ClassCastException.
		activity = (BaseActivity) context;
		init();
	}

	public SpecialColumnAuthersListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = (BaseActivity) context;
		init();
	}

	private void init()
	{
		setIsEmpty(false);
		presenter = new SpecialColumnAuthorPresenter(activity, this);
		adapter = new SpecialColumnAuthorAdapter(activity);
		this.setAdapter(adapter);
		setOnRefreshListener(this);
		setOnLoadMoreListener(this);
	}

	/**
	 * clear shows the full loading view first. isRefresh resets the load-more footer and is passed
	 * to the presenter through setHasMore.
	 */
	public void loadAuthers(boolean clear, boolean isRefresh)
	{
		if (!loading)
		{
			loading = true;
			if (clear)
			{
				showLoadingView();
			}
			if (isRefresh)
			{
				setLoadMoreComplete(false);
			}
			presenter.setHasMore(isRefresh);
		}
	}

	@Override
	public void onRefresh()
	{
		loadAuthers(false, true);
	}

	@Override
	public void onLoadMore()
	{
		loadAuthers(false, false);
	}

	/**
	 * The shown list is cleared and replaced by items on every answer, load-more included. hasNext
	 * decides whether the footer offers more.
	 */
	@Override
	public void showAuthors(List<SpecialColumnAutherItem> items, boolean hasNext)
	{
		loading = false;
		if (autherItems != null)
			autherItems.clear();
		autherItems.addAll(items);
		adapter.setAuthors(autherItems);
		setLoadMoreComplete(hasNext);
		setRefreshing(false);
	}

	@Override
	public void showLoadFailure(QDHttpResp httpResp, String toast)
	{
		setRefreshing(false);
        // Code -10004 shows the error view in place of the list. Code 401 shows the reward dialog
        // and closes the activity. Any other failure shows the given toast text, or the response's
        // message when that text is blank.
        if (httpResp.getCode() == -10004) {
            setLoadingError(httpResp.getErrorMessage());
        } else if (httpResp.getCode() == 401) {
            activity.showRewardDialog();
            activity.finish();
        } else if (FormatUtils.isBlank(toast)) {
            QDToast.show(AppContext.getApplication(), httpResp.getErrorMessage(), false);
        } else {
            QDToast.show(AppContext.getApplication(), toast, false);
        }
		loading = false;
	}

	/**
	 * Left empty: the presenter is created in init, not injected.
	 */
	@Override
	public void setPresenter(SpecialColumnContract2.SpecialColumnPresenter presenter)
	{}

	/**
	 * Calls loadComments on the presenter and then drops the reference, so a second release does
	 * nothing.
	 */
	public void release()
	{
		if (presenter != null)
		{
			presenter.loadComments();
			presenter = null;
		}
	}
}
