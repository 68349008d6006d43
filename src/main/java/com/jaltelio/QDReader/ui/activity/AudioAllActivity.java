/*
 * Shows a paged, pull-to-refresh list of audio books. onCreate wires the refresh layout, adapter
 * and listeners, then calls loadData for the first page. loadData picks the page number and sets
 * the shared refreshing flag, and showFooter requests that page 20 items at a time. The
 * asynchronous callback reads pageIndex and refreshing back to decide whether to replace or extend
 * audioBooks. Pull-to-refresh and load-more both re-enter through loadData, so these two fields
 * are state shared between the request side and the response.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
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

public class AudioAllActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,  QDOverScrollRefreshLayout.LoadMoreListener{
    private QDRefreshLayout refreshLayout;
    private AudioBookListAdapter2 adapter;
    private ArrayList<AudioBookItem> audioBooks;

    /**
     * Total reported by the server; in the code shown it is only used to fill the title.
     */
    private int totalCount;
    /**
     * 1-based number of the last requested page; a failed load-more rolls it back so the next
     * attempt asks for the same page.
     */
    private int pageIndex;
    /**
     * Whether the request in flight is a refresh from page 1 rather than a load-more; loadData
     * sets it before each request and the callback reads it.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_audio_list);

        UedasUidLoader.track("qd_P_TingShuLibrary", false);

        // Must exist before any response arrives, because the callback adds into this same list
        // and hands it to the adapter.
        audioBooks = new ArrayList<>();
        onNoticeClick();
        showLoadingMore();
        showHeader();
        // First load refreshes from page 1 and shows the full loading view rather than the pull
        // indicator.
        loadData(true, true);
        Map<String, Object> params = new HashMap<>();
        withParams(this, params);
    }

    private void onNoticeClick() {
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        setTitle(getString(R.string.audio_list_title));
    }

    private void showLoadingMore() {
        adapter = new AudioBookListAdapter2(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1,
                getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        decoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        decoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        refreshLayout.getQDRecycleView().addItemDecoration(decoration);
    }


    private void showHeader() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private void loadData(boolean isRefresh, boolean isFirstLoading) {
        // Without network no request is sent, and pageIndex and refreshing are left as they were.
        if (!NetworkUtil.isNetworkAvailable()) {
            String msgString = ErrorCode.getResultMessage(-10004);
            refreshLayout.setLoadingError(msgString);
        } else {
            if (isRefresh) {
                // Refresh always restarts at page 1 and re-enables load-more; for example, after
                // paging to page 4 a pull sets pageIndex back to 1.
                pageIndex = 1;
                refreshLayout.setLoadMoreComplete(false);
            } else {
                // Load-more advances before sending; for example, pageIndex 2 becomes 3 and
                // showFooter asks for page 3.
                pageIndex++;
            }
            if (isFirstLoading) {
                refreshLayout.showLoadingView();
            }
            // Stored in a field because the response callback has no access to the isRefresh
            // argument.
            refreshing = isRefresh;
            showFooter();
        }
    }

    private void showFooter() {
        // Requests page pageIndex with 20 items per page; the second argument is passed as 0.
        BookApi.requestRankList(this, 0, pageIndex, 20, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // Undoes the increment made in loadData so the failed page is requested again; a
                // refresh stays at page 1.
                if (!refreshing) {
                    pageIndex--;
                }
                // A failure during load-more only ends the footer loading; otherwise the error
                // replaces the list.
                if(!refreshLayout.isLoadingMore()) {
                    refreshLayout.setLoadingError(qdHttpResp.getErrorMessage());
                } else {
                    refreshLayout.setLoadMoreComplete(false);
                }
            }

            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject jsonObject = qdHttpResp.toJson();
                if (jsonObject != null) {
                    // A missing Result defaults to -1, so only an explicit 0 counts as success.
                    int result = jsonObject.optInt("Result", -1);
                    if (result == 0) {
                        JSONObject data = jsonObject.optJSONObject("Data");
                        if(data != null) {
                            totalCount = data.optInt("TotalCount");
                            // For example, TotalCount 57 fills the count format of the title with
                            // 57.
                            setTitle(String.format(getString(R.string.audio_list_title_count), totalCount));

                            JSONArray array = data.optJSONArray("Data");
                            if (array != null && array.length() > 0) {
                                ArrayList<AudioBookItem> resultList = new ArrayList();
                                try {
                                    // Items are parsed into a separate list first, so a
                                    // JSONException partway through leaves audioBooks unchanged.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        AudioBookItem audioBookItem = new AudioBookItem(json);
                                        resultList.add(audioBookItem);
                                    }
                                    // Old items are dropped only after a new first page has
                                    // parsed, so a failed refresh keeps the previous list.
                                    if(refreshing){
                                        audioBooks.clear();
                                        refreshLayout.setRefreshing(false);
                                    }
                                    // Whether paging counts as complete is decided by
                                    // ResultCodes.isOk applied to the number of items in this
                                    // batch.
                                    refreshLayout.setLoadMoreComplete(ResultCodes.isOk(resultList.size()));
                                    audioBooks.addAll(resultList);
                                    // The adapter receives the whole accumulated list, not just
                                    // the new page.
                                    adapter.setAudioBooks(audioBooks);
                                } catch (JSONException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            } else {
                                // An empty page ends the pull indicator. On refresh it shows the
                                // empty view; on load-more it marks paging finished.
                                refreshLayout.setRefreshing(false);
                                if (refreshing) {
                                    refreshLayout.setIsEmpty(true);
                                } else {
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if(!refreshLayout.isLoadingMore()){
                        // A non-zero Result is shown as an error only when not loading more;
                        // during load-more the response makes no view change.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadingError(jsonObject.has("Message") ? jsonObject.optString("Message") : "");
                    }
                }
            }
        });
    }
    @Override
    public void onRefresh(){
        // Pull-to-refresh reloads page 1 without the full loading view.
        loadData(true, false);
    }
    @Override
    public void onLoadMore() {
        // Reaching the end of the list requests the next page.
        loadData(false, false);
    }
}
