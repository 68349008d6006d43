/*
 * Shows one topic: a header made from the topic's name, image and description, followed by its
 * modules. Both come from one request by topic id. onCreate reads the id and name from the Intent,
 * sets up the refresh layout and adapter in showHeader, registers pull-to-refresh, and then loads
 * through onNoticeClick; onRefresh repeats that same load. Each successful response rebuilds items
 * from scratch, with the header first.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.entity.ComicTopicDetailItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicTopicDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画社区 话题详情
 */

public class DalsaTorTopicDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ComicTopicDetailAdapter adapter;

    /**
     * Rows for the adapter. Index 0 is the header with viewType 0, and the remaining rows are
     * modules with viewType 1.
     */
    private ArrayList<ComicTopicDetailItem> items;
    /**
     * Read from the Intent, with 1 when the extra is missing, then replaced by the Id from each
     * successful response.
     */
    private long topicId;
    private String topicName;
    private QDRefreshLayout refreshLayout;
    private boolean firstLoad = true;

    /**
     * The extra keys itemId and itemName must match the ones onCreate reads.
     */
    public static void start(Context context, long id, String topicName) {
        Intent intent = new Intent();
        intent.putExtra("itemId", id);
        intent.putExtra("itemName", topicName);
        intent.setClass(context, DalsaTorTopicDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_topiclist);
        topicId = getIntent().getLongExtra("itemId", 1);
        topicName = getIntent().getStringExtra("itemName");
        items = new ArrayList<>();
        // showHeader must run first. It assigns refreshLayout and, through showFooter, the
        // adapter, and both setListeners and the request callbacks depend on these.
        showHeader();
        setListeners();
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());
    }

    /**
     * When offline, shows the network error and sends no request. Otherwise it shows the loading
     * view on the first call only and then sends the request.
     */
    private void onNoticeClick() {
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
        } else {
            if (firstLoad) {
                refreshLayout.showLoadingView();
                firstLoad = false;
            }
            showLoadingMore();
        }
    }

    private void showLoadingMore() {

        ComicSquareApi.requestComicDetail(this, topicId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp jsonObject) {
                JSONObject json = jsonObject.toJson();
                // A body that isn't JSON only stops the refresh indicator.
                if (json == null) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (json.optInt("Result", -1) == 0) {
                        JSONObject data = json.optJSONObject("Data");
                        if (data != null) {
                            // The id and name from the server replace the ones from the Intent,
                            // and the title follows the new name.
                            topicId = data.optInt("Id");
                            topicName = data.optString("Name");
                            setTitle(topicName);
                            String image = data.optString("Image");
                            String intro = data.optString("Description");
                            JSONArray jsonArray = data.optJSONArray("ModuleList");
                            // Clearing before adding makes every refresh replace the rows instead
                            // of appending to them.
                            items.clear();
                            ComicTopicDetailItem headerItem = new ComicTopicDetailItem();
                            headerItem.viewType = 0;
                            ComicBookItem comicBookItem = new ComicBookItem();
                            comicBookItem.ComicName = topicName;
                            comicBookItem.CoverUrl = image;
                            comicBookItem.Intro = intro;
                            headerItem.comicBookeItem = comicBookItem;
                            items.add(headerItem);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                List<ComicTopicDetailItem> addItems = new ArrayList<>();
                                ComicTopicDetailItem item;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    item = new ComicTopicDetailItem(jsonArray.optJSONObject(i));
                                    // Only modules of type 0 are kept, and they get viewType 1 so
                                    // they render as module rows below the header.
                                    if (item.type == 0) {
                                        item.viewType = 1;
                                        addItems.add(item);
                                    }
                                }
                                items.addAll(addItems);
                                adapter.setItems(items);
                            } else {
                                // When there are no modules, the empty view is shown.
                                refreshLayout.setIsEmpty(true);
                                adapter.notifyDataSetChanged();
                            }
                            refreshLayout.setRefreshing(false);
                        } else {
                            // Missing Data here, or a non-zero Result below, shows the server's
                            // Message, or an empty string, unless an error view is already up.
                            if (!refreshLayout.isErrorViewShowing()) {
                                refreshLayout.setLoadingError(json.has("Message") ? json.optString("Message") : "");
                            }
                        }
                    } else {
                        if (!refreshLayout.isErrorViewShowing()) {
                            refreshLayout.setLoadingError(json.has("Message") ? json.optString("Message") : "");
                        }
                    }
                }

            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                refreshLayout.setRefreshing(false);
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(qdHttpResp.getErrorMessage());
                }
            }
        });
    }

    private void showHeader() {
        setTitle(topicName);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.search_no_data_txt2), R.drawable.v693_comic_empty, false);
        refreshLayout.setIsEmpty(false);
        showFooter();
    }

    private void showFooter() {
        adapter = new ComicTopicDetailAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Reloads through the same path. firstLoad is already false, so the full-screen loading view
     * doesn't appear.
     */
    @Override
    public void onRefresh() {
        onNoticeClick();
    }
}
