/*
 * Shows the user's received red packets as a pull-to-refresh list, fetched twenty at a time from
 * RedPacketApi.fetchReceivedList. Pulling to refresh resets pageIndex to 0 and calls loadData, and
 * reaching the end calls loadData for the next page. The loading flag keeps these to one request
 * at a time. A successful response replaces or extends receivedItems, stores the totals, advances
 * pageIndex and hands everything to a lazily created adapter through refreshAdapter. An empty
 * response asks the hosting BaseActivity to show its reward dialog and resets paging.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HourHongBaoReceivedAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

public class HourHongBaoReceivedView extends QDRefreshLayout {
    private Context context;
    private int pageIndex;
    /**
     * Set just before a request and cleared in every callback; while it is true, loadData and the
     * refresh listener drop new requests, so pageIndex only changes between responses.
     */
    private boolean loading;
    /**
     * Totals from the latest successful response, passed to the adapter together with the list on
     * each refresh.
     */
    private int totalCount;
    private int totalAmount;
    private ArrayList<HourHongBaoReceivedItem> receivedItems;
    private HourHongBaoReceivedAdapter adapter;
    /**
     * Only the first page-0 request shows the full loading view; later refreshes rely on the
     * pull-to-refresh indicator.
     */
    private boolean firstLoad = true;

    public HourHongBaoReceivedView(Context context) {
        super(context);
        this.context = context;
        pageIndex = 0;
        loading = false;
        setEmptyViewInfo(this.context.getString(R.string.zanwuyilingquhongbao), R.drawable.v7_ic_empty_recharge_or_subscript, false);
        setEmptyLayoutPadingTop(DensityUtil.dp2px(0.0f));
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a pending request only stops the indicator, so pageIndex is not
                // reset under a response that will still read it.
                if (loading) {
                    setRefreshing(false);
                    return;
                }
                pageIndex = 0;
                loadData();
            }
        });
        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }


    public void loadData() {
        if (loading) {
            return;
        }

        // Page 0 resets the load-more completion flag, so paging can resume after an earlier page
        // ended the list.
        if (pageIndex == 0) {
            if (firstLoad) {
                showLoadingView();
                firstLoad = false;
            }
            setLoadMoreComplete(false);
        }

        loading = true;
        // Requests 20 items at the current pageIndex; onLoaded reads pageIndex again to decide
        // between replacing and appending.
        RedPacketApi.fetchReceivedList(context, pageIndex, 20, new RedPacketApi.ReceivedRedPacketListCallback() {
            @Override
            public void onLoaded(int totalAmount, int totalCount, ArrayList<HourHongBaoReceivedItem> items) {
                HourHongBaoReceivedView.this.setRefreshing(false);
                HourHongBaoReceivedView.this.loading = false;
                HourHongBaoReceivedView.this.totalCount = totalCount;
                HourHongBaoReceivedView.this.totalAmount = totalAmount;

                // Page 0 replaces the list, creating it on first use and clearing it afterwards;
                // later pages append, so pages 0 and 1 of 20 items each leave 40 items.
                if (pageIndex == 0) {
                    if (receivedItems == null) {
                        receivedItems = new ArrayList<HourHongBaoReceivedItem>();
                    } else {
                        receivedItems.clear();
                    }
                }
                if (items != null) {
                    receivedItems.addAll(items);
                }
                // A null item list is counted as zero for the load-more decision and adds nothing
                // to the list.
                setLoadMoreComplete(ResultCodes.isOk(items == null ? 0 : items.size()));
                // Advanced only on success, so a failed page is requested again with the same
                // index.
                pageIndex++;
                refreshAdapter();
            }

            @Override
            public void onFailed(int code, String message) {
                setRefreshing(false);
                loading = false;
                setLoadingError(message);
                // The toast appears only when the error view is not showing, so the message is not
                // displayed twice.
                if (!isErrorViewShowing()) {
                    showErrorToast(message);
                }
            }

            @Override
            public void onEmpty() {
                // The cast below requires the context to be a BaseActivity; resetting pageIndex
                // makes the next load start from the first page.
                setRefreshing(false);
                loading = false;
                ((BaseActivity) context).showRewardDialog();
                pageIndex = 0;
            }

        });
    }

    private void refreshAdapter() {
        // The adapter is created and attached once; later calls only hand it the current totals
        // and list and redraw.
        if (adapter == null) {
            adapter = new HourHongBaoReceivedAdapter(context);
            setAdapter(adapter);
        }

        adapter.setData(totalCount, totalAmount, receivedItems);
        adapter.notifyDataSetChanged();
    }

    private void showErrorToast(String message) {
        // Blank messages produce no toast.
        if (!FormatUtils.isBlank(message)) {
            QDToast.show(context, message, 1);
        }
    }

}
