/*
 * Pull-to-refresh list of recharge channels, driven by a ChannelListPresenter built in the
 * constructor with this view as its target. reload shows the loading view, installs a fresh
 * ChargeChannelAdapter, enables pull-to-refresh and applies the last-used and selected charge ways
 * from ChargeInfoSetManager. requestData and each pull then ask the presenter for channels, which
 * come back through setData, showError and the other ChannelView callbacks. The context must be a
 * ChargeSdkActivity.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jaltelio.QDReader.component.entity.recharge.ChannelItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.activity.ChargeSdkActivity;
import com.jaltelio.QDReader.ui.adapter.ChargeChannelAdapter;
import com.jaltelio.QDReader.ui.contract.ChannelContract;
import com.jaltelio.QDReader.ui.presenter.ChannelListPresenter;

import java.util.List;

public class ChargeMainSdkView extends QDRefreshLayout implements ChannelContract.ChannelView {

    ChannelContract.ChannelPresenter presenter;
    LayoutInflater inflater;
    ChargeSdkActivity activity;
    ChargeChannelAdapter adapter;

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull asks the presenter again; the results arrive through the ChannelView
            // callbacks below, not here.
            presenter.loadChannels();
        }
    };

    public ChargeMainSdkView(Context context) {
        this(context, null);
    }

    public ChargeMainSdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ChargeSdkActivity) context;
        inflater = LayoutInflater.from(context);
        presenter = new ChannelListPresenter(context, this);
        setIsEmpty(false);
    }

    @Override
    public void setPresenter(ChannelContract.ChannelPresenter presenter) {

    }

    public void reload() {
        showLoadingView();
        setupAdapter();
    }

    /**
     * A new adapter is created on every reload, so earlier channel data is dropped until the
     * presenter delivers again. loadWayItems runs last so that its null check sees this adapter.
     */
    private void setupAdapter() {
        adapter = new ChargeChannelAdapter(activity);
        setAdapter(adapter);
        setRefreshEnable(true);
        setOnRefreshListener(refreshListener);
        loadWayItems();
    }

    ChargeWayItem firstWayItem;
    ChargeWayItem secondWayItem;

    /**
     * The last-used way becomes the adapter's default and the selected way becomes its selection.
     * Before the first reload there is no adapter, and the values are only stored.
     */
    public void loadWayItems() {
        firstWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
        secondWayItem = ChargeInfoSetManager.getIntence().getSelectedChargeWay();
        if (adapter != null) {
            adapter.setDefaultChannelWay(firstWayItem);
            adapter.setSelectedChannelWay(secondWayItem);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载渠道列表
     */
    public void requestData() {
        presenter.loadChannels();
    }

    @Override
    public void showEmptyState(boolean isLoginFirst) {
        // Only the first-login case switches to the loading view; otherwise nothing changes.
        if (isLoginFirst) {
            showLoadingView();
        }
    }

    @Override
    public void showLoading() {
        setRefreshing(false);
    }

    @Override
    public void showError(String error) {
        setLoadingError(error);
    }

    /**
     * The adapter is used without a null check, so reload must have run before the presenter
     * delivers data.
     */
    @Override
    public void setData(List<ChannelItem> channelItems) {
        adapter.setChannels(channelItems);
    }



}
