/*
 * Lists flower entries in a RecyclerView with one FlowerViewHolder per FlowerBean, and passes each
 * row its position when binding. Whether rows show a check mark is fixed when a holder is created,
 * so setShowCheck affects only holders built after the call.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.recombooklist.FlowerBean;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.FlowerViewHolder;

import java.util.List;

public class BookListFlowerAdapter extends BaseRecyclerAdapter {

    private List<FlowerBean> items;

    private boolean showCheck;

    public Object getItemData(int pos){return getItem(pos);}

    public BookListFlowerAdapter(Context context)
    {
        super(context);
    }

    public void setItems(List<FlowerBean> items)
    {
        this.items = items;
        // Redraws immediately after the list is swapped.
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.booklist_flowers_itemview, parent, false);
        return new FlowerViewHolder(context, itemView, showCheck);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlowerViewHolder viewHolder = (FlowerViewHolder) holder;
        FlowerBean bean = getItem(position);
        // bindFlower receives the row position as well as the bean.
        viewHolder.bindFlower(bean, position);
    }

    public FlowerBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Read only in onCreateContentItemViewHolder, so holders that already exist keep the old
     * value.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }
}
