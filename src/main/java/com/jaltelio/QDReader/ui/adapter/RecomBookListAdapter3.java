/*
 * Shows simple recommended book-list rows, with at most one ad header row in front when actionItem
 * is non-null. Each content row is stamped with its position and the adapter's group name, then
 * bound and told the selection flag. The list type given to the constructor is handed to every row
 * holder. Lookups during binding fall back to an empty item instead of failing when the position
 * is out of range.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomAdHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListSimpleViewHolder;

import java.util.List;

public class RecomBookListAdapter3 extends BaseRecyclerAdapter {
    private List<RecomBookListSimpleItem> items;
    private String groupName;
    /**
     * Defaults to true; handed to each row through onSelectionChanged on bind.
     */
    private boolean selectable = true;
    private String listType;
    private QDRecomActionItem actionItem;

    public RecomBookListAdapter3(Context context, String listType) {
        super(context);

        this.listType = listType;
    }

    @Override
    protected int getHeaderItemCount() {
        // The header row exists exactly when actionItem is set.
        return actionItem == null ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View recomHeader = inflater.inflate(R.layout.v7_recom_booklist_sqaure_header, parent, false);
        return new RecomAdHolder(parent.getContext(), recomHeader);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecomAdHolder h = (RecomAdHolder) holder;

        // The header is left unbound when there is no ad to show.
        if (actionItem == null || actionItem.mAds == null || actionItem.mAds.size() == 0) {
            return;
        }

        h.setItem(actionItem);

        // Reached only with at least one ad, so both bind calls run.
        if (actionItem.mAds.size() >= 2 || actionItem.mAds.size() >= 1) {
            h.bind();
            h.bindAds();
        }
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    protected RecomBookListSimpleItem getSimpleItemAt(int position) {
        // A null list or a position outside 0..size-1, e.g. 5 in a 5-item list, yields a fresh
        // empty item rather than null.
        if (items == null || (position <= -1 || position >= items.size())) {
            return new RecomBookListSimpleItem();
        }

        return items.get(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_book_list_simple_layout, parent, false);
        return new RecomBookListSimpleViewHolder(view, listType);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecomBookListSimpleViewHolder simple = (RecomBookListSimpleViewHolder) holder;
        RecomBookListSimpleItem item = getSimpleItemAt(position);
        if (item != null) {

            // The item itself is mutated with its position and group name so the row holder can
            // read them from it.
            item.setPos(position);
            item.setGroupName(groupName);

            simple.bind(item);
            simple.onSelectionChanged(selectable);
        }
    }

    @Override
    public Object getItem(int position) {
        return getSimpleItem(position);
    }

    public RecomBookListSimpleItem getSimpleItem(int position) {
        // No range check here, unlike getSimpleItemAt.
        return items == null ? null : items.get(position);
    }

    public void setItems(List<RecomBookListSimpleItem> items) {
        // Does not refresh the view; rows change only after the adapter is notified.
        this.items = items;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
