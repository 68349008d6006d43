/*
 * Shows one free-read book list, chosen by the sId extra, with pull-to-refresh and load-more
 * paging. onCreate reads the id, builds the refresh layout, adapter and presenter, then asks the
 * presenter for the first page. The presenter answers through showBookList or showError, and
 * refresh and load-more map to loadData(true) and loadData(false).
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.FreeReadAdapter2;
import com.jaltelio.QDReader.ui.contract.FreeReadContract;
import com.jaltelio.QDReader.ui.presenter.FreeReadBookListPresenter;

import java.util.HashMap;

public class FreeReadListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener, FreeReadContract.FreeReadView {
    private int bookListId;
    private FreeReadContract.FreeReadPresenter presenter;
    private QDRefreshLayout refreshLayout;
    private FreeReadAdapter2 adapter;

    @Override
    public void setPresenter(FreeReadContract.FreeReadPresenter presenter) {
        bindPresenter(presenter);
    }

    public static void start(Context context, int sId) {
        Intent intent = new Intent(context, FreeReadListActivity.class);
        intent.putExtra("sId", sId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_free_book);
        setTitle(getString(R.string.chang_du_fu_li));

        Intent intent = getIntent();
        // Without the extra, bookListId stays 0.
        if (intent != null && intent.hasExtra("sId")) {
            bookListId = intent.getIntExtra("sId", 0);
        }
        showLoadingMore();
        refreshLayout.showLoadingView();
        loadData(true);
        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Sets up refreshLayout, presenter and adapter, so onCreate must call it before
     * showLoadingView and loadData.
     */
    private void showLoadingMore() {
        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.setRowCount(4);
        refreshLayout.setIsEmpty(false);
        presenter = new FreeReadBookListPresenter(this, this);
        adapter = new FreeReadAdapter2(this, 4);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * true asks for the list from its start; false asks for the next page.
     */
    public void loadData(boolean isReload) {
        presenter.loadBookPage(this.bookListId, isReload);
    }

    public int onNoticeClick() {
        return bookListId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the presenter's loadComments once, then drops the reference.
        if (presenter != null) {
            presenter.loadComments();
            presenter = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void bindPresenter(FreeReadContract.FreeReadPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showBookList(FreeReadBookList item, boolean canLoadMore) {
        refreshLayout.setRefreshing(false);
        adapter.setFreeReadBooks(item);
        // When canLoadMore is false, load-more is marked complete.
        if (canLoadMore) {
            refreshLayout.setLoadMoreComplete(false);
        } else {
            refreshLayout.setLoadMoreComplete(true);
        }
    }

    @Override
    public void showError(QDHttpResp error) {
        refreshLayout.setRefreshing(false);
        // Error code -10004 goes to the layout's loading-error display; any other error is only
        // toasted, and the shown content stays.
        if (error.getCode() == -10004) {
            refreshLayout.setLoadingError(error.getErrorMessage());
        } else {
            QDToast.show(this, error.getErrorMessage(), false);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }
}
