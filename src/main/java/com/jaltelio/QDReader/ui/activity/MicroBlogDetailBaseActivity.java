/*
 * Fixes the order of a detail screen's creation: onNoticeClick reads the launch extras, showHeader
 * binds the list and comment bar, and then the first page loads with loadData(true). Subclasses do
 * the loading and fill the shared fields trendId, pageIndex and items. The refresh and load-more
 * listeners call loadData with true and false. Errors go through showLoadError, and a comment
 * posted with REQUEST_COMMENT triggers a reload.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

/**
 * Base of the micro-blog detail screens: the item and its comments in a pull-to-refresh list, with
 * a comment bar below. The item id comes in the "id" extra. Subclasses load pages in loadData and
 * create their adapter in initAdapter.
 */
public abstract class MicroBlogDetailBaseActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Request code for the comment screen; only an OK result with this code reloads.
     */
    private static final int REQUEST_COMMENT = 1001;

    protected long trendId;
    protected int pageIndex = 1;
    protected int loadState;
    protected QDRefreshLayout listView;
    protected View commentView;
    /**
     * Null until a subclass's first successful load; showLoadError treats null the same as empty.
     */
    protected ArrayList<MicroBlogCommentItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comment_detail);
        // The extras must be read before any load uses trendId, and showHeader must run before
        // listView is used just below, since it assigns listView.
        onNoticeClick();
        showHeader();
        listView.showLoadingView();
        loadData(true);
    }

    /**
     * Reads the launch extras.
     */
    protected void onNoticeClick() {
        // A missing extra reads as -1.
        trendId = getIntent().getLongExtra("id", -1);
    }

    /**
     * Binds the list and the comment bar.
     */
    protected void showHeader() {
        listView = (QDRefreshLayout) findViewById(R.id.content_layout);
        commentView = findViewById(R.id.vSend);
        commentView.setOnClickListener(this);
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        listView.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vSend) {
            // When isRefreshing() is false, the reward dialog is shown and the comment screen does
            // not open.
            if (!isRefreshing()) {
                showRewardDialog();
            } else {
                MicroBlogTrendCommentDeliverActivity.launchComment(this, REQUEST_COMMENT, trendId, 0);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A posted comment reloads the first page so it shows up.
        if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
            loadData(true);
        }
    }

    @Override
    protected void onLoginResult() {
        super.onLoginResult();
        // Runs the subclass redraw after the base class has handled the login result.
        initRiskHandler();
    }

    /**
     * A failed page keeps what is shown; with nothing shown the list shows the error.
     */
    protected void showLoadError(int code, String message) {
        listView.setRefreshing(false);
        // For example, a failed load-more with 30 comments shown only shows the message, while a
        // failed first load replaces the list with the error view.
        if (items == null || items.isEmpty()) {
            listView.setLoadingError(message);
        } else {
            showSection(message);
        }
    }

    protected abstract void loadData(boolean isReload);

    protected abstract void initAdapter();

    /**
     * Redraws the list after the login state changed.
     */
    protected abstract void initRiskHandler();

    /**
     * Whether the logged-in user wrote the item.
     */
    protected abstract boolean showPrepare();
}
