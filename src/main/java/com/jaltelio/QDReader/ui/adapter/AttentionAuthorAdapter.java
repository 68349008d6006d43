/*
 * Feeds a RecyclerView with AttentionAuthorItem rows, one AttentionAuthorHolder per row, inflated
 * from item_attention_auther. The presenter given to setListener is handed to each holder when it
 * is created. setItems swaps the whole list and triggers a full rebind.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.AttentionAuthorItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.AttentionContract;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.AttentionAuthorHolder;

import java.util.ArrayList;
import java.util.List;

public class AttentionAuthorAdapter extends BaseRecyclerAdapter {
    private AttentionContract.AttentionPresenter listener;
    /**
     * Starts empty, so the count is 0 before setItems is called. setItems may still replace it
     * with null, and getContentItemCount and getItem treat null as an empty list.
     */
    private List<AttentionAuthorItem> items = new ArrayList();

    public Object getListItem(int position) {
        return getItem(position);
    }

    public AttentionAuthorAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_attention_auther, parent, false);
        // The listener is captured when the holder is created, so setListener must run before rows
        // are created; holders made earlier keep the previous, possibly null, presenter.
        return new AttentionAuthorHolder(view, listener);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttentionAuthorItem item = getItem(position);
        if (item != null) {
            ((AttentionAuthorHolder) holder).bind(item, position);
        }
    }

    public AttentionAuthorItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setListener(AttentionContract.AttentionPresenter listener) {
        this.listener = listener;
    }

    public void setItems(List<AttentionAuthorItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
