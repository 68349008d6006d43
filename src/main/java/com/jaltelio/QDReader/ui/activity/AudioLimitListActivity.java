/*
 * Shows a paged list of limited-free audio books; the static start helper opens it. onCreate sets
 * up the refresh layout and adapter, then loadData(true) fetches page 1. Pull-to-refresh and
 * load-more call back into loadData with the refresh flag set or cleared. Each successful page is
 * flattened into bookLimitItems as one date-range header row followed by one row per audio book,
 * and the whole list goes to the adapter again. pageIndex and bookLimitItems are shared between
 * loadData and the response callbacks, which decide whether a page replaces or extends the list.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.BookLimitItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookLimitAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioLimitListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private BookLimitAdapter adapter;
    /**
     * Built up across pages and passed whole to the adapter after each successful page. A refresh
     * clears it only once the new response has arrived with a Data object.
     */
    private List<BookLimitItem> bookLimitItems = new ArrayList<>();
    private QDRefreshLayout refreshLayout;
    /**
     * 1-based page number of the most recent request. It stays 0 until a loadData call with
     * network available sets it to 1.
     */
    private int pageIndex;

    /**
     * Launches the activity with no extras, and onCreate reads none.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, AudioLimitListActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_book_limit_list);
        getIntent();
        setTitle(getString(R.string.xianshi_title));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        // The empty view stays hidden until a response shows there is nothing to list.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        adapter = new BookLimitAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // The loading view is shown before the first request so the screen has an indicator while
        // page 1 is fetched.
        refreshLayout.showLoadingView();
        loadData(true);
        // Passes an empty parameter map to withParams, whereas AudioListActivity and
        // AudioTopicActivity put an mTitle entry in theirs.
        Map<String, Object> maps = new HashMap<>();
        withParams(this, maps);
    }

    /**
     * Requests one page of 20 items. isRefresh true restarts from page 1 and re-enables load-more;
     * false asks for the page after pageIndex. With no network it only shows the message for code
     * -10004 and leaves pageIndex and the list unchanged.
     */
    private void loadData(final boolean isRefresh) {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (isRefresh) {
            pageIndex = 1;
            // Clears any earlier end-of-list state so paging can resume after a refresh.
            refreshLayout.setLoadMoreComplete(false);
        } else {
            // pageIndex is advanced before the request and is rolled back on a network failure,
            // so a failed load-more asks for the same page again on the next attempt.
            pageIndex++;
        }
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        httpClient.enqueueGet(toString(), Urls.getAudioLimitFreeListUrl(pageIndex, 20), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jData = response.toJson();
                if (jData != null) {
                    try {
                        // optInt returns 0 when Result is absent, so a missing field takes the
                        // same path as success here.
                        int result = jData.optInt("Result");
                        if (result == 0) {
                            JSONObject data = jData.optJSONObject("Data");
                            if (data != null) {
                                // Old rows are dropped only after a refresh has returned a Data
                                // object, so a failed refresh keeps the previous list on screen.
                                if (isRefresh) {
                                    bookLimitItems.clear();
                                }
                                JSONArray audioInfos = data.optJSONArray("AudioInfos");
                                String startData = data.optString("StartDate");
                                String endData = data.optString("EndDate");
                                // Each non-empty page adds its own header row before its books.
                                // Example: a page of 3 books appends 4 rows: a header (ViewType 2)
                                // with StartDate and EndDate, two book rows (ViewType 1), and a
                                // third book row with isGroupLast set.
                                if (audioInfos != null && audioInfos.length() > 0) {
                                    BookLimitItem bookLimitItem = new BookLimitItem();
                                    bookLimitItem.ViewType = 2;
                                    bookLimitItem.StartData = startData;
                                    bookLimitItem.EndData = endData;
                                    bookLimitItems.add(bookLimitItem);
                                    for (int i = 0; i < audioInfos.length(); i++) {
                                        JSONObject audioInfo = audioInfos.getJSONObject(i);
                                        AudioBookItem audioBookItem = new AudioBookItem(audioInfo);
                                        BookLimitItem bookLimit = new BookLimitItem();
                                        bookLimit.AudioBookItem = audioBookItem;
                                        bookLimit.ViewType = 1;
                                        if (i == audioInfos.length() - 1) {
                                            bookLimit.isGroupLast = true;
                                        }
                                        bookLimitItems.add(bookLimit);
                                    }
                                } else {
                                    // A page with no AudioInfos is taken as the end of the list.
                                    // The rows already held are still pushed to the adapter below.
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                                refreshLayout.setRefreshing(false);
                                adapter.setItems(bookLimitItems);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Result is 0 but there is no Data object: if rows exist, paging
                                // is marked complete; otherwise the empty view is shown.
                                refreshLayout.setRefreshing(false);
                                if (bookLimitItems.size() > 0) {
                                    refreshLayout.setLoadMoreComplete(true);
                                } else {
                                    refreshLayout.setIsEmpty(true);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // On refresh, a server error replaces the screen with its Message. On
                            // load-more it only marks paging complete, and pageIndex keeps its
                            // advanced value.
                            if (isRefresh) {
                                refreshLayout.setLoadingError(jData.optString("Message"));
                            } else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                        }
                    } catch (Exception ex) {
                        ex.getStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                // A refresh failure shows the error without touching pageIndex, which the next
                // refresh resets to 1 anyway.
                if (!isRefresh) {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
                refreshLayout.setLoadingError(error.getErrorMessage());
            }
        });
    }

    /**
     * Load-more from the layout requests the page after pageIndex.
     */
    @Override
    public void onLoadMore() {
        loadData(false);
    }

    /**
     * Pull-to-refresh reloads from page 1.
     */
    @Override
    public void onRefresh() {
        loadData(true);
    }
}
