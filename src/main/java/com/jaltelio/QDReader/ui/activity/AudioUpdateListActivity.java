/*
 * Lists audio books page by page from BookApi.requestCategoryList under a title taken from the
 * intent. onCreate sets up the layout, adapter and dividers, attaches the refresh and load-more
 * listeners, then loads page 1 with a loading view. loadData picks the page and stores the refresh
 * flag in a field before showFooter sends the request. The callback reads that field to decide
 * whether the page replaces or extends audioBookItems, then hands the whole list to the adapter.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AudioBookListAdapter2;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioUpdateListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {
    private String title;
    private AudioBookListAdapter2 adapter;
    /**
     * 1-based page of the latest request. Load-more advances it before sending.
     */
    private int pageIndex;
    private QDRefreshLayout refreshLayout;
    private ArrayList<AudioBookItem> audioBookItems;
    /**
     * Written by loadData before each request and read by the response callback when it runs, so
     * it reflects the latest loadData call.
     */
    private boolean isRefresh = false;

    /**
     * Only the title travels in the intent; the request itself takes no id.
     */
    public static void start(Context ctx, String title) {
        Intent intent = new Intent(ctx, AudioUpdateListActivity.class);
        intent.putExtra("AudioItemTitle", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_audio_list);
        audioBookItems = new ArrayList<>();
        if (getIntent() != null) {
            title = getIntent().getStringExtra("AudioItemTitle");
        }
        // onNoticeClick binds refreshLayout, so it must run before the setup and load steps that
        // use it.
        onNoticeClick();
        showLoadingMore();
        showHeader();
        loadData(true,true);
        Map<String, Object> maps = new HashMap<>();
        // Sends an empty parameter map to withParams.
        withParams(this, maps);
    }

    private void onNoticeClick(){
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        setTitle(title);
    }

    private void showLoadingMore() {
        adapter = new AudioBookListAdapter2(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        DividerItemDecoration divider = new DividerItemDecoration(this, 1, getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        divider.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        divider.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        refreshLayout.getQDRecycleView().addItemDecoration(divider);
    }

    private void showHeader() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Refresh starts over at page 1; load-more moves to the next page. With no network nothing is
     * sent and pageIndex is unchanged. needLoading shows the full loading view and is used only by
     * onCreate.
     */
    private void loadData(boolean isRefresh, boolean needLoading) {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (isRefresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        if (needLoading) {
            refreshLayout.showLoadingView();
        }
        this.isRefresh = isRefresh;
        showFooter();
    }

    private void showFooter() {
        // Requests 20 items of page pageIndex. The response's Data is a plain array of audio
        // books, not an object.
        BookApi.requestCategoryList(this, pageIndex, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jData = response.toJson();
                if (jData != null) {
                    if (jData != null) {
                        int result = jData.optInt("Result", -1);
                        if (result == 0) {
                            JSONArray data = jData.optJSONArray("Data");
                            // A refresh that returns no items empties the list, so the empty view
                            // is shown below instead of stale rows.
                            if (isRefresh && (data == null || data.length() == 0)) {
                                audioBookItems.clear();
                            }
                            if (data != null && data.length() > 0) {
                                // Parsing into tempList first means a JSONException leaves
                                // audioBookItems as it was.
                                ArrayList<AudioBookItem> tempList = new ArrayList<>();
                                try {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jObject = data.getJSONObject(i);
                                        tempList.add(new AudioBookItem(jObject));
                                    }
                                    // Earlier rows are replaced only on refresh; load-more
                                    // appends.
                                    if (isRefresh) {
                                        audioBookItems.clear();
                                        refreshLayout.setRefreshing(false);
                                    }
                                    audioBookItems.addAll(tempList);
                                    refreshLayout.setLoadMoreComplete(false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This call sets the final load-more state from the item count via
                            // ResultCodes.isOk, replacing the false set above. A missing Data
                            // counts as 0 items.
                            refreshLayout.setLoadMoreComplete(ResultCodes.isOk(data != null ? data.length() : 0));
                            refreshLayout.setRefreshing(false);
                            // The empty view appears only when the list holds no rows. An empty
                            // later page keeps the existing rows.
                            if (audioBookItems.size() > 0) {
                                adapter.setAudioBooks(audioBookItems);
                            } else {
                                refreshLayout.setIsEmpty(true);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a server error, a refresh shows Message on the screen, while a
                            // load-more ends paging and leaves pageIndex advanced.
                            if (isRefresh) {
                                refreshLayout.setLoadingError(jData.optString("Message"));
                            } else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                        }
                    } else {
                        if (!refreshLayout.isLoadingMore()) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadingError(jData.has("Message") ? jData.optString("Message") : "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                // Network failures during load-more end the load-more state and step pageIndex
                // back, so that page is requested again next time.
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.setLoadingError(error.getErrorMessage());
                } else {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
            }

        });
    }

    /**
     * Pull-to-refresh restarts at page 1 without the full loading view.
     */
    @Override
    public void onRefresh() {
        loadData(true,false);
    }

    /**
     * Load-more requests the next page without the full loading view.
     */
    @Override
    public void onLoadMore() {
        loadData(false,false);
    }
}
