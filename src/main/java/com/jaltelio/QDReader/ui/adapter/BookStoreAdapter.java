/*
 * Supplies recycler rows for a flat list of store items. Both creating and binding each row are
 * handed to a shared view-holder factory, using a fixed creation argument and the style id the
 * caller set. setItems and setStyleId only store values, so the caller must refresh the view
 * afterwards; a null list counts as zero rows.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders;

import java.util.List;

public class BookStoreAdapter extends BaseRecyclerAdapter {
    private List<BookStoreItem> items;
    private int styleId;

    @Override
    public Object getItem(int position) {
        return getBookStoreItem(position);
    }

    public BookStoreAdapter(Context context) {
        super(context);
    }

    public void setItems(List<BookStoreItem> items) {
        this.items = items;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return BookStoreViewHolders.createViewHolder(context, parent, 1, null);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The style id is read at bind time, so a changed style appears only on rows bound after
        // setStyleId.
        BookStoreViewHolders.bindViewHolder(holder, items.get(position), position, styleId);
    }

    public BookStoreItem getBookStoreItem(int position) {
        return null == items ? null : items.get(position);
    }
}
