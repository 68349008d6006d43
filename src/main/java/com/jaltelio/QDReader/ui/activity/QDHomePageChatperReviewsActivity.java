/*
 * Shows a paged list of chapter reviews for the user whose id arrives in the launching Intent.
 * onCreate builds the refresh layout and adapter, registers this activity as both the refresh and
 * the load-more listener, then requests page 1. Pull-to-refresh resets pageIndex to 1 and replaces
 * the list, while load-more advances pageIndex first and appends; the callback moves pageIndex
 * back when a page fails. After each parsed page, the shared reviews list is handed to the
 * adapter, and hasMorePages compares the server's Count with pageIndex to decide whether load-more
 * stays open.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.AuthorHomeApi;
import com.jaltelio.QDReader.component.entity.homepage.ChapterReviewListBean;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ChapterCommentAdapter2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QDHomePageChatperReviewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private Gson gson;
    /**
     * Holds every page loaded since the last refresh; the adapter is given this same list object
     * after each page.
     */
    private List<ChapterReviewListBean> reviews = new ArrayList();
    /**
     * 1-based page number sent with each request; only onRefresh, onLoadMore and the rollbacks in
     * the callback change it.
     */
    private int pageIndex = 1;
    private int totalCount;
    /**
     * Count taken from the Intent and used only for the subtitle; totalCount holds the server's
     * figure instead.
     */
    private int expectedCount = 0;
    private QDRefreshLayout refreshLayout;
    private ChapterCommentAdapter2 adapter;
    /**
     * Lets the full-screen loading view appear on the first refresh only, not on later
     * pull-to-refresh gestures.
     */
    private boolean firstLoad = true;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.v7_homepage_author_books_activity);
        // Falls back to -1 when the Intent carries no UserId.
        userId = getIntent().getLongExtra("UserId", -1);
        expectedCount = getIntent().getIntExtra("Count", 0);

        initViews();
        bindListeners();
        // Must come after initViews, because loadReviews and its callback dereference
        // refreshLayout and adapter.
        loadReviews(this, true);

        withParams(this, new HashMap());
    }

    private void loadReviews(Context ctx, final boolean isRefresh) {
        if (gson == null) {
            gson = new Gson();
        }

        if (isRefresh && firstLoad) {
            refreshLayout.showLoadingView();
            firstLoad = false;
        }

        AuthorHomeApi.loadFollowList(ctx, userId, pageIndex, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String data, int id) {
                // The spinner is stopped on every success callback, before any of the early
                // returns below.
                refreshLayout.setRefreshing(false);
                if (result == null) {
                    refreshLayout.setIsEmpty(true);
                    refreshLayout.setLoadingError(data);
                    return;
                }

                // Only Result 0 with a Data field counts as a page; any other response falls
                // through to the rollback after this block.
                if (result.optInt("Result") == 0 && result.has("Data")) {
                    JSONObject obj = result.optJSONObject("Data");
                    if (obj == null) {
                        refreshLayout.setIsEmpty(true);
                        refreshLayout.setLoadingError(data);
                        return;
                    }

                    // Updated on every page, so hasMorePages always works from the most recent
                    // total.
                    totalCount = obj.optInt("Count");
                    String list = obj.optString("ChapterReviewList");
                    if (FormatUtils.isBlank(list)) {
                        refreshLayout.setIsEmpty(true);
                        refreshLayout.setLoadingError(data);
                        return;
                    } else {
                        Type type = new TypeToken<ArrayList<ChapterReviewListBean>>() {
                        }.getType();
                        List<ChapterReviewListBean> beanList = gson.fromJson(list, type);
                        // The list is cleared only once a page has been parsed, so a refresh that
                        // returns nothing usable leaves the old items on screen.
                        if (isRefresh) {
                            reviews.clear();
                        }

                        // An empty page during load-more leaves the list unchanged and does not
                        // switch to the empty state.
                        if (beanList == null || beanList.isEmpty()) {
                            if (isRefresh) {
                                refreshLayout.setIsEmpty(true);
                            }
                        } else {
                            reviews.addAll(beanList);
                        }

                        // For example, totalCount 45 gives 3 pages, so load-more is marked
                        // complete after page 3 arrives.
                        if (!hasMorePages()) {
                            refreshLayout.setLoadMoreComplete(true);
                        } else {
                            refreshLayout.setLoadMoreComplete(false);
                        }
                        adapter.setChapterReviews(reviews);
                        adapter.notifyDataSetChanged();
                        return;

                    }
                }
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setLoadingError(data);
            }

            @Override
            public void onFailure(QDHttpResp error, String data) {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                // Without a response body, only the error text is shown and the loaded list stays
                // as it is.
                if (error == null || error.toJson() == null) {
                    refreshLayout.setLoadingError(data);
                    return;
                }

                // With a response body, the adapter's list is dropped and the empty state is
                // shown, whether this was a refresh or a load-more.
                adapter.setChapterReviews((List<ChapterReviewListBean>) null);
                refreshLayout.setIsEmpty(true);
                refreshLayout.setLoadingError(data);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        if (isRefreshing()) {
            setTitle(getResources().getString(AppConfig.getInstance().getUserTokenId() == userId ? R.string.author_my_chapter : R.string.author_ta_chapter));
        } else {
            setTitle(getResources().getString(R.string.author_ta_chapter));
        }
        // The subtitle shows the Intent's expectedCount, not the number of reviews actually
        // loaded.
        setSubTitle(String.format(getResources().getString(R.string.xx_tiao), String.valueOf(expectedCount)));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.refreshlayout);
        refreshLayout.setIsEmpty(false);
        adapter = new ChapterCommentAdapter2(this);
        refreshLayout.setAdapter(adapter);
    }

    // Pages hold 20 reviews each.
    public boolean hasMorePages() {
        // Rounds up by division: totalCount 40 gives 2 pages and 41 gives 3, and the result is
        // true while that page count exceeds pageIndex; totalCount 0 gives 0 pages, so it returns
        // false.
        return (totalCount % 20 == 0 ? totalCount / 20 : totalCount / 20 + 1) > pageIndex;
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting the page before the request makes the refresh fetch page 1, and the callback
        // then clears the list.
        pageIndex = 1;
        loadReviews(this, true);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; a failed load-more rolls it back.
        pageIndex++;
        // Reopens load-more before the request; the callback decides again whether it is complete.
        refreshLayout.setLoadMoreComplete(false);
        loadReviews(this, false);
    }
}
