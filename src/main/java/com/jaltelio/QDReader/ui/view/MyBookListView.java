/*
 * Shows the user's own recommended book lists in a refreshable list and acts as the view half of
 * MyBookListPresenter, which is built with this view and reports back through showBookLists,
 * showError and showMessage. The constructor shows the loading view and starts the first load.
 * Pull-to-refresh and load-more hand work to the presenter. The adapter is created on the first
 * bind and reused after that. Clicks open the square, detail or delete activities for a result,
 * and the host must pass results to handleActivityResult so that any RESULT_OK reloads the list
 * from the top.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDeleteActivity;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.contract.RecomBookListContract;
import com.jaltelio.QDReader.ui.presenter.MyBookListPresenter;
import com.jaltelio.QDReader.ui.viewholder.booklist.BookListMineAdapter;

import java.util.List;

/**
 * 我的书单列表页面
 */
public class MyBookListView extends QDRefreshLayout implements View.OnClickListener, QDOverScrollRefreshLayout.QDScrollListener, RecomBookListContract.RecomBookListView {
    private BaseActivity activity;
    MyBookListPresenter presenter;
    private BookListMineAdapter bookListAdapter;

    public MyBookListView(Context context) {
        super(context);

        // The context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException during construction.
        activity = (BaseActivity) context;
        presenter = new MyBookListPresenter(activity, this);

        setIsEmpty(false);
        initListeners();
        showLoadingView();
        // The first load passes fromRefresh false; the pull-to-refresh and activity-result paths
        // pass true.
        loadBookLists(true, false);

        // Removes item animations from the list.
        if (getQDRecycleView() != null)
            getQDRecycleView().setItemAnimator(null);
    }

    /**
     * Only forwards both flags to presenter.refreshAll; the presenter holds this view and answers
     * through the contract methods below.
     */
    public void loadBookLists(boolean refresh, boolean fromRefresh) {
        presenter.refreshAll(refresh, fromRefresh);
    }

