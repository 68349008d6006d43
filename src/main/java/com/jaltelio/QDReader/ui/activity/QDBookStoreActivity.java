/*
 * Shows one dynamic book store page, identified by the "page_id" extra that start() puts on the
 * intent. onCreate sets up the refresh layout, the list decoration and the adapter, shows a
 * loading view and asks a BookStoreDynamicPresenter to load items. Pull-to-refresh sends the same
 * request again. Results come back through the contract callbacks: showItemsWithTitle sets the
 * title and either fills the adapter or switches to the empty view, and showError puts the error
 * into the refresh layout. onDestroy calls the presenter and cancels the adapter's countdowns.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DynamicAdapter;
import com.jaltelio.QDReader.ui.contract.BookStoreDynamicContract;
import com.jaltelio.QDReader.ui.presenter.BookStoreDynamicPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QDBookStoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BookStoreDynamicContract.BookStoreDynamicView {

    /**
     * Holds the total count passed in by the latest showItemsWithTitle call.
     */
    private int totalCount;

    private BookStoreDynamicContract.Presenter presenter;
    private DynamicAdapter adapter;
    private QDRefreshLayout refreshLayout;
    /**
     * Page index sent with every load request. It starts at 0 and is not reassigned in this class,
     * so a refresh asks for the same page.
     */
    private int pageIndex;
    /**
     * Page identifier taken from the intent, 0 when absent. It is also sent as the mPageId
     * parameter and passed to the adapter cast to int.
     */
    private long pageId;

    @Override
    public void setPresenter(Object presenter) {

        // Casts to the contract presenter, so an object of any other type throws
        // ClassCastException.
        bindPresenter((BookStoreDynamicContract.Presenter) presenter);
    }

    public static void start(Context context, long pageId) {
        Intent intent = new Intent(context, QDBookStoreActivity.class);
        // This key must match the one onCreate reads back.
        intent.putExtra("page_id", pageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_book_store);

        Intent intent = getIntent();
        // With no intent or no extra, pageId stays 0, and that is the value the presenter
        // receives.
        if (intent != null) {
            pageId = intent.getLongExtra("page_id", 0L);
        }

        // The presenter gets this activity both as context and as the view that receives results.
        // It has to exist before loadData runs below.
        presenter = new BookStoreDynamicPresenter(this, this);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.recyclerView);

        refreshLayout.setOnRefreshListener(this);
        // Starts as not empty, so the loading view rather than the empty message shows until the
        // first result arrives.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);

        // Adds 16 dp worth of dimension pixels below the last row only.
        refreshLayout.getQDRecycleView().addItemDecoration(new LastItemSpaceDecoration(getResources().getDimensionPixelOffset(R.dimen.length_16)));

        adapter = new DynamicAdapter(this, refreshLayout, getClass().getSimpleName());
        refreshLayout.setAdapter(adapter);

        refreshLayout.showLoadingView();

        loadData();

        Map<String, Object> params = new HashMap<>();
        params.put("mPageId", String.valueOf(pageId));
        withParams(this, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Does nothing when no presenter is bound; otherwise results arrive asynchronously through the
     * show callbacks.
     */
    public void loadData() {
        if (presenter != null) {
            presenter.loadItemsSince(pageIndex, pageId);
        }
    }

    public void bindPresenter(BookStoreDynamicContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(ArrayList<BookStoreDynamicItem> items) {
    }

    @Override
    public void showItemsPage(ArrayList<BookStoreDynamicItem> items, int nextPageIndex) {
    }

    @Override
    public void showItemsWithTitle(ArrayList<BookStoreDynamicItem> items, String title, int totalCount, int layoutMode) {
        // A null title becomes an empty string before it is passed to setTitle.
        title = title == null ? "":title;
        setTitle(title);
        this.totalCount = totalCount;
        // Both branches stop the refresh indicator. Non-empty items go to the adapter together
        // with the layout mode and page id; null or empty items switch to the empty view
        // configured in onCreate.
        if (items != null && items.size() > 0) {
            refreshLayout.setRefreshing(false);
            adapter.setData(items, layoutMode, (int) pageId);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setIsEmpty(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String error) {
        // Stops the refresh spinner before the error text replaces the content.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadingError(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.loadComments();
        }

        // The adapter's countdowns are cancelled when the activity is destroyed.
        if (adapter != null) {
            adapter.cancelCountDowns();
        }
    }

    // Adds bottom spacing below the last item of the list.
    private class LastItemSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Extra bottom offset in pixels, applied to the final item only.
         */
        private final int bottomSpace;

        public LastItemSpaceDecoration(int bottomSpace) {
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Compares the view's adapter position with the last index. With 10 items, only
            // position 9 gets the bottom space, and every other item keeps zero offsets.
            if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() == parent.getAdapter().getItemCount() - 1) {
                outRect.set(0, 0, 0, bottomSpace);
            }
        }
    }
}
