/*
 * Shows QDRecomBookListItem rows with one layout, handing each item and its position to
 * RecomBookListHolder.bind.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListHolder;

import java.util.List;

public class RecomTopAdapter extends BaseRecyclerAdapter {


    private List<QDRecomBookListItem> items;

    /**
     * Returns the item at the position through checkViewType, or null when no list is set.
     */
    @Override
    public Object getItem(int position) {
        return checkViewType(position);
    }

    public RecomTopAdapter(Context context) {
        super(context);
    }

    /**
     * Stores the list by reference. The adapter does not notify itself here, so the caller decides
     * when to refresh.
     */
    public void setItems(List<QDRecomBookListItem> items) {
        this.items = items;
    }

    /**
     * Only a null list yields null. Any other list is indexed as it is, so the position must be
     * below getContentItemCount.
     */
    public QDRecomBookListItem checkViewType(int pos){
        if(items != null){
            return items.get(pos);
        }
        return null;
    }

    @Override
    protected int getContentItemCount() {
        int count = items == null ? 0 : items.size();
        return count;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_book_list_simple_layout,parent,false);
        RecomBookListHolder holder = new RecomBookListHolder(view,context);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        QDRecomBookListItem item = checkViewType(position);
        // The cast is unchecked because this adapter only creates RecomBookListHolder.
        RecomBookListHolder h = (RecomBookListHolder) holder;
        if(item != null){
            h.bind(item,position);
        }
    }
}
