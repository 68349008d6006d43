/*
 * Shows the columns in a pull-to-refresh list with load-more paging, acting as the view side of
 * SpecialColumnListPresenter, which it creates and which calls back the show methods. The view
 * keeps its own items list and hands that same list to the adapter each time: showItems replaces
 * its content, showMoreItems appends to it and showEmptyState clears it. Type and sort order are
 * set before loadData and passed to the presenter on every load.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnNewAdapter;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract;
import com.jaltelio.QDReader.ui.presenter.SpecialColumnListPresenter;
import com.jaltelio.QDReader.ui.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of special columns, page by page: the square (type 0), the ones the user manages (1) or
 * the user's own (2), in the chosen sort order. Any result OK coming back to the host reloads it.
 */
public class SpecialColumnListView extends QDRefreshLayout implements SpecialColumnContract.SpecialColumnListView2,
        SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private SpecialColumnNewAdapter adapter;
    private SpecialColumnListPresenter presenter;
    /**
     * Owned here and passed whole to the adapter after every change; whether it is empty also
     * decides how showNetworkError reports an error.
     */
    private final List<SpecialColumnNewItem> items = new ArrayList<>();
    private int specialColumnType;
    private int sortType;

    public SpecialColumnListView(Context context) {
        super(context);
        init(context);
    }

    public SpecialColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        presenter = new SpecialColumnListPresenter(context, this);
        adapter = new SpecialColumnNewAdapter(context, this);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    public void setSpecialColumnType(int specialColumnType) {
        this.specialColumnType = specialColumnType;
        adapter.setPageType(specialColumnType);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * refresh loads from the first page; otherwise the next page is appended.
     */
    public void loadData(boolean showLoading, boolean refresh) {
        if (showLoading) {
            showLoadingView();
            // A load with the loading view also clears the load-more complete state, so the list
            // can page again after the reload.
            setLoadMoreComplete(false);
        }
        presenter.loadItemsPage(specialColumnType, refresh, sortType);
    }

    /**
     * Offers the sort orders; picking one reloads the list in that order.
     */
    public void showPopupMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext());
        menu.addItem(getContext().getString(R.string.zuixin));
        menu.addItem(getContext().getString(R.string.anshijian));
        // The menu index is the sort type, 0 for zuixin and 1 for anshijian, and the current one
        // is marked as selected.
        menu.setSelectedIndex(sortType);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Picking the current order again does nothing; a new order reloads from the first
                // page with the loading view.
                if (index != sortType) {
                    sortType = index;
                    loadData(true, true);
                }
            }
        });
        menu.show(anchor, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads from the first page, whatever the request code, without the
        // loading view.
        if (resultCode == Activity.RESULT_OK) {
            loadData(false, true);
        }
    }

    public void release() {
        presenter.loadComments();
    }

    @Override
    public void onRefresh() {
        loadData(false, true);
    }

    @Override
    public void onLoadMore() {
        loadData(false, false);
    }

    @Override
    public void showEmptyState() {
        setRefreshing(false);
        items.clear();
        adapter.setNewItems(items);
        // The list is cleared first, so a later page appends to an empty list rather than to old
        // rows.
        setIsEmpty(true);
        showEmptyData();
    }

    @Override
    public void showAds(ArrayList<QDADItem> ads) {
        adapter.setAdItems(ads);
    }

    @Override
    public void showMoreItems(List<SpecialColumnNewItem> showItems, boolean isLoadMore) {
        setRefreshing(false);
        if (showItems != null) {
            // Appends to what is already loaded; a null page adds nothing but still updates the
            // adapter and passes isLoadMore straight to the load-more state.
            items.addAll(showItems);
        }
        adapter.setNewItems(items);
        setLoadMoreComplete(isLoadMore);
    }

    @Override
    public void showNetworkError(QDHttpResp mError, String parseHint) {
        setRefreshing(false);
        String message = parseHint != null && parseHint.length() > 0 ? parseHint : mError.getErrorMessage();
        // With nothing loaded, the whole list shows the error; with rows already shown, only a
        // toast appears, so the rows stay.
        if (items.isEmpty()) {
            setLoadingError(message);
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setEnableCreate(int visible) {
        // Looks up llWrite in the host activity's layout: 1 shows it and any other value hides it.
        // A non-Activity context, or a layout without that view, changes nothing.
        if (getContext() instanceof Activity) {
            View writeView = ((Activity) getContext()).findViewById(R.id.llWrite);
            if (writeView != null) {
                writeView.setVisibility(visible == 1 ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void showItems(List<SpecialColumnNewItem> showItems, boolean hasMore) {
        setRefreshing(false);
        items.clear();
        if (showItems != null) {
            items.addAll(showItems);
        }
        adapter.setNewItems(items);
        // hasMore is inverted because the layout takes whether loading more is complete.
        setLoadMoreComplete(!hasMore);
    }

    @Override
    public void hideLoading() {
        setRefreshing(false);
    }

    @Override
    public void setPresenter(SpecialColumnContract.SpecialColumnListPresenter presenter) {
    }
}
