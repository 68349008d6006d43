/*
 * Shows one tab of a book-list square: a label selector in a collapsible app bar above a paged,
 * refreshable list of book lists loaded for the selected label. The LabelItem constructor fills
 * the label row, and its initial selection calls onLabelChecked, which only records the label.
 * reload must then be called once to mark the tab initialized and fetch page one; after that, each
 * label change reloads the list. loadData shares pageIndex, the loading flag, requestSeq and the
 * items list with its callbacks, and the refresh and load-more listeners set pageIndex before they
 * call it.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelItem;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QDRecomBookListSquareTabView extends LinearLayout implements View.OnClickListener, QDRecomBookListSquareCategoryLabelView.OnCheckedChangedListener {
    //分页请求书单数
    private static final int PAGE_SIZE = 20;

    protected LayoutInflater inflater;
    // 标签
    private LabelItem labelItem;
    /**
     * Id of the label to select first, passed straight to the label view; a value of 0 or less
     * selects its first label.
     */
    private int labelIndex;
    /**
     * Label sent with every request; it is set first to the item's first label and then replaced
     * by onLabelChecked.
     */
    private LabelsBean selectedLabel;
    //标签view
    private QDRecomBookListSquareCategoryLabelView categoryLabelView;
    //打开标签选择的view
    private AppBarLayout appBar;
    private TextView labelNameView;

    //书单列表
    private RecomBookListAdapter3 adapter;
    private QDRefreshLayout refreshLayout;
    private Gson gson;
    //加载页码
    private int pageIndex = 1;
    //正在加载
    private boolean loading = false;
    //当前请求序号
    private int requestSeq = 0;

    //书单列表数据
    private List<RecomBookListSimpleItem> items = new ArrayList<>();

    //加载中视图
    private View loadingView;
    private SpinKitView spinKitView;
    // 是否已初始化
    private boolean initialized = false;

    protected View rootView;

    /**
     * Only this constructor sets labelItem, and loadData reads its group id, so loading needs a
     * view built this way; the other constructors stop init after the common setup.
     */
    public QDRecomBookListSquareTabView(Context context, LabelItem _labelItem, int _labelIndex, Gson _gson) {
        super(context);
        gson = _gson;
        labelItem = _labelItem;
        labelIndex = _labelIndex;
        init(context);
    }

    public QDRecomBookListSquareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QDRecomBookListSquareTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        // Inflates into this view itself, so the later findViewById calls on this view find the
        // same children as rootView.
        rootView = inflater.inflate(R.layout.v7_recom_booklist_square_item, this);
        categoryLabelView = (QDRecomBookListSquareCategoryLabelView) rootView.findViewById(R.id.commonCategoryView);
        refreshLayout = (QDRefreshLayout) rootView.findViewById(R.id.recycleView);
        labelNameView = (TextView) rootView.findViewById(R.id.labelName);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        LinearLayout layoutLabelName = (LinearLayout) rootView.findViewById(R.id.layoutLabelName);

        //loading
        spinKitView = (SpinKitView) findViewById(R.id.spinKitView);
        loadingView = findViewById(R.id.loadingView);

        refreshLayout.setRefreshEnable(false);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyViewInfo(this.getContext().getString(R.string.search_no_data_txt2), R.drawable.v7_ic_empty_book_or_booklist, false);
        if (refreshLayout.getQDRecycleView() != null) {
            QDRecyclerView recyclerView = refreshLayout.getQDRecycleView();
            int paddingTop = DensityUtil.dip2px(8f);
            // Adds 8dp to the existing top padding and turns off clipping, so the first row starts
            // below the gap but can scroll through it.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop + recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.setClipToPadding(false);
        }

        //初始化adapter
        adapter = new RecomBookListAdapter3(getContext(), "RecomBookListWholeView");
        refreshLayout.setAdapter(adapter);

        //布标签监听
        categoryLabelView.setOnCheckedChangedListener(this);
        //添加label titile监听
        layoutLabelName.setOnClickListener(this);
        //请求到数据前，显示加载菊花
        refreshLayout.showLoadingView();

        refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.getQDRecycleView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        //设置下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at page one, re-enables load-more and scrolls to the
                // top before it requests data.
                pageIndex = 1;
                refreshLayout.setLoadMoreComplete(false);
                refreshLayout.scrollToPosition(0);
                loadData(true);
            }
        });
        //设置上拉加载更多
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request and lowered again in loadData if
                // the request fails or is skipped.
                pageIndex++;
                //从第二页开始加载，网络请求为加载更多模式
                loadData(false);
            }
        });
        // Without a LabelItem the label bar is never set up, and the app bar keeps its layout
        // visibility.
        if (labelItem == null) {
            return;
        }
        if (labelItem.getLabels() != null && !labelItem.getLabels().isEmpty()) {
            // This first label is only a placeholder; setLabelItem below replaces it, through
            // onLabelChecked, with the label actually selected.
            selectedLabel = labelItem.getLabels().get(0);
        }
        //初始化label
        if (selectedLabel != null) {
            appBar.setVisibility(VISIBLE);
            // Runs before initialized is set, so the selection callback only stores the label and
            // its name and loads nothing.
            categoryLabelView.setLabelItem(labelItem, labelIndex);
        } else {
            appBar.setVisibility(GONE);
        }
    }

    public void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The drawable is rebuilt and the spinner restarted on every call.
        spinKitView.setColor(Color.parseColor("#D5D9E0"));
        ThreeBounceDrawable threeBounceDrawable = new ThreeBounceDrawable();
        spinKitView.setIndeterminateDrawable(threeBounceDrawable);
        spinKitView.start();
    }

    public void hideLoading() {
        // The loading view is hidden only while the spinner itself is visible.
        if (loadingView != null && spinKitView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * With isRefresh true, page one replaces the list; with false, the page in pageIndex is
     * appended.
     */
    public void loadData(final boolean isRefresh) {
        //没网络也要留个反应
        if (!NetworkUtil.isNetworkAvailable() && !NetworkUtil.isWifiAvailable()) {
            if (!isRefresh) {
                pageIndex--;
            }
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        // A load-more during a load is dropped here and its page number is restored. A refresh
        // always runs, and the results of any earlier request are then ignored.
        if(loading && !isRefresh) {
            Logger.d("RecomBookListWholeView", "Loading Data now, please wait.");
            pageIndex--;
            return;
        }
        loading = true;
        // Each request takes a new sequence number, and callbacks whose number is no longer the
        // latest return without touching any state, so only the newest request clears loading.
        final int seq = ++requestSeq;
        int groupId = labelItem.getGroupId();
        // A labelId of 0 and an empty name are sent when no label is selected.
        long labelId = 0;//表明未选择标签
        String labelName = "";

        if(selectedLabel != null) {
            labelId = selectedLabel.getId();
            labelName = selectedLabel.getName();
            //如果选择了标签，显示标签view
            appBar.setVisibility(View.VISIBLE);
        } else {
            appBar.setVisibility(View.GONE);
        }
        BookActionApi.searchRelatedBooks(getContext(), PAGE_SIZE, pageIndex, groupId, labelId, labelName, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String originData, int code) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                hideLoading();
                Type type = new TypeToken<ServerResponse<List<RecomBookListSimpleItem>>>() {
                }.getType();
                // The JSON object is turned back into a string and parsed as a server response
                // that holds a list of book lists.
                ServerResponse<List<RecomBookListSimpleItem>> response = gson.fromJson(result.toString(), type);
                if (response.code == 0) {
                    if (isRefresh) {
                        items.clear();
                        refreshLayout.setLoadMoreComplete(false);
                        // An empty first page clears the list and shows the empty state.
                        if (response.data == null || response.data.isEmpty()) {
                            showEmptyState();
                        } else {
                            items.addAll(response.data);
                            refreshList();
                        }
                    } else {
                        if (response.data == null || response.data.isEmpty()) {
                            // An empty later page adds nothing, but the adapter is still
                            // refreshed.
                            adapter.notifyDataSetChanged();
                        } else {
                            items.addAll(response.data);
                            refreshList();
                        }
                        // Whether load-more has finished is decided by ResultCodes.isOk from the
                        // size of the page received, with a null page counted as 0.
                        refreshLayout.setLoadMoreComplete(ResultCodes.isOk((response.data == null ? 0 : response.data.size())));
                    }
                } else {
                    refreshLayout.setLoadMoreComplete(false);
                    // A server error code goes through the same path as a network failure, so a
                    // failed refresh clears the list and a failed load-more keeps it.
                    onFailure(null, response.message);
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String message) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                hideLoading();
                // A failed load-more lowers pageIndex so the next attempt asks for the same page
                // again, and the rows already shown are kept.
                if (!isRefresh) {
                    pageIndex--;
                    adapter.notifyDataSetChanged();
                    refreshLayout.setLoadingError(message);
                    return;
                }
                // A failed refresh empties the list and shows the error message in the refresh
                // layout.
                items.clear();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                showError(message);

            }
        });
    }

    private void showEmptyState() {
        refreshLayout.setIsEmpty(true);
        items.clear();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void showError(String message) {
        items.clear();
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        refreshLayout.setLoadingError(message);
    }

    /**
     * Updates a count on every loaded book list with this listId: event 504 sets the collected
     * count, event 505 sets the included book count, and any other value changes nothing but still
     * refreshes the adapter.
     */
    public void updateListItemCount(long listId, int eventFrom, int count) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (RecomBookListSimpleItem item : items) {
            if (item != null && item.getListId() == listId) {
                if (eventFrom == 504) {
                    item.setBeCollectedCount(count);
                } else if (eventFrom == 505) {
                    item.setInclusiveBookCount(count);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // On page one, an empty list with no error showing is shown as empty. Otherwise the
        // adapter receives the items and the group name, and page one scrolls back to the top.
        if (pageIndex == 1 && (items == null || items.isEmpty()) && !refreshLayout.isErrorViewShowing()) {
            clearList();
        } else {
            adapter.setItems(items);
            adapter.setGroupName(labelItem.getGroupName());
            adapter.notifyDataSetChanged();
            if (pageIndex == 1 && items != null && !items.isEmpty()) {
                refreshLayout.scrollToPosition(0);
            }
        }
    }

    /**
     * 标签栏的点击，展开标签栏
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutLabelName:
                //展开顶部标签栏
                if (appBar != null && appBar.getVisibility() == VISIBLE) {
                    // Expands the app bar with animation, which shows the label row again if the
                    // app bar had collapsed.
                    appBar.setExpanded(true, true);
                }
                break;
            default:
                break;
        }
    }

    //清空上一次的列表
    public void clearList() {
        // Empties the list and marks the refresh layout empty without requesting anything.
        items.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setIsEmpty(true);
    }

    //标签的点击监听
    @Override
    public void onLabelChecked(LabelsBean labelsBeanObj, boolean changedByAuto) {
        if(labelsBeanObj != null) {
            // Any label change resets to page one and shows the new label's name, even before the
            // tab is initialized.
            selectedLabel = labelsBeanObj;
            pageIndex = 1;
            labelNameView.setText(labelsBeanObj.getName());
            //点击更换标签，更换列表
            if(changedByAuto && initialized) {
                showLoading();
                loadData(pageIndex == 1);
            }
        }
    }

    //重新加载首页
    public void reload() {
        // Marks the tab initialized so that later label changes load data, then fetches page one.
        pageIndex = 1;
        initialized = true;
        loadData(true);
    }
}
