/*
 * Lists book lists related to one book list id, taken from the "Parameter" extra, fetching 20 per
 * page through BookActionApi.fetchBookComments. onCreate reads the extra, binds the refresh
 * layout, shows the loading view and requests page 1. A refresh restarts at page 1, and a
 * load-more asks for the current page. Each success parses the "BookLists" array into
 * bookListItems, skipping entries already held, and advances page. refreshAdapter then pushes the
 * list into a lazily created adapter and, on refresh, puts the "Count" total into the title.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDRecomBookListRelationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    /**
     * Raw "BookLists" array from the latest successful response; parseBookLists reads it.
     */
    private JSONArray bookLists;
    private ArrayList<RecomBookListSimpleItem> bookListItems;
    private long bookListId = -1L;
    private Gson gson;
    private BookListAdapter adapter;
    private QDRefreshLayout refreshLayout;
    /**
     * Total taken from the response's "Count" field, with 0 when missing; it is shown in the title
     * only on refresh.
     */
    private int totalCount;
    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a response is
     * parsed.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarEnabled(true);
        this.setContentView(R.layout.qd_no_toolbar_layout);
        // Reads the extra and creates bookListItems; this must run before any response is parsed
        // into that list.
        this.onNoticeClick();
        this.showLoadingMore();
        this.refreshLayout.showLoadingView();
        this.loadRelatedLists(true);
        UedasUidLoader.track("qd_P_more_booklists_include", false);
        HashMap<String, Object> hashMap = new HashMap<>();
        this.withParams(this, hashMap);
    }

    private void onNoticeClick() {
        Intent intent = this.getIntent();
        // Without the extra, bookListId stays -1.
        if (intent.hasExtra("Parameter")) {
            this.bookListId = intent.getLongExtra("Parameter", -1L);
        }
        this.bookListItems = new ArrayList<>();
    }

    private void showLoadingMore() {
        this.refreshLayout = (QDRefreshLayout) this.findViewById(R.id.qdRefreshRecycleView);
        this.refreshLayout.setBackgroundResource(R.color.white);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setOnLoadMoreListener(this);
        this.refreshLayout.setIsEmpty(false);
    }

    @Override
    public void onRefresh() {
        this.loadRelatedLists(true);
    }

    @Override
    public void onLoadMore() {
        this.loadRelatedLists(false);
    }

    /**
     * A refresh resets page and re-opens load-more before the request; !refresh is passed to the
     * API as its last flag.
     */
    private void loadRelatedLists(final boolean refresh) {
        if (refresh) {
            this.page = 1;
            this.refreshLayout.setLoadMoreComplete(false);
        }
        BookActionApi.fetchBookComments(this, this.bookListId, 2, 20, this.page, !refresh, new JsonCallback() {

            @Override
            public void onFailure(QDHttpResp resp, String message) {
                Logger.d("showBook : getRelativeList Failed !!!!");
                QDRecomBookListRelationActivity.this.refreshLayout.setRefreshing(false);
                QDRecomBookListRelationActivity.this.refreshLayout.setIsEmpty(true);
                QDRecomBookListRelationActivity.this.refreshLayout.setLoadingError(message);
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                super.onSuccess(resp);
            }

            @Override
            public void onSuccess(JSONObject jsonObject, String message, int status) {
                Logger.d("showBook : getRelativeList Success");
                // Only a Result of 0 together with a Data object is parsed. Any other reply still
                // reaches refreshAdapter, which stops the spinner and shows the items already
                // held, with page unchanged.
                if (jsonObject.optInt("Result", -1) == 0 && jsonObject.has("Data")) {
                    try {
                        JSONObject data = jsonObject.optJSONObject("Data");
                        QDRecomBookListRelationActivity.this.bookLists = data.optJSONArray("BookLists");
                        QDRecomBookListRelationActivity.this.totalCount = data.optInt("Count", 0);
                        QDRecomBookListRelationActivity.this.parseBookLists(refresh);
                    } catch (Exception exception) {
                        Logger.exception(exception);
                        // A parse exception is logged and sent to this callback's onFailure, which
                        // marks the list empty and shows an error; refreshAdapter still runs
                        // afterwards.
                        this.onFailure(null, "");
                    }
                }
                QDRecomBookListRelationActivity.this.refreshAdapter(refresh);
            }
        });
    }

    private void parseBookLists(boolean refresh) {
        if (refresh) {
            this.bookListItems.clear();
        }
        if (this.gson == null) {
            this.gson = new Gson();
        }
        for (int i = 0; i < this.bookLists.length(); ++i) {
            JSONObject jsonObject = this.bookLists.optJSONObject(i);
            // Null or empty array entries are skipped.
            if (jsonObject == null || jsonObject.length() <= 0) continue;
            RecomBookListSimpleItem item = this.gson.fromJson(jsonObject.toString(), RecomBookListSimpleItem.class);
            // optString returns "" when "bookIntroWords" is absent.
            item.setTempName(jsonObject.optString("bookIntroWords"));
            // Entries equal to one already held, by the item class's equals, are not added again.
            if (this.bookListItems.contains(item)) continue;
            this.bookListItems.add(item);
        }
        this.refreshLayout.setLoadMoreComplete(ResultCodes.isOk(this.bookLists != null ? this.bookLists.length() : 0));
        // For example, the first refresh fetches page 1 and leaves page at 2, so the next
        // load-more asks for page 2.
        ++this.page;
    }

    private void refreshAdapter(boolean refresh) {
        this.refreshLayout.setRefreshing(false);
        if (refresh) {
            // Math.max keeps the title count from going below 0; for example, -1 is shown as 0.
            this.setTitle(String.format(this.getString(R.string.recombooklist_recommendwords_title),
                    Integer.valueOf(Math.max(0, this.totalCount))));
        }
        // The adapter is created and attached on the first response; later responses only swap its
        // items and notify it.
        if (this.adapter == null) {
            this.adapter = new BookListAdapter(this);
            this.adapter.setItems(this.bookListItems);
            this.refreshLayout.setAdapter(this.adapter);
        } else {
            this.adapter.setItems(this.bookListItems);
            this.adapter.notifyDataSetChanged();
        }
    }

}
