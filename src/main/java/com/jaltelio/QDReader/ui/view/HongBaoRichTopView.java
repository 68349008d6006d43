/*
 * Shows a paged ranking of users for one ranking type, 20 per page, loaded with
 * BookListApi2.loadByIntKey and read from the RichUsers array. The view is its own refresh and
 * load-more listener. Refresh restarts at page 1 and replaces the list, while load-more appends
 * the next page. loadByType records the type and starts loading only on its first call.
 * showRichUsers marks load-more finished when ResultCodes.isOk accepts the page size or once 500
 * entries have been collected, so the list stops growing at that size.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookListApi2;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HongBaoRichTopItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoRichTopAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongBaoRichTopView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {

    private HongBaoRichTopAdapter adapter;
    /**
     * Collects all loaded pages; the adapter is handed this same list.
     */
    private List<HongBaoRichTopItem> richUsers = new ArrayList<>();
    boolean firstLoad = true;
    /**
     * The constructor casts the context to BaseActivity, so another context type throws.
     */
    BaseActivity activity;
    private int pageIndex;
    private int richTopType;

    public HongBaoRichTopView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        initViews();
        initItemDecoration();
    }


    private void initViews() {
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        setIsEmpty(false);
        setEmptyLayoutPadingTop(0);
        setEmptyViewInfo(activity.getString(R.string.rich_top_empty), R.drawable.v6_ic_book_top_empty, false);
        initAdapter();
    }

    private void initItemDecoration() {
        DividerItemDecoration itemDecoration = DividerItemDecoration.create(activity, R.color.color_e6ebf2, 68, 16);
        // recyclerView comes from QDRefreshLayout; the divider is added once, from the
        // constructor.
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void loadByType(int bookTopType) {
        if (firstLoad) {
            showLoadingView();
            // Stored before loadPage, whose request reads richTopType.
            this.richTopType = bookTopType;
            loadPage(true, false);
            firstLoad = false;
        }
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new HongBaoRichTopAdapter(activity);
        }
        setAdapter(adapter);

    }


    private void loadPage(final boolean scrollToTop, boolean fromCache) {
        if (!NetworkUtil.isAvailable()) {
            // With no network the refresh indicator is stopped and the error shown before
            // returning; pageIndex is not touched.
            setRefreshing(false);
            setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (scrollToTop) {
            pageIndex = 1;
            // Clearing the complete flag here lets load-more run again after an earlier list
            // reached its end or the 500 limit.
            setLoadMoreComplete(false);
        } else {
            // Advanced before the request; the failure paths below take it back for load-more.
            pageIndex++;
        }
        BookListApi2.loadByIntKey(activity, pageIndex, 20, richTopType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {

                JSONObject jsonObject1 = resp.toJson();
                if (jsonObject1 != null && jsonObject1.optInt("Result") == 0) {
                    JSONObject jsonObject2 = jsonObject1.optJSONObject("Data");
                    // Only a response carrying a RichUsers key is processed; without it the list
                    // and the indicators are left as they are.
                    if (jsonObject2.has("RichUsers")) {
                        JSONArray array = jsonObject2.optJSONArray("RichUsers");
                        if (array != null && array.length() > 0) {
                            List<HongBaoRichTopItem> books = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                books.add(new HongBaoRichTopItem(array.optJSONObject(i)));
                            }
                            showRichUsers(scrollToTop, books);
                        } else {
                            // An empty RichUsers array keeps the current rows and the advanced
                            // page index, and only redraws the adapter.
                            setIsEmpty(true);
                            setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }

                    }


                } else {
                    setRefreshing(false);
                    // A non-zero Result shows the response's error text and, for load-more, rolls
                    // the page back; no toast is shown here.
                    setLoadingError(resp.getErrorMessage());
                    if (pageIndex > 1) {
                        pageIndex--;
                        setLoadMoreComplete(false);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                setRefreshing(false);
                setLoadingError(resp.getErrorMessage());
                if (pageIndex > 1) {
                    pageIndex--;
                    setLoadMoreComplete(false);
                }
                // Only a transport failure also shows a toast.
                QDToast.show(activity, resp.getErrorMessage(), false, ToastUtil.getToastOffset(activity));
            }
        });
    }


    private void showRichUsers(boolean scrollToTop, List<HongBaoRichTopItem> items) {


        if (items != null) {
            if (scrollToTop) {
                setRefreshing(false);
                // A first-page load stops the refresh indicator and drops the old entries;
                // load-more pages are appended.
                richUsers.clear();
            }
            richUsers.addAll(items);
            // For example, at 20 per page, the 25th page brings richUsers to 500, and load-more is
            // marked complete even though that page was full. Only loadPage with scrollToTop
            // clears the flag again.
            if (ResultCodes.isOk(items != null ? items.size() : 0) || richUsers.size() >= 500) {
                setLoadMoreComplete(true);
            }
            // initAdapter always creates the adapter in the constructor, so the else branch is the
            // usual one; both give the adapter the richUsers list.
            if (adapter == null) {
                adapter = new HongBaoRichTopAdapter(activity);
                setAdapter(adapter);
                adapter.setItems(richUsers);
            } else {
                adapter.setItems(richUsers);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs the same first-page path as loadByType, replacing the list when the new page
        // arrives.
        loadPage(true, true);
    }

    @Override
    public void onLoadMore() {
        loadPage(false, false);

    }
}
