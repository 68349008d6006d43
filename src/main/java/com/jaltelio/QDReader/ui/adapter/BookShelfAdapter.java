/*
 * Shows a flat list of shelf entries with no header rows; each entry is either an empty-state
 * placeholder or a browsing-history book row. Each row's view type is the ordinal of its entry's
 * BookViewType. That same ordinal picks the layout and holder at creation and decides whether
 * binding does anything. Book rows are tagged with their entry and bound through
 * BrowserHistoryViewHolder, which is given this adapter. removeItem drops an entry and then
 * refreshes every remaining row.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BrowserHistoryViewHolder;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShelfAdapter extends BaseRecyclerAdapter {
    private List<BookShelfItem> items = new ArrayList<>();
    QDRefreshLayout refreshLayout;

    public BookShelfAdapter(Context context, QDRefreshLayout refreshLayout1) {
        super(context);
        this.refreshLayout = refreshLayout1;
    }

    /**
     * Stores the caller's own list, so removeItem also removes the entry from that list.
     */
    public void setItems(List<BookShelfItem> items1) {
        this.items = items1;
    }

    @Override
    public Object getItem(int position) {
        return getBookShelfItem(position);
    }

    @Override
    protected int getContentItemViewType(int position) {
        BookShelfItem item = this.items.get(position);
        // A null entry maps to type 0, the first BookViewType.
        return item != null ? item.getViewType().ordinal() : 0;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return this.items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Only EMPTY and ITEM view types get a holder; any other type yields null.
        if (viewType == BookShelfItem.BookViewType.EMPTY.ordinal()) {
            holder = new EmptyStateViewHolder(inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false), 2);
        } else if (viewType == BookShelfItem.BookViewType.ITEM.ordinal()) {
            holder = new BrowserHistoryViewHolder(inflater.inflate(R.layout.item_browser_history_listview, parent, false), this);
        }
        return holder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty-state rows carry no data, so only ITEM rows are bound.
        if (getContentItemViewType(position) != BookShelfItem.BookViewType.ITEM.ordinal()) {
            return;
        }
        BookShelfItem item = getBookShelfItem(position);
        if (item != null && (holder instanceof BrowserHistoryViewHolder)) {
            BrowserHistoryViewHolder browserHolder = (BrowserHistoryViewHolder) holder;
            // The entry becomes the row view's tag so that handlers on the row can reach it.
            browserHolder.getHolderView().setTag(item);
            BookItem bookItem = item.getBookItem();
            // The book item goes through BookDeleteUtil.checkBookItem before the row shows it.
            BookDeleteUtil.checkBookItem(this.context, bookItem);
            // The last argument flags the final row, for example position 4 in a list of 5.
            browserHolder.bindItem(bookItem, position, position == this.items.size() - 1);
        }
    }

    public BookShelfItem getBookShelfItem(int position) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(position);
    }

    public void removeItem(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
        // Rebinding every remaining row gives each one its new position and last-row flag. For
        // example, with 5 items, removing index 2 leaves 4, and the row that was at index 4 is
        // rebound as index 3 and is now the last.
        notifyItemRangeChanged(0, this.items.size());
    }
}
