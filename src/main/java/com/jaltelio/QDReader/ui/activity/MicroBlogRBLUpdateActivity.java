/*
 * Shows a paged feed in a refreshable list: setup makes this activity the refresh and load-more
 * listener and gives the adapter the shared feedItems list. Pull-to-refresh and load-more both go
 * through loadData. loadData uses the loading flag to block overlapping requests, resets paging on
 * reload, and calls MicroBlogApi.getFeedList with the timestamp cursor, page index and page size.
 * A successful page reaches onDataLoaded, which replaces or appends items, advances pageIndex and
 * moves lastTimeStamp to the last item's timestamp for the next request.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.api.listener.ItemCallback;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseQDCommonAdapter;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.BookFeedViewHolder;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 书单动态
 */

public class MicroBlogRBLUpdateActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener{

    private QDRefreshLayout refreshLayout;
    /**
     * Cursor sent with each request: 0 on reload, otherwise the timestamp of the last held item,
     * set by showLoadingMore.
     */
    private long lastTimeStamp;
    /**
     * One-based page number, reset to 1 on reload and incremented after each non-empty page.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * True while a getFeedList request is outstanding; loadData returns early while it is set, so
     * a refresh and a load-more cannot run at once.
     */
    private boolean loading;
    private BaseQDCommonAdapter<MicroBlogFeedItem> adapter;
    /**
     * Created lazily when the first page is handled and given to the adapter once; later pages
     * change this same list, and the adapter sees the changes after notifyDataSetChanged.
     */
    private ArrayList<MicroBlogFeedItem> feedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_no_toolbar_layout);
        // Must run before the isRefreshing branch below, because it assigns refreshLayout, which
        // that branch uses.
        onNoticeClick();

        // Set before the first loadData call, which sends it with every request.
        pageSize = 20;
        // A request starts here only when isRefreshing() is true; otherwise showRewardDialog is
        // called and nothing loads until another trigger.
        if (isRefreshing()) {
            refreshLayout.showLoadingView();
            loadData(true);
        } else {
            showRewardDialog();
        }

        Map<String, Object> map = new HashMap<>();
        withParams(this, map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, RESULT_OK reloads from page 1 with the loading view, and any other
        // result closes the activity.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                refreshLayout.showLoadingView();
                loadData(true);
            } else {
                finish();
            }
        }
    }

    private void onNoticeClick(){
        setTitle(String.format("%1$s%2$s", getString(R.string.shudan), getString(R.string.dongtai)));

        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        refreshLayout.addDecoration(DividerItemDecoration
                .create(this, R.color.color_e6ebf2, 48, 16));
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwu_gengxin), R.drawable.v7_ic_empty_book_or_booklist,
                false);
        // Empty-state checking stays off until onDataLoaded turns it on, so the empty view cannot
        // appear before the first answer.
        refreshLayout.setCheckEmpty(false);
        adapter = new BaseQDCommonAdapter<MicroBlogFeedItem>(this) {

            @Override
            protected AbstractBindViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.microblog_item_base_layout, parent, false);
                // Each row's own divider is hidden; the decoration added to the list draws the
                // separators.
                view.findViewById(R.id.view_divider).setVisibility(View.GONE);
                BookFeedViewHolder vh = new BookFeedViewHolder(view);
                return vh;
            }
        };
        refreshLayout.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public void onClick(View v) {

    }

    private void loadData(final boolean isReload) {

        if (loading) {
            return;
        }
        refreshLayout.setCheckEmpty(false);
        // With no network, the spinner stops and the message for code -10004 is shown. It becomes
        // a full loading error when nothing is listed yet, and goes to showSection when items are
        // already present.
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            if (feedItems == null || feedItems.size() < 1) {
                refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            } else {
                showSection(ErrorCode.getResultMessage(-10004));
            }
            return;
        }

        // A reload restarts paging at cursor 0 and page 1, and clears the load-more-complete flag
        // so paging can continue.
        if (isReload) {
            lastTimeStamp = 0;
            pageIndex = 1;
            refreshLayout.setLoadMoreComplete(false);
        }
        loading = true;
        MicroBlogApi.getFeedList(this, lastTimeStamp, pageIndex, pageSize, new ItemCallback<MicroBlogFeedItem>() {
            @Override
            public void onSuccess(final ArrayList<MicroBlogFeedItem> arrayList) {
                loading = false;
                refreshLayout.setRefreshing(false);
                onDataLoaded(isReload, arrayList);
            }

            @Override
            public void onError(int code, String msg) {
                loading = false;
                // A blank message from the callback falls back to the text for its error code.
                if (FormatUtils.isBlank(msg)) {
                    msg = ErrorCode.getResultMessage(code);
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(msg);
                // The message goes to showSection only when setLoadingError left no error view
                // showing.
                if (!refreshLayout.isErrorViewShowing()) {
                    showSection(msg);
                }
            }

            @Override
            public void onStart() {
                // onStart clears loading and the spinner, then calls showRewardDialog, as onCreate
                // does when isRefreshing() is false.
                loading = false;
                refreshLayout.setRefreshing(false);
                showRewardDialog();
            }
        });
    }

    private void onDataLoaded(boolean isReload, ArrayList<MicroBlogFeedItem> arrayList){
        // Reloads, and any page while pageIndex is still 1 or lower, clear the held items. The
        // list object is kept because the adapter holds it.
        if (isReload || pageIndex <= 1) {
            if (feedItems != null) {
                feedItems.clear();
            }
        }

        if (feedItems == null) {
            feedItems = new ArrayList<>();
            adapter.setItems(feedItems);
        }

        int size = arrayList == null ? 0 : arrayList.size();
        // Example: a reload that gets 20 items appends them, moves the cursor to item 20's
        // timestamp and raises pageIndex from 1 to 2. A null or empty page leaves both unchanged
        // and marks load-more complete below.
        if (size > 0) {
            if (!feedItems.contains(arrayList)) {
                feedItems.addAll(arrayList);
            }
            showLoadingMore();

            pageIndex++;
        }
        // Empty checking is switched on only here, once the list holds the result.
        refreshLayout.setCheckEmpty(true);
        refreshLayout.setLoadMoreComplete(size < 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the lastTimeStamp cursor to the last held item. An empty list resets it to 0, and a
     * null last item leaves it unchanged.
     */
    private void showLoadingMore() {
        int itemCount = feedItems == null ? 0 : feedItems.size();

        if (itemCount < 1) {
            lastTimeStamp = 0;
        } else {
            MicroBlogFeedItem item = feedItems.get(itemCount - 1);
            if (item != null) {
                lastTimeStamp = item.getTimeStamp();
            }
        }
    }

}
