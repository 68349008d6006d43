/*
 * Shows a ranked list of recommended book lists, fetched page by page through CommentApi and
 * capped at 100 items. A pull-down calls requestBooks(false, false) to reload page 1, and a
 * pull-up calls requestBooks(true, false) for the next page unless the cap is reached. Responses
 * are parsed with Gson into ServerResponse and passed to the adapter through updateAdapter.
 * pageIndex, bookList and firstLoad are shared by the request callbacks, and seid, set at init or
 * through setSeid, is sent with every request.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomTopAdapter;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class QDRecomTopActionView extends LinearLayout {
    private QDRefreshLayout refreshLayout;
    private RecomTopAdapter adapter;
    private int pageIndex = 1;
    private List<QDRecomBookListItem> bookList;
    private com.google.gson.Gson gson;
    /**
     * Holds only 1 or 2, as set by initView or setSeid.
     */
    private int seid = 1;

    public QDRecomTopActionView(Context context) {
        super(context);
        initView();
    }

    public QDRecomTopActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QDRecomTopActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Example: a stored "1" gives seid 2, and a stored "0" or a missing setting gives 1; any
        // other number keeps 1, while a non-numeric value makes parseInt throw during
        // construction.
        int siteType = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSiteTypeId", String.valueOf(0)));
        if (siteType == 1) {
            this.seid = 2;
        } else if (siteType == 0) {
            this.seid = 1;
        }
        // gson has no initializer, so each instance builds its own Gson here.
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
        refreshLayout = new QDRefreshLayout(getContext());
        addView(refreshLayout);
        refreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setEmptyViewInfo(getResources().getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, true);
        //设置下拉刷新回调
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestBooks(false, false);
            }
        });


        //设置上拉加载更多回调
        refreshLayout.setOnLoadMoreListener(
                new QDOverScrollRefreshLayout.LoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // load more data here
                        if (bookList != null && bookList.size() >= 100 && pageIndex >= 6) {
                            refreshLayout.setLoadMoreComplete(true);
                            updateAdapter();
                        } else {
                            requestBooks(true, false);
                        }
                    }
                }
        );
    }

    /**
     * 1 and 2 are kept, 16 maps to 2, and any other value maps to 1; the change applies to the
     * next request and does not reload.
     */
    public void setSeid(int seid) {
        if (seid == 1 || seid == 2) {
            this.seid = seid;
        } else if (seid == 16) {
            this.seid = 2;
        } else {
            this.seid = 1;
        }
    }

    boolean firstLoad = true;

    /**
     * showLoading false reloads page 1; true advances to the next page. Each request asks for 20
     * items for the current seid.
     */
    public void requestBooks(final boolean showLoading, final boolean forceReload) {
        if (!showLoading) {
            pageIndex = 1;
            if (firstLoad) {//第一次加载时，显示刷新UI
                refreshLayout.showLoadingView();
                firstLoad = false;
            }
        } else {//加载更多
            pageIndex++;
        }
        CommentApi.fetchByThreeIds(getContext(), pageIndex, seid, 20, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                if (resp != null) {
                    refreshLayout.setLoadingError(resp.getErrorMessage());
                }
                // A failed load-more steps the page back so the next pull-up asks for the same
                // page again.
                if (pageIndex > 1) {
                    pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                if (resp != null) {
                    JSONObject response = resp.toJson();
                    if (response != null) {
                        Type type = new com.google.gson.reflect.TypeToken<ServerResponse<List<QDRecomBookListItem>>>() {
                        }.getType();
                        ServerResponse<List<QDRecomBookListItem>> data = gson.fromJson(response.toString(), type);
                        // A null parse result ends the list: page 1 is shown as empty, and a later
                        // page marks loading as complete.
                        if (data == null) {
                            if (pageIndex == 1) {
                                refreshLayout.setIsEmpty(true);
                                updateAdapter();
                            } else {
                                refreshLayout.setLoadMoreComplete(true);
                                updateAdapter();
                            }
                        } else {
                            List<QDRecomBookListItem> array = data.data;
                            if (pageIndex == 1) {
                                if (bookList != null && bookList.size() > 0) {
                                    bookList.clear();
                                }
                                // bookList becomes the response's own list object, which may be
                                // null or empty.
                                bookList = array;
                                if (bookList == null || bookList.size() <= 0) {
                                    refreshLayout.setIsEmpty(true);
                                    updateAdapter();
                                    // The return skips the load-more reset below; the empty state
                                    // has already been drawn.
                                    return;
                                }
                                refreshLayout.setLoadMoreComplete(false);
                            } else {
                                if (array != null && array.size() > 0) {
                                    bookList.addAll(array);
                                    // Example: 100 items plus a 20-item page gives 120, cut to the
                                    // first 100 with subList, a view backed by the merged list,
                                    // after which load-more is marked complete.
                                    if (bookList.size() > 100) {
                                        bookList = bookList.subList(0, 100);
                                        refreshLayout.setLoadMoreComplete(true);
                                    } else {
                                        refreshLayout.setLoadMoreComplete(false);
                                    }
                                } else {
                                    // An empty later page means there is nothing left to load.
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                            }
                            updateAdapter();
                        }
                    }
                }
            }
        });
    }

    /**
     * The first call creates and attaches the adapter; later calls rebind bookList, because the
     * field may now point to a different list object.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new RecomTopAdapter(getContext());
            adapter.setItems(bookList);
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.setItems(bookList);
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToPosition(int position) {
        if (refreshLayout != null) {
            refreshLayout.getQDRecycleView().scrollToPosition(position);
        }
    }
}
