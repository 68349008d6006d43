/*
 * Loads one feed and its comments with a GET whose cursor is the last comment's id and time plus a
 * page index. A reload resets the cursor to 0 and the page to 1, re-enables load-more and rebuilds
 * both the feed and the list. Load-more keeps the feed and appends. Each success hands the same
 * feed and the whole comment list to a lazily created adapter.
 */
package com.jaltelio.QDReader.ui.activity;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogTrendItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.ui.adapter.MicroBlogTrendAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Detail of one feed (the "id" extra): the feed, then its comments 20 a page; a page asks for the
 * comments after the last one shown.
 */
public class MicroBlogFeedDetailActivity extends MicroBlogDetailBaseActivity {
    private static final int PAGE_SIZE = 20;

    private MicroBlogTrendItem feed;
    private MicroBlogTrendAdapter adapter;

    @Override
    protected void loadData(final boolean isReload) {
        // Zero for both values means reading from the start. They also stay zero on load-more when
        // no comments are shown yet.
        long lastCommentId = 0;
        long lastTime = 0;
        if (isReload) {
            pageIndex = 1;
            // A reload re-enables load-more, which an earlier short page may have ended.
            listView.setLoadMoreComplete(false);
        } else if (items != null && !items.isEmpty()) {
            MicroBlogCommentItem last = items.get(items.size() - 1);
            lastCommentId = last.getId();
            lastTime = last.getTime();
        }
        new QDHttpClient.Builder().build().enqueueGet(toString(),
                Urls.getMicroBlogFeedDetailUrl(trendId, lastCommentId, lastTime, pageIndex, PAGE_SIZE),
                new TypedJsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json, String message, int subCode) {
                        if (json == null) {
                            // A null body is sent to the error path with code -1.
                            onServerError(-1, message);
                            return;
                        }
                        // The feed is parsed from the same JSON only on a reload or the first
                        // load, and it is made not clickable.
                        if (isReload || feed == null) {
                            feed = new MicroBlogTrendItem(json, 0);
                            feed.setClickable(false);
                        }
                        if (isReload || items == null) {
                            items = new ArrayList<>();
                        }
                        JSONArray array = json.optJSONArray("CommentList");
                        int count = array == null ? 0 : array.length();
                        for (int i = 0; i < count; i++) {
                            // The index i restarts at 0 on every page, so it is the position
                            // within the page, not within the whole list.
                            items.add(new MicroBlogCommentItem(array.optJSONObject(i), i, false));
                        }
                        listView.setRefreshing(false);
                        listView.setIsEmpty(false);
                        // For example, 20 comments leave load-more open, while 12 mark the list
                        // complete.
                        listView.setLoadMoreComplete(count < PAGE_SIZE);
                        // The comment bar is hidden when the feed cannot be commented on.
                        commentView.setVisibility(feed.isCanBeCommented() ? android.view.View.VISIBLE : android.view.View.GONE);
                        // Creates the adapter on first use, so the adapter is never null on the
                        // next line.
                        initAdapter();
                        adapter.setTrendAndComments(feed, items);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                    }

                    @Override
                    public void onServerError(int code, String errorMessage) {
                        showLoadError(code, errorMessage);
                    }
                });
    }

    @Override
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new MicroBlogTrendAdapter(this, this, this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void initRiskHandler() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean showPrepare() {
        // Compares the feed author's id with the logged-in user's id, and returns false while the
        // feed or its user is not loaded.
        return feed != null && feed.getUserItem() != null && feed.getUserItem().getUserId() == QDUserManager.getInstance().getUserId();
    }
}
