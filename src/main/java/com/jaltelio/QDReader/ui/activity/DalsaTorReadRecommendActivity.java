/*
 * Shows a paged list of recommended comics for the work id passed in the intent, with
 * pull-to-refresh and load-more. onCreate builds the list, adapter and dividers, registers this
 * activity as both listeners, then shows the loading view and requests the first page. Each
 * request goes through loadRecommends, which sets the page number and the refresh flag, then
 * showLoadingMore, whose asynchronous callback parses the items into the shared list and hands
 * that list to the adapter. The callback reads page, isRefreshing and comics when it runs, not
 * when the request was sent.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ComicRecommend;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicRecommendAdapter;
import com.jaltelio.QDReader.ui.widget.ItemDividerDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//智能推荐列表
public class DalsaTorReadRecommendActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {

    /**
     * Collects items across pages. It is cleared only when a refresh response with parsed items
     * arrives, and the same list object is passed to the adapter each time.
     */
    private ArrayList<ComicRecommend> comics;
    private ComicRecommendAdapter adapter;
    private QDRefreshLayout refreshLayout;
    private String comicId;
    /**
     * One-based page number. It is changed before the request is sent, so a failed or empty
     * load-more still leaves it advanced.
     */
    private int page;
    /**
     * Set on every request that is sent; the callback uses the value from the most recent call.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_read_recommend);
        comicId = getIntent().getStringExtra("ComicId"); //comicId是作品的id
        setTitle(getString(R.string.shuyouhaikanguo));
        comics = new ArrayList<>();
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycleView);
        adapter = new ComicRecommendAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        ItemDividerDecoration dividerItemDecoration = new ItemDividerDecoration(this, 1, getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        dividerItemDecoration.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        dividerItemDecoration.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        refreshLayout.getQDRecycleView().addItemDecoration(dividerItemDecoration);
        // Registers the listeners before the first load.
        onNoticeClick();
        refreshLayout.showLoadingView();
        // The first load is a refresh, so the page starts at 1. The needCache argument is not read
        // by loadRecommends.
        loadRecommends(true,true);

        withParams(this, new HashMap<String, Object>());
    }

    private void onNoticeClick() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private void loadRecommends(boolean isRefresh, boolean needCache) {
        // With no network the error view is shown and no request is sent, so page and isRefreshing
        // keep their old values.
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
        } else {
            if (isRefresh) {
                page = 1;
                // A refresh lets load-more fire again after an earlier page marked it complete.
                refreshLayout.setLoadMoreComplete(false);
            } else {
                // On load-more after page 1, page becomes 2 and that page is requested with a page
                // size of 20.
                page += 1;
            }
            isRefreshing = isRefresh;
            showLoadingMore();
        }

    }

    private void showLoadingMore() {
        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueueGet(toString(), Urls.getIntelligentDataUrl(comicId, page, 20), new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp error) {
                // Keeps an error view that is already showing instead of replacing its message.
                if (!refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setLoadingError(error.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                JSONObject data = response.toJson();
                if (data != null) {
                    // A missing Result defaults to -1, so it is handled like any non-zero result
                    // code.
                    if (data.optInt("Result", -1) == 0) {
                        JSONObject dataObject = data.optJSONObject("Data");
                        if (dataObject != null) {
                            JSONArray langJson = dataObject.optJSONArray("Items");
                            // A missing or empty Items array shows the empty view when nothing is
                            // listed; on a load-more page with items listed it marks load-more
                            // complete. The page counter has already been advanced and is
                            // not rolled back.
                            if (langJson != null && langJson.length() > 0) {
                                ArrayList<ComicRecommend> tmpItems = new ArrayList<ComicRecommend>();
                                try {
                                    for (int i = 0; i < langJson.length(); i++) {
                                        tmpItems.add(new ComicRecommend(langJson.getJSONObject(i)));
                                    }
                                    // The old items are cleared only after the whole page has
                                    // parsed, so a refresh that throws partway leaves the previous
                                    // list on screen.
                                    if (isRefreshing) {
                                        comics.clear();
                                        refreshLayout.setRefreshing(false);
                                    }
                                    refreshLayout.setLoadMoreComplete(ResultCodes.isOk(tmpItems != null?tmpItems.size():0));
                                    comics.addAll(tmpItems);
                                    adapter.setItems(comics);
                                } catch (JSONException e) {
                                    // On a parse error the whole page is dropped, including items
                                    // that had already parsed.
                                    ThrowableExtension.printStackTrace(e);
                                }
                            } else {
                                refreshLayout.setRefreshing(false);
                                // For example, an empty page 1 on refresh shows the empty view. An
                                // empty page 3 after earlier pages had items only stops further
                                // load-more.
                                if (isRefreshing || comics.isEmpty()) {
                                    refreshLayout.setIsEmpty(true);
                                } else {
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                                // Tells the adapter to redraw its current items.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (!refreshLayout.isErrorViewShowing()) {
                        refreshLayout.setRefreshing(false);
                        // The server's Message is shown if present; otherwise an empty string is
                        // passed.
                        refreshLayout.setLoadingError(data.has("Message") ? data.optString("Message") : "");
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1.
        loadRecommends(true,true);
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the page after the current one and appends its items.
        loadRecommends(false,false);
    }
}
