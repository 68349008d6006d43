/*
 * Supplies a RecyclerView with one SmartLineBookHolder row per BookStoreSmartLineItem, using
 * BaseRecyclerAdapter's content-row hooks. setItems provides the list, and each new row receives
 * sourceTag. Binding gives the row its item and position, then asks it to refresh.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreSmartLineItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BaseSmartLineHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.SmartLineBookHolder;

import java.util.ArrayList;

public class BookStoreSmartLineAdapter extends BaseRecyclerAdapter {

    private ArrayList<BookStoreSmartLineItem> items = new ArrayList<>();

    /**
     * Passed to every SmartLineBookHolder when it is created, so it must be set before the first rows
     * are built.
     */
    public String sourceTag = null;

    public BookStoreSmartLineAdapter(Context context) {
        super(context);
    }

    /**
     * A null result is ignored and the previous list stays. Otherwise the caller's list is kept by
     * reference, not copied, so later changes to it show up here. This method itself does not
     * notify the adapter of the change.
     */
    public void setItems(ArrayList<BookStoreSmartLineItem> result) {
        if (result != null) {
            this.items = result;
        }
    }

    public BookStoreSmartLineItem getLineItem(int index) {
        return items == null ? null : items.get(index);
    }

    @Override
    public Object getItem(int index) {
        return getLineItem(index);
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bookstore_smart_book_item, parent, false);
        return new SmartLineBookHolder(view, sourceTag);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bindItem runs before refresh, so the holder refreshes from the item it was just given.
        BookStoreSmartLineItem item = getLineItem(position);
        if (item != null) {
            // Every holder is a SmartLineBookHolder, a BaseSmartLineHolder, so the cast holds.
            BaseSmartLineHolder lineHolder = (BaseSmartLineHolder) holder;
            lineHolder.bindItem(item, position);
            lineHolder.refresh();
        }
    }
}
