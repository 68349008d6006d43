/*
 * Shows the grab results of one red packet as a paged pull-to-refresh list. A refresh resets to
 * page 1, rebuilds the header from the response and clears the accumulated rows; load-more appends
 * the next page. pageIndex always holds the next page to ask for and moves forward only after a
 * successful page. After each page the adapter gets the current header and the whole accumulated
 * list.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookListApi2;
import com.jaltelio.QDReader.component.entity.HongBaoResultHead;
import com.jaltelio.QDReader.component.entity.HongBaoResultItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoResultAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Detail of a red packet: its book and amounts, then who grabbed how much, 20 a page. The book in
 * the header opens only when the screen was reached from outside the book (fromSquare).
 */
public class GetHongBaoResultActivity extends BaseActivity {
    /**
     * Also the end-of-list test: a page with fewer raw entries than this ends load-more.
     */
    private static final int PAGE_SIZE = 20;

    private long hongBaoId;
    /**
     * 1-based, and reset to 1 by every refresh before its request is sent.
     */
    private int pageIndex = 1;
    private QDRefreshLayout refreshLayout;
    private HongBaoResultAdapter adapter;
    private HongBaoResultHead resultHead;
    /**
     * Accumulates across pages and is cleared only when a refresh succeeds, so a failed refresh
     * keeps the old rows in the adapter.
     */
    private final ArrayList<HongBaoResultItem> resultItems = new ArrayList<>();

    public static void start(Context context, long hongBaoId) {
        start(context, hongBaoId, false);
    }

    public static void start(Context context, long hongBaoId, boolean fromSquare) {
        Intent intent = new Intent(context, GetHongBaoResultActivity.class);
        intent.putExtra("hongBaoId", hongBaoId);
        intent.putExtra("fromSquare", fromSquare);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * openResult is just another name for start, with the same defaults.
     */
    public static void openResult(Context context, long hongBaoId) {
        start(context, hongBaoId, false);
    }

    public static void openResult(Context context, long hongBaoId, boolean fromSquare) {
        start(context, hongBaoId, fromSquare);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hongBaoId = getIntent().getLongExtra("hongBaoId", -1L);
        // A missing extra reads as -1, so both a missing id and a non-positive id close the
        // screen. The return is needed because finish() does not stop onCreate.
        if (hongBaoId <= 0) {
            finish();
            return;
        }
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle(getString(R.string.hongbaoxiangqing));

        adapter = new HongBaoResultAdapter(this);
        // The book in the header can be clicked only when fromSquare was passed as true; a missing
        // extra means false.
        adapter.setBookClickable(getIntent().getBooleanExtra("fromSquare", false));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    private void loadPage(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        BookListApi2.loadByLongKeyAlt(this, pageIndex, PAGE_SIZE, hongBaoId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                JSONObject data = json == null ? null : json.optJSONObject("Data");
                if (json == null || json.optInt("Result", -1) != 0 || data == null) {
                    // Result -2 shows the reward dialog in addition to the normal failure handling
                    // below.
                    if (json != null && json.optInt("Result") == -2) {
                        showRewardDialog();
                    }
                    // Reuses this listener's onFailure so the spinner stops and the error text is
                    // shown.
                    onFailure(resp);
                    return;
                }
                if (refresh) {
                    // The header is built only on refresh, so load-more pages keep the first
                    // page's header.
                    resultHead = new HongBaoResultHead(data);
                    resultItems.clear();
                }
                JSONArray list = data.optJSONArray("GrabList");
                // A missing GrabList counts as zero entries, which both shows no new rows and ends
                // load-more.
                int count = list == null ? 0 : list.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Null entries are skipped but still counted, so a page of 20 entries with one
                    // null adds 19 rows and load-more stays open.
                    if (item != null) {
                        resultItems.add(new HongBaoResultItem(item));
                    }
                }
                pageIndex++;
                refreshLayout.setRefreshing(false);
                // For example, 20 entries leave load-more open, while 7 entries mark the list
                // complete.
                refreshLayout.setLoadMoreComplete(count < PAGE_SIZE);
                adapter.setHeadData(resultHead);
                adapter.setResultItems(resultItems);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(resp.getErrorMessage());
            }
        });
    }
}
