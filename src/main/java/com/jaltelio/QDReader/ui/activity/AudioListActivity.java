/*
 * Lists the audio books of one topic or album tag page by page; start or startWithListUrl opens it
 * with an item id, a title and, optionally, a list URL. onCreate reads those extras, sets up the
 * refresh layout, adapter and dividers, then loads page 1 with a loading view. loadData chooses
 * the page and records the refresh flag in a field. showFooter sends the request, and its callback
 * reads that field to decide whether the new page replaces or extends audioBookItems.
 * Pull-to-refresh and load-more both re-enter loadData without the loading view.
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

public class AudioListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {
    //话题id或者专辑标签id
    private long audioItemId;
    //类型标题
    private String title;
    //专题日期
    private String showTime;
    //话题或者专辑标签接口url
    private String audioListUrl;
    //话题或者专辑标签列表适配器
    private AudioBookListAdapter2 adapter;
    //当前页码
    private int pageIndex;
    //总数
    private int totalCount;
    private QDRefreshLayout refreshLayout;
    //专辑集合
    private ArrayList<AudioBookItem> audioBookItems;
    /**
     * Set by loadData just before each request and read when the response arrives. The callback
     * therefore follows the most recent loadData call, not necessarily the one that sent its
     * request.
     */
    private boolean isRefresh = false;

    /**
     * Opens the list without AudioListUrl, so audioListUrl is null when passed to
     * requestPagedResult.
     */
    public static void start(Context ctx, long contentId, String title) {
        Intent intent = new Intent(ctx, AudioListActivity.class);
        intent.putExtra("AudioItemId", contentId);
        intent.putExtra("AudioItemTitle", title);
        ctx.startActivity(intent);
    }

    /**
     * Same as start, but it also carries the list URL that showFooter hands to requestPagedResult.
     */
    public static void startWithListUrl(Context ctx, long contentId, String title, String listUrl) {
        Intent intent = new Intent(ctx, AudioListActivity.class);
        intent.putExtra("AudioItemId", contentId);
        intent.putExtra("AudioItemTitle", title);
        intent.putExtra("AudioListUrl", listUrl);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_audio_list);
        // Reports this screen's page key to UedasUidLoader.
        UedasUidLoader.track("qd_P_TingShuColumn",false);
        audioBookItems = new ArrayList<>();
        if (getIntent() != null) {
            // A missing id defaults to 0. A missing title, ShowTime or list URL stays null.
            audioItemId = getIntent().getLongExtra("AudioItemId", 0);
            title = getIntent().getStringExtra("AudioItemTitle");
            showTime = getIntent().getStringExtra("ShowTime");
            audioListUrl = getIntent().getStringExtra("AudioListUrl");
        }
        // onNoticeClick must run first because it binds refreshLayout, which the following steps
        // use. It also fixes the final title, which the callback copies into every item's
        // GroupName.
        onNoticeClick();
        showLoadingMore();
        showHeader();
        loadData(true,true);
        Map<String, Object> maps = new HashMap<>();
        // title already includes any ShowTime suffix here, and String.valueOf turns a null title
        // into the text "null".
        maps.put("mTitle",String.valueOf(title));
        withParams(this, maps);
    }

    private void onNoticeClick(){
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        // With ShowTime "X" and title "Name", the title becomes "Name（X)". If title is null,
        // string concatenation makes it start with "null".
        if (showTime != null){
            title += ("（" + showTime + ")");
        }
        setTitle(title);
    }

    private void showLoadingMore() {
        adapter = new AudioBookListAdapter2(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        // The divider is length_1px thick in item_divider_color, inset by length_16 at both ends.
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
     * needLoading is true only for the first load from onCreate; refresh and load-more rely on the
     * layout's own indicators. With no network nothing is sent, and neither pageIndex nor
     * isRefresh changes.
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
        // Requests page pageIndex, 20 items per page, from audioListUrl for audioItemId.
        BookApi.requestPagedResult(this, audioListUrl, audioItemId, pageIndex, 20, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject jData = response.toJson();
                if (jData != null) {
                    // Result defaults to -1, so a response without it goes down the error branch.
                    int result = jData.optInt("Result", -1);
                    if (result == 0) {
                        JSONObject data = jData.optJSONObject("Data");
                        if (data != null) {
                            totalCount = data.optInt("TotalCount");
                            JSONArray jAudioList = data.optJSONArray("Data");
                            if (jAudioList != null && jAudioList.length() > 0) {
                                // Items are parsed into a temporary list first, so a JSONException
                                // partway through leaves audioBookItems unchanged.
                                ArrayList<AudioBookItem> tempList = new ArrayList<>();
                                try {
                                    for (int j = 0; j < jAudioList.length(); j++) {
                                        JSONObject audioObject = jAudioList.getJSONObject(j);
                                        AudioBookItem audioBookItem = new AudioBookItem(audioObject);
                                        // Every item is tagged with this screen's title, including
                                        // any ShowTime suffix.
                                        audioBookItem.GroupName = title;
                                        tempList.add(audioBookItem);
                                    }
                                    // On refresh, the old rows are dropped only after the whole
                                    // new page has parsed.
                                    if (isRefresh) {
                                        audioBookItems.clear();
                                        refreshLayout.setRefreshing(false);
                                    }
                                    audioBookItems.addAll(tempList);
                                    // The page's item count goes to ResultCodes.isOk, and its
                                    // result decides whether load-more is marked complete.
                                    refreshLayout.setLoadMoreComplete(ResultCodes.isOk(tempList.size()));
                                    adapter.setAudioBooks(audioBookItems);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An empty page shows the empty view on refresh; during load-more
                                // it marks paging as complete.
                                refreshLayout.setRefreshing(false);
                                if (isRefresh) {
                                    refreshLayout.setIsEmpty(true);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                            }
                        }
                    } else {
                        // If a load-more is in progress, a server error leaves the layout as it
                        // is. Otherwise refreshing stops and Message, or an empty string, is
                        // shown.
                        if (!refreshLayout.isLoadingMore()) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadingError(jData.has("Message") ? jData.optString("Message") : "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                // Outside load-more the error replaces the screen and pageIndex is not stepped
                // back. During load-more the page is rolled back so the next attempt repeats it.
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
