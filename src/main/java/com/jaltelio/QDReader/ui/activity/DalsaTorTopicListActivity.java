/*
 * Shows a paged list of comic topics, 20 per request. onCreate sets the title, refresh layout and
 * adapter, registers this activity for pull-to-refresh and load-more, and loads page 1 through
 * requestData. requestData sets page and refreshing before onNoticeClick sends the request. Every
 * failed outcome, whether no JSON, a non-zero Result or missing Data, goes to onFailure, which
 * ends the refresh or steps page back and then shows the response's error message.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.ComicTopic;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicTopicAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画社区 话题列表
 */

public class DalsaTorTopicListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private ComicTopicAdapter adapter;

    /**
     * All topics loaded so far. A refresh clears the list once a non-empty first page arrives, and
     * a load-more appends to it.
     */
    private ArrayList<ComicTopic> topics;
    private int totalCount;
    /**
     * 1-based page of the last request. It is set before the request is sent and decremented when
     * a load-more fails.
     */
    private int page = 1;
    private QDRefreshLayout refreshLayout;
    /**
     * The callbacks read this when the response arrives, to choose between replacing and
     * appending.
     */
    private boolean refreshing = false;
    private boolean firstLoad = true;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DalsaTorTopicListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_topiclist);
        UedasUidLoader.track("qd_P_zhuantilist_comic", false);
        topics = new ArrayList<>();
        // showLoadingMore assigns refreshLayout and, through showHeader, the adapter. Both must
        // exist before showFooter registers the listeners and requestData sends a request.
        showLoadingMore();
        showFooter();
        requestData(true, true);
        withParams(this, new HashMap<String, Object>());
    }

    /**
     * When offline, shows the network error and leaves page unchanged. Otherwise a refresh sets
     * page to 1 and a load-more adds 1. The full-screen loading view appears only on the first
     * load, and only when notShowLoadingView is true.
     */
    private void requestData(boolean isRefresh, boolean notShowLoadingView) {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }
        if (notShowLoadingView) {
            if (firstLoad) {
                refreshLayout.showLoadingView();
                firstLoad = false;
            }
        }
        refreshing = isRefresh;
        onNoticeClick();
    }

    private void onNoticeClick() {
        ComicSquareApi.requestComicPage(this, page, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jsonObject = response.toJson();
                if (jsonObject == null) {
                    // Sending this to onFailure makes a body that isn't JSON behave like a network
                    // failure, page rollback included.
                    onFailure(response);
                    return;
                }
                if (jsonObject.optInt("Result", -1) == 0) {
                    jsonObject = jsonObject.optJSONObject("Data");
                    if (jsonObject != null) {
                        totalCount = jsonObject.optInt("TotalCount");
                        JSONArray jsonArray = jsonObject.optJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ComicTopic> addItems = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ComicTopic item = new ComicTopic(jsonArray.optJSONObject(i));
                                addItems.add(item);
                            }
                            // Old topics are dropped only when a non-empty page arrives, so a
                            // refresh that fails keeps them on screen.
                            if (refreshing) {
                                topics.clear();
                                refreshLayout.setRefreshing(false);
                            }
                            topics.addAll(addItems);
                            refreshLayout.setLoadMoreComplete(ResultCodes.isOk(addItems == null ? 0 : addItems.size()));
                            adapter.setItems(topics);
                        } else {
                            // An empty refresh shows the empty view. An empty load-more ends
                            // loading and topics already loaded stay in the list.
                            refreshLayout.setRefreshing(false);
                            if (refreshing) {
                                refreshLayout.setIsEmpty(true);
                            } else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        onFailure(response);
                    }
                } else {
                    // A non-zero Result shows the response's error message, not the server's
                    // Message field.
                    onFailure(response);
                }
            }

            // Example: a load-more for page 2 fails, so page goes back to 1 and the next load-more
            // asks for page 2 again. A failed refresh only stops its spinner, since page stays at
            // 1. The message is shown only if no error view is already up.
            @Override
            public void onFailure(QDHttpResp response) {
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                } else {
                    page--;
                }
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(response.getErrorMessage());
                }
            }
        });
    }

    private void showLoadingMore() {
        setTitle(R.string.comic_column);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.search_no_data_txt2), R.drawable.v693_comic_empty, false);
        refreshLayout.setIsEmpty(false);
        showHeader();
    }

    private void showHeader() {
        adapter = new ComicTopicAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    private void showFooter() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        requestData(true, true);
    }

    @Override
    public void onLoadMore() {
        requestData(false, false);
    }
}