    private void initListeners() {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Offline, no load is started: the error view gets the no-connection text
                // formatted with -10004, and load-more is closed with no next page.
                if (NetworkUtil.isAvailable()) {
                    // Before reloading, it jumps back to the top and closes load-more, so a stale
                    // footer is not shown while the new first page loads.
                    scrollToPosition(0);
                    setLoadMoreCompleteCallback(false);
                    loadBookLists(true, true);
                } else {
                    setLoadingError(activity.getString(R.string.ERROR_NO_CONNECTION, -10004));
                    setLoadMoreComplete(false);
                }
            }
        });

        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadRecommendPage(false);
            }
        });
    }

    @Override
    public void showBookLists(List<QDRecomBookListMineTabItem> datas, boolean hasNext) {
        // The spinner is stopped first, then rows are bound, then hasNext decides whether the
        // load-more footer stays active.
        setRefreshing(false);
        bindBookLists(datas);
        setLoadMoreComplete(hasNext);
    }

    @Override
    public void showError(String msg) {
        setRefreshing(false);
        // A blank or null message falls back to the generic failure string.
        QDToast.show(activity, FormatUtils.isBlank(msg) ? getResources().getString(R.string.failure) : msg, 0);
    }

    @Override
    public void showMessage(String msg) {
        setRefreshing(false);
        // Unlike showError, the message goes to the layout's loading-error view, not to a toast.
        setLoadingError(msg);
    }

    public void setLoadMoreCompleteCallback(boolean hasNext) {
        setLoadMoreComplete(hasNext);
    }

    private void bindBookLists(List<QDRecomBookListMineTabItem> datas) {
        // On the first call the adapter is built, its listeners are wired and it is attached to
        // the list. Later calls only swap the data and call notifyDataSetChanged.
        if (bookListAdapter == null) {
            bookListAdapter = new BookListMineAdapter(getContext(), this);
            bookListAdapter.setActionListener(new RecomBookListContract.RecomBookListPresenter() {
                @Override
                public void loadBookList(long bookListId, int bookListState, RecomBookListContract.ResultCallback callback) {
                    presenter.setCollectState(bookListId, bookListState, callback);
                }

                @Override
                public void deleteBookList(long bookListId, String bookListName) {
                    openDeleteBookList(bookListId, bookListName);
                }
            });

            bookListAdapter.setItemClickListener(this);

            // Flags and data are set before setAdapter, so the list has its rows when it is first
            // attached.
            updateFooterState(datas);

            setAdapter(bookListAdapter);
        } else {
            updateFooterState(datas);
            bookListAdapter.notifyDataSetChanged();
        }
        setRefreshing(false);
    }
    private void openDeleteBookList(long bookListId, String bookListName) {
        Logger.d("recomBookList : clicked <Delete RecomBookList>");

        // Tracking pair of a fixed id and the list id, sent as event qd_Q40 after the delete
        // screen is started.
        IdNamePair dids = new IdNamePair(20161023, String.valueOf(bookListId));
        Intent intent = new Intent();
        intent.setClass(activity, RecomBookListDeleteActivity.class);
        intent.putExtra("listId", bookListId);
        intent.putExtra("listName", bookListName);
        // Request code 1024; handleActivityResult does not check the code, so any RESULT_OK from
        // this screen reloads the list.
        activity.startActivityForResult(intent, 1024);
        UedasUidLoader.track("qd_Q40", false, dids);
    }

    private void updateFooterState(List<QDRecomBookListMineTabItem> datas) {
        // enabled 1 shows both dividers, 2 shows only the top one, and any other value hides both.
        if (presenter.enabled == 1 || presenter.enabled == 2) {
            bookListAdapter.setShowTopDivider(true);
            bookListAdapter.setShowBottomDivider(presenter.enabled == 1);
        } else {
            bookListAdapter.setShowTopDivider(false);
            bookListAdapter.setShowBottomDivider(false);
        }
        bookListAdapter.setData(datas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A new touch listener is set on every scroll-state change and replaces the old one;
        // touches are swallowed whenever getIsLoading() returns true.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return getIsLoading();
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * Request code 1014; a RESULT_OK from the square also triggers a full reload.
     */
    private void openSquare() {
        Intent intent = new Intent();
        intent.setClass(activity, QDRecomSquareActivity.class);
        activity.startActivityForResult(intent, 1014);
    }

    private void openBookListDetail(Object bookListId) {
        // Only a Long tag opens the detail screen; a null tag or any other type, for example an
        // Integer, does nothing.
        if (bookListId instanceof Long) {
            long id = (long) bookListId;
            Intent intent = new Intent(activity, RecomBookListDetailActivity.class);
            intent.putExtra("RecomBookListId", id);
            activity.startActivityForResult(intent, 1016);
            // Marks the list in settings under its own key, for example booklist_updatetime_42
            // gets "2", after the detail screen is started.
            QDConfig.getInstance().SetSetting("booklist_updatetime_" + id, "2");
        }
    }

    /**
     * requestCode and data are ignored; any RESULT_OK starts a reload, scrolls to the top, shows
     * the loading view and closes load-more. Other result codes do nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadBookLists(true, true);
            scrollToPosition(0);
            showLoadingView();
            setLoadMoreCompleteCallback(false);
        }
    }

    @Override
    public void onClick(View v) {
        // btnSkip opens the square, layoutRoot opens the detail screen using the view's tag, and
        // any other id is ignored.
        int id = v.getId();
        if (id == R.id.btnSkip) {
            openSquare();
        } else if (id == R.id.layoutRoot) {
            openBookListDetail(v.getTag());
        }
    }

    /**
     * Left empty because the presenter is created in the constructor.
     */
    @Override
    public void setPresenter(RecomBookListContract.RecomBookListPresenterMarker presenter) {

    }

    /**
     * Does not reload; it only asks the presenter to save its book-list cache.
     */
    public void refresh() {
        presenter.saveBookListCache();
    }
}
