/*
 * Shows the red packets the user has sent as a pull-to-refresh list, fetched twenty at a time from
 * RedPacketApi.fetchSentList and drawn with an inset divider under each row. Pulling to refresh
 * resets pageIndex to 0 and calls loadData, and reaching the end calls loadData for the next page.
 * The loading flag lets only one request run at a time. Each successful page replaces or extends
 * sentItems, advances pageIndex and is pushed into a lazily created adapter by refreshAdapter. An
 * empty response asks the hosting BaseActivity to show its reward dialog and restarts paging.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSentItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HourHongBaoSentAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

public class HourHongBaoSentView extends QDRefreshLayout {
    private Context context;
    private int pageIndex;
    /**
     * True from the moment a request is sent until any callback arrives; used to drop overlapping
     * refresh and load-more requests.
     */
    private boolean loading;
    private ArrayList<HourHongBaoSentItem> sentItems;
    private HourHongBaoSentAdapter adapter;
    /**
     * Limits the full loading view to the very first page-0 request.
     */
    private boolean firstLoad = true;

    public HourHongBaoSentView(Context context) {
        super(context);
        this.context = context;
        pageIndex = 0;
        loading = false;
        // Draws after the children, so each divider sits on top of the row content.
        getQDRecycleView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(HourHongBaoSentView.this.context, R.color.item_divider_color));
                // Each divider runs along a child's bottom edge, inset 82dp from its left and 16dp
                // from its right, and is drawn for every attached child, including the last.
                int paddingLeft = DensityUtil.dp2px(82.0f);
                int paddingRight = DensityUtil.dp2px(16.0f);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    canvas.drawLine(view.getLeft() + paddingLeft, view.getBottom(), view.getRight() - paddingRight, view.getBottom(), paint);

                }
            }
        });
        setEmptyViewInfo(context.getString(R.string.zanwuyifajilu), R.drawable.v7_ic_empty_recharge_or_subscript, false);
        setEmptyLayoutPadingTop(DensityUtil.dp2px(0.0f));
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is pending only stops the indicator, leaving pageIndex
                // untouched for the response that will read it.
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

        // Starting over from page 0 resets the load-more completion flag, so paging works again
        // after an earlier end of list.
        if (pageIndex == 0) {
            if (firstLoad) {
                showLoadingView();
                firstLoad = false;
            }
            setLoadMoreComplete(false);
        }

        loading = true;
        // The callback reads pageIndex again when it runs; the loading flag keeps it unchanged
        // until then.
        RedPacketApi.fetchSentList(context, pageIndex, 20, new RedPacketApi.SentRedPacketListCallback() {
            @Override
            public void onLoaded(ArrayList<HourHongBaoSentItem> items) {
                HourHongBaoSentView.this.setRefreshing(false);
                HourHongBaoSentView.this.loading = false;

                // Page 0 replaces the list, creating it on first use and clearing it later; other
                // pages append to it.
                if (pageIndex == 0) {
                    if (sentItems == null) {
                        sentItems = new ArrayList<HourHongBaoSentItem>();
                    } else {
                        sentItems.clear();
                    }
                }
                // items is dereferenced directly here, so this callback must deliver a non-null
                // list.
                sentItems.addAll(items);
                // Whether more pages can be loaded is decided from the size of the page just
                // returned.
                setLoadMoreComplete(ResultCodes.isOk(items.size()));
                // Incremented only after a successful page, so a failure retries the same index.
                pageIndex++;
                refreshAdapter();
            }

            @Override
            public void onFailed(int code, String message) {
                setRefreshing(false);
                loading = false;
                setLoadingError(message);
                // Avoids showing the same message both in the error view and as a toast.
                if (!isErrorViewShowing()) {
                    showErrorToast(message);
                }
            }

            @Override
            public void onEmpty() {
                setRefreshing(false);
                loading = false;
                ((BaseActivity) context).showRewardDialog();
                pageIndex = 0;
            }

        });
    }

    private void refreshAdapter() {
        // The adapter is created and attached on first use; afterwards only its list is replaced
        // and the view redrawn.
        if (adapter == null) {
            adapter = new HourHongBaoSentAdapter(context);
            setAdapter(adapter);
        }

        adapter.setSentItems(sentItems);
        adapter.notifyDataSetChanged();
    }

    private void showErrorToast(String message) {
        // A blank message shows no toast.
        if (!FormatUtils.isBlank(message)) {
            QDToast.show(context, message, 1);
        }
    }

}
