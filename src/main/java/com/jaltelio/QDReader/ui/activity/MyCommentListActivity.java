/*
 * Pages through the books the user has commented on, PAGE_SIZE at a time, in a QDRefreshLayout
 * whose refresh and load-more gestures both go through loadPage. The first load happens only when
 * isRefreshing() is true at creation. Otherwise showRewardDialog is shown, and onLoginResult
 * starts the load later. Rows are built in code with the view ids MyCommentViewHolder reads.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CommentReviewApi;
import com.jaltelio.QDReader.component.entity.CommentMineItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.MyCommentViewHolder;

import java.util.ArrayList;

/**
 * The books the user commented on, 20 a page; a row opens the comments on that book
 * (MyCommentDetailActivity). Needs a logged-in user.
 */
public class MyCommentListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private QDRefreshLayout refreshLayout;
    private final ArrayList<CommentMineItem> items = new ArrayList<>();
    /**
     * The next page to request, starting at 1. A refresh resets it and each successful load adds
     * one.
     */
    private int pageIndex = 1;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyCommentViewHolder(createRow(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyCommentViewHolder) holder).bindData(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when started from a non-Activity context, where startActivity
     * requires it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyCommentListActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle(getString(R.string.wodeshuping));
        refreshLayout.setEmptyViewInfo(getString(R.string.zan_wu_ping_lun), R.drawable.v7_ic_empty_comment, false);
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
        // When this check fails, nothing is requested and the loading view is never shown; the
        // screen waits for onLoginResult.
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    @Override
    protected void onLoginResult() {
        // The loading view is shown here because onCreate may have returned before showing it.
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    /**
     * On refresh, restarts at page 1 and replaces items on success; otherwise appends the next
     * page.
     */
    private void loadPage(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        CommentReviewApi.requestReviews(this, pageIndex, PAGE_SIZE, new CommentReviewApi.ReviewCallback() {
            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                // pageIndex is left unchanged on error, so the next attempt asks for the same
                // page.
                refreshLayout.setLoadingError(message);
            }

            @Override
            public void onSuccess(int totalRequest, ArrayList<CommentMineItem> data) {
                if (refresh) {
                    items.clear();
                }
                items.addAll(data);
                pageIndex++;
                refreshLayout.setRefreshing(false);
                // A page shorter than PAGE_SIZE ends loading. For example, 7 items on page 3 make
                // 47 rows, and no further requests follow.
                refreshLayout.setLoadMoreComplete(data.size() < PAGE_SIZE);
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    refreshLayout.setEmptyData(true);
                }
            }

            @Override
            public void onLoginRequired() {
                refreshLayout.setRefreshing(false);
                showRewardDialog();
            }
        });
    }

    /**
     * A row as MyCommentViewHolder reads it: cover, cover badge, book name and comment counts.
     */
    private static LinearLayout createRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(context);
        cover.setId(R.id.ivBookCover);
        ImageView coverIcon = new ImageView(context);
        coverIcon.setId(R.id.ivBookCoverIcon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setId(R.id.tvBookName);
        TextView info = new TextView(context);
        info.setId(R.id.tvInfo);
        texts.addView(name);
        texts.addView(info);
        // Only the cover has a fixed width: 48dp, converted with DensityUtil. The badge and texts
        // wrap their content, and the badge is a sibling placed after the cover rather than laid
        // over it.
        row.addView(cover, new LinearLayout.LayoutParams(DensityUtil.dpToPx(48.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(coverIcon);
        row.addView(texts);
        return row;
    }
}
