/*
 * Shows a paged list of books for one group, fetched with a GET request to a URL built from the
 * group id and page index. Each non-empty page becomes one block in the list: a header item
 * (ViewType 2) holding the week and its start and end dates, then one item per book (ViewType 1),
 * with the last book flagged isGroupLast. Loading waits for the first visible showing. Refresh
 * rebuilds from page 1, while load-more appends blocks and steps back one page if a request fails.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.SanJiangStoreItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SanJiangStoreAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SanJiangPagerFragment extends BasePagerFragment implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {

    /**
     * Must be set before initViews, because the adapter receives this value once at construction
     * and is not updated by later calls to setGroupId.
     */
    private int groupId;
    /**
     * The 1-based page of the latest request, used both in the URL and in the failure rollback.
     */
    private int pageIndex;

    private QDRefreshLayout refreshLayout;
    private SanJiangStoreAdapter adapter;
    private List<SanJiangStoreItem> items = new ArrayList<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_sanjiang;
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visibility, boolean isViewVisibleHint) {
        // A tracking event with the group id is sent on every visible showing.
        if (visibility) {
            Map<String, Object> map = new HashMap<>();
            map.put("mGroupId", String.valueOf(groupId));
            trackData(this, map);
        }
        super.onFragmentVisibilityChanged(visibility, isViewVisibleHint);

        // Only the first visible showing with a created view loads data. Later showings keep what
        // is already on screen.
        if (isViewCreated() && visibility) {
            if (!firstShown) {
                firstShown = true;
                refreshLayout.showLoadingView();
                loadData(true);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.recycler_view);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getStringSafe(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);

        // groupId is copied into the adapter here, so its value at this point is the one the
        // adapter keeps.
        adapter = new SanJiangStoreAdapter(activity, groupId);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    private void loadData(final boolean isRefresh) {
        if(!NetworkUtil.isNetworkAvailable()){
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        // A refresh restarts at page 1 and re-enables load-more. A load-more moves pageIndex
        // forward by one before the URL is built.
        if (isRefresh) {
            pageIndex = 1;
            refreshLayout.setLoadMoreComplete(false);
        } else {
            pageIndex += 1;
        }
        String url = Urls.getSanJiangRecommendUrl(groupId,pageIndex);
        QDHttpClient client = new QDHttpClient.Builder().build();
        // The activity's string form is passed as the first argument of the request, next to the
        // URL.
        client.enqueueGet(activity.toString(), url, new ResponseListener() {

            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                JSONObject json = qdHttpResp.toJson();
                if (json != null) {
                    try{
                        int result = json.optInt("Result");
                        if(result == 0){
                            JSONObject jsonData = json.optJSONObject("Data");
                            if(jsonData != null){
                                // Clearing waits for a successful response, so a failed refresh
                                // keeps the previous blocks visible.
                                if(isRefresh) {
                                    items.clear();
                                }

                                JSONArray jsonArray =jsonData.optJSONArray("BookInfos");
                                String week = jsonData.optString("Week");
                                String startDate = jsonData.optString("StartDate");
                                String endDate = jsonData.optString("EndDate");
                                // A header is added only when the page has books. For example, a
                                // page with 3 books adds 4 items: the header, two plain book
                                // items, and a third book item with isGroupLast set.
                                if(jsonArray != null && jsonArray.length() > 0){
                                    SanJiangStoreItem weekItem = new SanJiangStoreItem();
                                    weekItem.ViewType = 2;
                                    weekItem.Week = week;
                                    weekItem.StartData = startDate;
                                    weekItem.EndData = endDate;

                                    items.add(weekItem);

                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject joItem = jsonArray.getJSONObject(i);
                                        BookStoreItem bookItem = new BookStoreItem(joItem);

                                        SanJiangStoreItem storeItem = new SanJiangStoreItem();
                                        storeItem.BookStoreItem = bookItem;
                                        storeItem.ViewType = 1;
                                        if(i == jsonArray.length() - 1){
                                            storeItem.isGroupLast = true;
                                        }
                                        items.add(storeItem);
                                    }

                                    refreshLayout.setRefreshing(false);
                                    // The same list instance is handed over on every page, and
                                    // notifyDataSetChanged then redraws it.
                                    adapter.setStores(items);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    refreshLayout.setRefreshing(false);
                                    // An empty page with earlier items loaded marks the end of
                                    // paging. With no items at all, which includes an empty
                                    // refresh since the list was just cleared, the empty state is
                                    // shown instead.
                                    if (items.size() > 0) {
                                        refreshLayout.setLoadMoreComplete(true);
                                    } else {
                                        refreshLayout.setIsEmpty(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }else{
                            // A non-zero Result shows the server message on refresh. On load-more
                            // it stops paging.
                            if (isRefresh){
                                refreshLayout.setLoadingError(json.optString("Message"));
                            }else {
                                refreshLayout.setLoadMoreComplete(true);
                            }
                        }
                    }catch(Exception ex){
                        ex.getStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(qdHttpResp.getErrorMessage());
                // A failed load-more undoes its page increment and re-enables load-more, so the
                // same page is tried again. For example, if page 3 fails, pageIndex drops to 2 and
                // the next load-more asks for 3 again. A failed refresh at page 1 is left as is.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                    refreshLayout.setLoadMoreComplete(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh entry point; rebuilds the list from page 1.
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Load-more entry point; asks for the page after pageIndex.
        loadData(false);
    }
}
