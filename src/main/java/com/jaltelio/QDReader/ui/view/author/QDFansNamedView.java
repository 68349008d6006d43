/*
 * Loads an author's named fans page by page from CommentApi and shows them in a four-column grid.
 * Construction reads the author id from the hosting activity and starts the first page at once,
 * behind the loading view. Swipe-to-refresh reloads page 1 and replaces the list. Load-more asks
 * for the page after the last one that succeeded and appends to the same list the adapter was
 * given in init.
 */
package com.jaltelio.QDReader.ui.view.author;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.QDAuthorFansItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.adapter.AuthorFansAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the fans that carry an author's fan title, four to a row, loaded page by page. The
 * author is the "AuthorId" extra of the hosting activity.
 */
public class QDFansNamedView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {
    private static final int PAGE_SIZE = 20;

    private AuthorFansAdapter adapter;
    private final List<QDAuthorFansItem> fans = new ArrayList<>();
    /**
     * This stays 0 when the context is not an activity or the intent has no such extra.
     */
    private long authorId;
    /**
     * This is the last page that loaded, and it moves only on success, so a failed load-more asks
     * for the same page again.
     */
    private int pageIndex = 1;

    public QDFansNamedView(Context context) {
        super(context);
        init(context);
    }

    public QDFansNamedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            authorId = ((Activity) context).getIntent().getLongExtra("AuthorId", 0);
        }
        adapter = new AuthorFansAdapter(context);
        adapter.setFans(fans);
        setRowCount(4);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        showLoadingView();
        loadPage(1);
    }

    private void loadPage(final int page) {
        CommentApi.fetchFiltered(getContext(), page, PAGE_SIZE, authorId, false, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                setRefreshing(false);
                JSONObject json = resp.toJson();
                // A missing Result counts as -1, so only an explicit 0 is a success; any other
                // code shows the server's Message.
                if (json == null || json.optInt("Result", -1) != 0) {
                    setLoadingError(json == null ? resp.getErrorMessage() : json.optString("Message"));
                    return;
                }
                // Page 1 clears the list only once its data is in, so a failed refresh keeps the
                // old fans on screen.
                if (page == 1) {
                    fans.clear();
                }
                JSONArray array = json.optJSONArray("Data");
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    fans.add(new QDAuthorFansItem(array.optJSONObject(i)));
                }
                pageIndex = page;
                adapter.notifyDataSetChanged();
                // A short page ends paging: with PAGE_SIZE 20, a page of 20 leaves load-more on,
                // while a page of 13, or of 0, turns it off.
                setLoadMoreComplete(count < PAGE_SIZE);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                setRefreshing(false);
                setLoadingError(resp.getErrorMessage());
            }
        });
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(pageIndex + 1);
    }
}
