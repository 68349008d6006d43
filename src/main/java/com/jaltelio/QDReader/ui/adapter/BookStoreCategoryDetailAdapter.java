/*
 * Shows one book store category: an optional header built from a BookStoreHeadItem, followed by
 * book rows. There is one header slot while a head item is set and none otherwise. Content holders
 * come from BookStoreViewHolders with kind 2, and each row is bound with its item, its position
 * and the stored mode. The setters only store values; refresh redraws.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreHeadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookStoreHeadViewHolder;

import java.util.List;

public class BookStoreCategoryDetailAdapter
        extends BaseRecyclerAdapter {
    private List<BookStoreItem> items;
    private boolean mIsVisible = true;
    private String label = "";
    private BookStoreHeadItem headItem;
    private int mode;

    public Object getItemData(int pos) {
        return getItem(pos);
    }

    public BookStoreCategoryDetailAdapter(Context context, String label) {
        super(context);
        this.label = label;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.book_store_category_detail_head, parent, false);
        return new BookStoreHeadViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Every content row uses kind 2 from BookStoreViewHolders, with null as the last argument.
        return BookStoreViewHolders.createViewHolder(context, parent, 2, null);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookStoreHeadViewHolder headViewHolder = (BookStoreHeadViewHolder) holder;
        // The header slot exists only while headItem is set, so bindHead receives the current head
        // item.
        headViewHolder.bindHead(headItem);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // items is not null-checked here; the content count is 0 while it is null.
        BookStoreViewHolders.bindViewHolder(holder, items.get(position), position, mode);
    }

    @Override
    protected int getHeaderItemCount() {
        // At most one header: one when a head item is set, none otherwise.
        return headItem == null ? 0 : 1;
    }

    public BookStoreItem getItem(int position) {
        // No bounds check; returns null only when the list is null.
        return items == null ? null : items.get(position);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<BookStoreItem> list) {
        items = list;
    }

    public void setHeadItem(BookStoreHeadItem item) {
        headItem = item;
    }

    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
