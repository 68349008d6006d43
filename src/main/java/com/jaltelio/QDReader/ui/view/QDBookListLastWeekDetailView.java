/*
 * Shows a pull-to-refresh list of books for one of four rank lists fetched through
 * CommentApi.fetchByFlag. The view is a horizontal LinearLayout whose only child is a
 * QDRefreshLayout built in code, and that child holds the BookListLastWeekAdapter. loadRankList
 * stores the clamped rankListId and fetches; the refresh listener fetches the same id again. A
 * response with Data replaces items, and refreshAdapter then passes items, the id as the
 * highlight, and simple mode to the adapter.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.BookListLastWeekDetailItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.BookListLastWeekAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDBookListLastWeekDetailView extends LinearLayout {

    private QDRefreshLayout refreshLayout;
    BookListLastWeekAdapter adapter;

    /**
     * Makes loadData show the loading view only on its first run, whether that run comes from
     * loadRankList or from a pull-down.
     */
    boolean firstLoad = true;
    BaseActivity activity;
    int rankListId = 1;
    /**
     * Must stay an ArrayList instance, because refreshAdapter casts it to ArrayList.
     */
    private List<BookListLastWeekDetailItem> items = new ArrayList<BookListLastWeekDetailItem>();

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(true);
        }
    };

    public QDBookListLastWeekDetailView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        initView();
    }

    public QDBookListLastWeekDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The refresh layout is created before initAdapter because the adapter is attached to it,
        // not to this view.
        refreshLayout = new QDRefreshLayout(getContext());
        addView(refreshLayout);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(refreshListener);

        initAdapter();
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new BookListLastWeekAdapter(activity);
        }
        refreshLayout.setAdapter(adapter);
    }

    /**
     * Every call fetches again, with no first-load guard, so the caller can switch between rank
     * lists.
     */
    public void loadRankList(int rankListId) {
        setRankListId(rankListId);
        loadData(false);
    }

    /**
     * Clamps to the range 1 to 4, e.g. 0 becomes 1 and 7 becomes 4.
     */
    private void setRankListId(int id) {
        if (id < 1) {
            rankListId = 1;
        } else if (id > 4) {
            rankListId = 4;
        } else {
            rankListId = id;
        }
    }

    private void loadData(boolean refresh) {
        if (firstLoad) {
            refreshLayout.showLoadingView();
            firstLoad = false;
        }

        // Receives the inverted refresh flag: the first load and loadRankList send true, and a
        // pull-down sends false.
        CommentApi.fetchByFlag(activity, !refresh, rankListId, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                refreshLayout.setLoadingError(response.getErrorMessage());
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                refreshLayout.setRefreshing(false);
                Logger.e("getRankListDetailRankList", "onSuccess");

                JSONObject json = response.toJson();
                if (json != null) {
                    if (json.optInt("Result") == 0) {
                        JSONObject data = json.optJSONObject("Data");

                        if (data != null) {
                            // A missing "BookList" array makes labels null, which leaves items empty.
                            JSONArray labels = data.optJSONArray("BookList");
                            // Cleared only when Data is present; a Result error or a missing Data
                            // object leaves the previous items on screen.
                            items.clear();
                            for (int i = 0; labels != null && i < labels.length(); i++) {
                                JSONObject label = labels.optJSONObject(i);
                                BookListLastWeekDetailItem bookListLabelItem = new BookListLastWeekDetailItem(label);
                                items.add(bookListLabelItem);
                            }
                        } else {
                            // A missing Data object is shown as an empty state, not as an error.
                            refreshLayout.setIsEmpty(true);
                        }
                    } else {
                        // A non-zero Result shows the server's error message in the refresh
                        // layout.
                        refreshLayout.setLoadingError(response.getErrorMessage());
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    onFailure(response);
                }

                refreshAdapter();
                // The toast appears only when nothing has been loaded and both network checks
                // report no connection.
                if (!refreshLayout.isDataLoaded() && !NetworkUtil.isNetworkConnected() && !NetworkUtil.isNetworkAvailable()) {
                    QDToast.show(activity, ErrorCode.getResultMessage(-10004), false, ToastUtil.getToastOffset(activity));
                }
            }
        });
    }

    /**
     * Runs after every success callback, including error results, so the highlight always matches
     * the current rankListId. Any exception is logged and swallowed.
     */
    private void refreshAdapter() {
        try {
            adapter.setHighlight(rankListId);
            adapter.setMode(BookListLastWeekAdapter.MODE_SIMPLE);
            adapter.setItems((ArrayList) items);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

}
