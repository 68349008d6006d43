/*
 * Shows a paged ranking of book items for one ranking type, 20 per page, loaded through
 * BookListApi2.loadByIntKeyAlt. The view is its own refresh and load-more listener. Refresh
 * reloads from page 1 and replaces the list, while load-more requests the next page and appends
 * it. loadByType records the type and starts the first load only on its first call, so later calls
 * cannot change the type. Parsed pages pass through showBooks into the books list shared with the
 * adapter, and failures roll back the page index and show an error.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookListApi2;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.HongBaoBookTopItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoBookTopAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongBaoBookTopView extends QDRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        QDOverScrollRefreshLayout.LoadMoreListener {

    private HongBaoBookTopAdapter adapter;
    private List<HongBaoBookTopItem> books = new ArrayList<>();
    /**
     * Makes loadByType act only once for the life of the view.
     */
    boolean firstLoad = true;
    /**
     * The constructor casts the context to BaseActivity, so any other context fails with
     * ClassCastException.
     */
    BaseActivity activity;
    private int bookTopType;
    /**
     * 0 until the first load sets it to 1.
     */
    private int pageIndex;

    public HongBaoBookTopView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        initViews();
        initItemDecoration();
    }


    private void initViews() {
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setIsEmpty(false);
        setEmptyLayoutPadingTop(0);
        setEmptyViewInfo(activity.getString(R.string.book_top_empty), R.drawable.v6_ic_book_top_empty, false);
        initAdapter();
    }

    private void initItemDecoration() {
        DividerItemDecoration itemDecoration = DividerItemDecoration.create(activity, R.color.color_e6ebf2, 16, 16);
        // recyclerView is inherited from QDRefreshLayout; the divider is added once, from the
        // constructor.
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void loadByType(int bookTopType) {
        if (firstLoad) {
            showLoadingView();
            // The type must be stored before loadPage, because the request reads bookTopType.
            this.bookTopType = bookTopType;
            loadPage(true, false);
            firstLoad = false;
        }
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new HongBaoBookTopAdapter(activity);
        }
        setAdapter(adapter);
    }

    private void loadPage(final boolean scrollToTop, boolean fromCache) {
        // Without a network connection the error shows and the method returns before touching
        // pageIndex, so nothing has to be rolled back.
        if (!NetworkUtil.isAvailable()) {
            setLoadingError(ErrorCode.getResultMessage(-10004));
            return;
        }
        if (scrollToTop) {
            // A first-page load resets to page 1 and clears the load-more complete flag, so
            // load-more can run again after the list ended earlier.
            pageIndex = 1;
            setLoadMoreComplete(false);
        } else {
            // Advances before the request; both failure paths decrement it again for load-more.
            pageIndex++;
        }
        BookListApi2.loadByIntKeyAlt(activity, pageIndex, 20, bookTopType, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {

                JSONObject jsonObject1 = resp.toJson();
                if (jsonObject1 != null && jsonObject1.optInt("Result") == 0) {
                    JSONObject jsonObject2 = jsonObject1.optJSONObject("Data");
                    // A missing Data object here throws; a missing Books key leaves the view as it
                    // is.
                    if (jsonObject2.has("Books")) {
                        JSONArray array = jsonObject2.optJSONArray("Books");
                        if (array != null && array.length() > 0) {
                            List<HongBaoBookTopItem> books = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is turned into an item by the
                                // HongBaoBookTopItem constructor, in server order.
                                books.add(new HongBaoBookTopItem(array.optJSONObject(i)));
                            }
                            showBooks(scrollToTop, books);
                        } else {
                            // An empty Books array leaves books unchanged and keeps the advanced
                            // page index; the adapter is only redrawn.
                            setIsEmpty(true);
                            setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }


                    }


                } else {
                    setRefreshing(false);
                    // A JSON body with a non-zero Result shows the message mapped from that code,
                    // and a non-JSON body shows the response's own error text.
                    setLoadingError(jsonObject1 != null ? ErrorCode.getResultMessage(jsonObject1.optInt("Result")) : resp.getErrorMessage());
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
                // Only a transport failure also shows a toast; a non-zero Result does not.
                QDToast.show(activity, resp.getErrorMessage(), false, ToastUtil.getToastOffset(activity));
            }
        });
    }

    private void showBooks(boolean scrollToTop, List<HongBaoBookTopItem> items) {


        if (items != null) {
            // Only a first-page load stops the refresh indicator and drops the old rows; a
            // load-more page is appended.
            if (scrollToTop) {
                setRefreshing(false);
                books.clear();
            }
            // The page size is passed to ResultCodes.isOk, and its answer sets whether load-more
            // is finished.
            setLoadMoreComplete(ResultCodes.isOk(items.size()));
            books.addAll(items);
            if (adapter != null)
                adapter.setTopBooks(books);
        }
    }

    @Override
    public void onRefresh() {
        // Same path as the first load: page 1, old rows replaced when the new page arrives.
        loadPage(true, true);
    }

    @Override
    public void onLoadMore() {
        loadPage(false, false);

    }
}
