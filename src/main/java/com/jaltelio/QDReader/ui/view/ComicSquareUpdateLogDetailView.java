/*
 * Shows a pull-to-refresh, paged list of comic rank entries for queryType, fetched from
 * ComicSquareApi 20 at a time. A refresh resets to page 1 and load-more advances the page before
 * the request. Each successful page is added to loadedItems, which a refresh clears first.
 * loadedItems is then copied into displayList for the adapter, and a DiffUtil result against the
 * previousItems snapshot is dispatched. Failed requests step the page back for load-more.
 * Scrolling pauses Glide image requests while dragging or settling and resumes them when idle.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.ComicSquareApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.adapter.ComicBookListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicSquareUpdateLogDetailView extends QDRefreshLayout
implements SwipeRefreshLayout.OnRefreshListener,QDOverScrollRefreshLayout.LoadMoreListener {
    private Context context;
    private ComicBookListAdapter adapter;
    private ArrayList<ComicBookItem> loadedItems;
    private ArrayList<ComicBookItem> displayList;
    private List<ComicBookItem> previousItems;
    /**
     * Page numbers start at 1. isRefresh records whether the request in flight is a reload, and
     * both the success handler and restorePageIndex read it.
     */
    private int pageIndex =1;
    private int totalCount;
    private boolean isRefresh =false;
    /**
     * Only the two-argument constructor sets this. The layout-inflation constructors leave it at
     * 0.
     */
    private int queryType = 0;
    private boolean needShowLoading = true;
    public ComicSquareUpdateLogDetailView(Context context,int queryType) {
        super(context);
        this.queryType = queryType;
        initView(context);
    }

    public ComicSquareUpdateLogDetailView(Context context, AttributeSet attrs,
                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ComicSquareUpdateLogDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }
    private void initView(Context context){
        this.context = context;
        loadedItems = new ArrayList<>();
        previousItems = new ArrayList<>();
        displayList = new ArrayList<>();
        // Clears the empty state so the empty view is not shown before the first response.
        setIsEmpty(false);
        getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pause or resume image loading with the scroll state
                if (getContext() != null) {
                    updateGlideRequests(newState, getContext());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new ComicBookListAdapter(this.context, 1);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        loadData(true,true);
    }

    @Override
    public void onLoadMore() {
        loadData(false,false);
    }
    /**
     * The network check comes first, so an offline call neither changes the page nor sends a
     * request. For example, load-more on page 3 requests page 4, and a failure brings it back to
     * 3.
     */
    public void loadData(final boolean isReload, boolean needCheckCache) {

        if (!NetworkUtil.isNetworkAvailable()) {
            setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }

        if (isReload) {
            pageIndex = 1;
        }else
        {
            // The page is advanced before the request and stepped back if the load-more fails.
            pageIndex +=1;
        }

        // The loading view appears only when both flags are true. onRefresh passes true and
        // onLoadMore passes false.
        if(needCheckCache && needShowLoading) {
            showLoadingView();
        }

        // Set just before the request. A second call before the first response overwrites it, and
        // both callbacks then use the newer value.
        isRefresh   =  isReload;
        requestUpdateLog();
    }

    public void requestUpdateLog() {
        // Each page requests 20 items.
        ComicSquareApi.requestComicRank(context, queryType, pageIndex, 20, new ResponseListener() {
            @Override
            public void onSuccess (QDHttpResp response){
                setRefreshing(false);
                JSONObject jSONObject = response.toJson();
                if (jSONObject != null) {
                    // A Result of 0 means success. Otherwise the server's Message is shown as an
                    // error only while nothing has been loaded, so existing content stays on
                    // screen.
                    if (jSONObject.optInt("Result", -1) == 0) {
                        JSONObject jSONObject2 = jSONObject.optJSONObject("Data");
                        if (jSONObject2 == null) {
                                if (!isDataLoaded()) {
                                    setLoadingError(jSONObject.has("Message") ? jSONObject.optString("Message") : "");
                                }
                                restorePageIndex();
                                return;
                        }
                        totalCount = jSONObject2.optInt("TotalCount");
                        JSONArray optJSONArray = jSONObject2.optJSONArray("Data");
                        if (optJSONArray != null && optJSONArray.length() > 0) {
                            ArrayList arrayList = new ArrayList();
                            for (int i = 0; i < optJSONArray.length(); i += 1) {
                                arrayList.add(new ComicBookItem(optJSONArray.optJSONObject(i)));
                            }
                            // A reload replaces the accumulated items, while load-more appends to
                            // them.
                            if (isRefresh) {
                                loadedItems.clear();
                            }
                            loadedItems.addAll(arrayList);

                            // The adapter gets its own copy in displayList, so later edits to
                            // loadedItems do not change its data until the next dispatch.
                            displayList.clear();
                            displayList.addAll(loadedItems);
                            // The diff is computed from the old snapshot to the new list before
                            // the adapter gets the new data. The snapshot is then updated, so the
                            // next page diffs against what is now displayed.
                            DiffUtil.DiffResult diffResult=  DiffUtil.calculateDiff(new ComicBookListAdapter.ComicBookDiffCallback(previousItems,loadedItems));
                            adapter.setItems(displayList);
                            diffResult.dispatchUpdatesTo(adapter);
                            previousItems.clear();
                            previousItems.addAll(loadedItems);
                        } else {
                            // An empty or missing page sets the empty state, whether the request
                            // was a refresh or a load-more.
                            setIsEmpty(true);
                            adapter.notifyDataSetChanged();
                        }
                        // Passes the page's item count, or 0 when the array is missing.
                        setLoadMoreComplete(ResultCodes.isOk(optJSONArray != null ? optJSONArray.length() : 0));
                        return;
                    }
                    if (!isDataLoaded()) {
                        setLoadingError(jSONObject.has("Message") ? jSONObject.optString("Message") : "");
                    }
                }
                // Reached when the response has no JSON or a non-zero Result, so a failed
                // load-more gets its page number back.
                restorePageIndex();
            }

            @Override
            public void onFailure (QDHttpResp response){
                setRefreshing(false);
                restorePageIndex();
                if (!isDataLoaded()) {
                    setLoadingError(response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Only load-more advanced the page, so only a load-more is stepped back. A refresh stays on
     * page 1.
     */
    private void restorePageIndex() {
        if (!isRefresh) {
            pageIndex -= 1;
        }
    }

    //控制图片的加载与否
    private void updateGlideRequests(int scrollState, Context context) {
        // Dragging and settling pause image loading, and idle resumes it. Other states are
        // ignored. Errors thrown by Glide.with are logged instead of escaping the scroll callback.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                try {
                    Glide.with(context).resumeRequests();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.exception(e);
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                try {
                    Glide.with(context).pauseRequests();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.exception(e);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                try {
                    Glide.with(context).pauseRequests();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger.exception(e);
                }
                break;
        }
    }
}
