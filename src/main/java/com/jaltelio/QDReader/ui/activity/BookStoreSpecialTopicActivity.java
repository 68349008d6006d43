/*
 * Shows a paged list of special topics in a refreshable list and requests them from the server 20
 * per page. start builds the intent with ITEM_ID and PAGE_TYPE. onCreate reads those extras, and
 * initViews sets up the list and issues the first loadTopics. loadTopics picks the URL from
 * pageType, and its response handler appends parsed items to topicItems, which showHeader then
 * pushes into the adapter. pageIndex is shared: pull-to-refresh resets it to 1, load-more advances
 * it and onFailure steps it back.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.RequestApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookStoreSpecialTopicItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialTopicAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookStoreSpecialTopicActivity extends BaseActivity
{
    /**
     * Entry point for callers; itemId is only used to build the URL when pageType is 0.
     */
    public static void start(Context context, int itemId, int pageType)
    {
        Intent intent = new Intent();
        intent.setClass(context, BookStoreSpecialTopicActivity.class);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    /**
     * Both itemId and pageType stay 0 when the intent or its extra is missing.
     */
    private int itemId;
    private int pageType;

    /**
     * 1-based page number for the next request. Page 1 replaces the list, and higher pages append
     * to it.
     */
    private int pageIndex = 1;
    private QDRefreshLayout refreshLayout;
    private SpecialTopicAdapter topicAdapter;
    /**
     * Items gathered across all loaded pages; showHeader hands the whole list to the adapter.
     */
    private List<BookStoreSpecialTopicItem> topicItems = new ArrayList<BookStoreSpecialTopicItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.bookstore_special_topic_activity_layout);

        Intent intent = getIntent();
        if(intent != null)
        {
            itemId = intent.getIntExtra("ITEM_ID", 0);
            pageType = intent.getIntExtra("PAGE_TYPE", 0);
        }

        initViews();
        trackEvent("qd_P_booklist", false);
        withParams(this, new HashMap());
    }

    private void initViews()
    {
        refreshLayout = (QDRefreshLayout)findViewById(R.id.recycler_view);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji),
                R.drawable.v7_ic_empty_book_or_booklist, false);
        DividerItemDecoration divider = new DividerItemDecoration(this, 1, getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this, R.color.item_divider_color));
        divider.setPaddingStart(getResources().getDimensionPixelSize(R.dimen.length_16));
        divider.setPaddingEnd(getResources().getDimensionPixelSize(R.dimen.length_16));
        refreshLayout.addDecoration(divider);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
        refreshLayout.showLoadingView();
        setTitle(getResources().getString(R.string.zhuangti));
        setupAdapter();
        loadTopics(false);
    }

    private void loadTopics(final boolean forceRefresh)
    {
        String url = "";
        // A pageType other than 0 or 1 leaves url empty, and the request is still made with it.
        if(pageType == 0)
        {
            url = Urls.getTopicItemListUrl(itemId, pageIndex, 20);
        }else if(pageType == 1)
        {
            url = Urls.getAudioTopicListUrl(pageIndex, 20);
        }

        // The third argument is true for the first load and for load-more, and false for
        // pull-to-refresh, which passes forceRefresh as true.
        RequestApi.requestUrl(this, url, !forceRefresh, new ResponseListener()
        {
            @Override
            public void onSuccess(QDHttpResp response)
            {
                // The refresh indicator is stopped before parsing, so it stops even if parsing
                // throws.
                refreshLayout.setRefreshing(false);

                try
                {
                    JSONObject json = response.toJson();
                    if(json!=null)
                    {
                        int result = json.optInt("Result", 0);
                        // A nonzero Result leaves the list unchanged, but showHeader still runs
                        // below.
                        if(result == 0)
                        {
                            // Clearing on page 1 is what makes a pull-to-refresh replace the list
                            // instead of appending to it.
                            if(pageIndex ==1 && topicItems.size() > 0)
                            {
                                topicItems.clear();
                            }

                            JSONObject jsonObject = json.optJSONObject("Data");
                            if(jsonObject!=null)
                            {
                                JSONArray jsonArray =jsonObject.optJSONArray("TopicList");
                                if(jsonArray!=null && jsonArray.length()!=0)
                                {
                                    List<BookStoreSpecialTopicItem> items = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        BookStoreSpecialTopicItem item = new BookStoreSpecialTopicItem(data);
                                        items.add(item);
                                    }

                                    // A page is appended only if at least one of its parsed items
                                    // is not already in the list, judged by equals. A fully
                                    // repeated page is dropped, while a partly repeated one is
                                    // appended whole, duplicates included.
                                    if(!topicItems.containsAll(items))
                                    {
                                        topicItems.addAll(items);
                                    }
                                }else
                                {
                                    // An empty or missing TopicList marks load-more as complete.
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    Logger.exception(e);
                    // Parse errors are routed to onFailure, so pageIndex is stepped back and the
                    // error is shown.
                    this.onFailure(response);
                    return;
                }

                showHeader();
                // The no-network toast shows only when nothing has been loaded yet and neither
                // Wi-Fi nor any other network is available.
                if(!refreshLayout.isDataLoaded() && !NetworkUtil.isWifiAvailable() && !NetworkUtil.isNetworkAvailable())
                {
                    QDToast.show(BookStoreSpecialTopicActivity.this, ErrorCode.getResultMessage(-10004), false, ToastUtil.getPageName(BookStoreSpecialTopicActivity.this));
                }
            }

            @Override
            public void onFailure(QDHttpResp response)
            {
                // Page 1 is never decremented. Example: a failed request for page 3 returns
                // pageIndex to 2, so the next load-more asks for page 3 again.
                if(pageIndex > 1)
                {
                    pageIndex--;
                }
                refreshLayout.setLoadingError(response.getErrorMessage());
            }

            @Override
            public void onStart()
            {
                super.onStart();
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Reopens load-more, which an earlier empty page may have marked complete.
            refreshLayout.setLoadMoreComplete(false);
            pageIndex = 1;
            loadTopics(true);
        }
    };

    QDOverScrollRefreshLayout.LoadMoreListener onLoadMoreListener = new QDOverScrollRefreshLayout.LoadMoreListener()
    {
        @Override
        public void onLoadMore()
        {
            // pageIndex is advanced before the request and is rolled back when the request
            // fails.
            pageIndex++;
            refreshLayout.setRefreshing(false);
            loadTopics(false);
        }
    };

    private void setupAdapter()
    {
        // The adapter is created once and then reused.
        if (topicAdapter == null)
        {
            topicAdapter = new SpecialTopicAdapter(this);
        }

        refreshLayout.setAdapter(topicAdapter);
    }

    private void showHeader()
    {
        try
        {
            // An empty list switches the refresh layout to its empty view instead of updating the
            // adapter's items.
            if(topicItems!=null && topicItems.size() > 0)
            {
                topicAdapter.setItems((ArrayList)topicItems);
                topicAdapter.notifyDataSetChanged();
            }else
            {
                refreshLayout.setIsEmpty(true);
                topicAdapter.notifyDataSetChanged();
            }
        } catch (Exception e)
        {
            Logger.exception(e);
        }
    }
}
