/*
 * Pull-to-refresh list of recharge ways, grouped by ChargeWayAdapter. refresh shows the loading
 * view, installs a new adapter and marks the last-used and selected charge ways from
 * ChargeInfoSetManager. loadData fetches the groups through RechargeApi, and a pull calls loadData
 * again. A successful non-empty response replaces the adapter's items, while a non-zero result or
 * an error callback shows an error message. The context must be a ChargeActivity, whose fromType
 * is passed with each request.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.activity.ChargeActivity;
import com.jaltelio.QDReader.ui.adapter.ChargeWayAdapter;

import java.util.ArrayList;

public class ChargeMainView extends QDRefreshLayout {

    ChargeActivity activity;
    LayoutInflater inflater;
    ChargeWayAdapter adapter;

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull passes flag true, so the request receives false as its first argument;
            // showProgress false skips the log line.
            loadData(true, false);
        }

    };

    public ChargeMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ChargeActivity) context;
        inflater = LayoutInflater.from(context);
    }

    public ChargeMainView(Context context) {
        super(context);
        activity = (ChargeActivity) context;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        showLoadingView();
        setupAdapter();
        initEmptyState();
    }

    private void initEmptyState() {
    }

    private void setupAdapter() {
        adapter = new ChargeWayAdapter(activity, null);
        setAdapter(adapter);
        setOnRefreshListener(refreshListener);
        loadWayItems();
    }

    ChargeWayItem firstWayItem;
    ChargeWayItem secondWayItem;

    /**
     * There is no null check here, so the adapter must already exist; setupAdapter ensures this by
     * calling this method after creating it.
     */
    public void loadWayItems() {
        firstWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
        secondWayItem = ChargeInfoSetManager.getIntence().getSelectedChargeWay();
        adapter.setHighlightItem(firstWayItem);
        adapter.setSelectedItem(secondWayItem);
    }

    /**
     * Only notifies once a non-empty group list has been loaded, so a call before any response
     * does nothing.
     */
    public void refreshAdapter() {
        if (adapter != null && groupItems != null && groupItems.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

     ArrayList<ChargeWayGroupItem> groupItems;

    /**
     * 加载充值数据
     *
     * @param flag
     * @param showProgress
     */
    public void loadData(final boolean flag, boolean showProgress) {
        if (showProgress) {
            Logger.d("loading");
        }
        // The request's first argument is the inverse of flag. The activity and its fromType are
        // passed as the last two arguments.
        RechargeApi.getChargeInfo(!flag, new ChargeCallback() {

            public void onSuccess(final ReChargeRespItem respItem) {
                setRefreshing(false);
                // A Result of 0 with non-empty ArrayList data shows the groups. A Result of 0 with
                // empty or non-list data only stops the refresh spinner and leaves the previous
                // list in place. Any other Result shows the server's message.
                if (respItem.Result == 0) {
                    if(respItem.Data instanceof ArrayList){
                        // The cast is unchecked: the code verifies only that Data is an ArrayList,
                        // not the type of its elements.
                        groupItems = (ArrayList<ChargeWayGroupItem>) respItem.Data;
                        if(groupItems != null && groupItems.size() > 0){
                            showGroups(groupItems);
                        }
                    }
                } else {
                    setLoadingError(respItem.Message);
                }
            }

            public void onError(int code, String msg) {
                // The message comes from the numeric code through ErrorCode; the msg argument is
                // not shown.
                setLoadingError(ErrorCode.getResultMessage(code));
            }
        }, activity, activity.fromType);

    }


    /**
     * Stops the spinner, hands the groups to the adapter and redraws the list. refreshAdapter
     * later reuses this same adapter without reloading.
     */
    private void showGroups(ArrayList<ChargeWayGroupItem> chargeWayGroupItems) {
        setRefreshing(false);
        adapter.loadItems(chargeWayGroupItems);
        adapter.notifyDataSetChanged();
    }

}
