/*
 * Shows a list of RecomBookListSimpleItem rows, each inflated from one layout and bound through a
 * RecomBookListViewHolder. setItems supplies the list, and checkViewType reads it back by
 * position, both for binding and for the base adapter's get lookup.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListViewHolder;

import java.util.ArrayList;

public class BookListAdapter extends BaseRecyclerAdapter {
   private ArrayList<RecomBookListSimpleItem> items;

    /**
     * Returns the model at the position, or null before any list has been set.
     */
    @Override
    public Object get(int position) {
        return checkViewType(position);
    }

    public BookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        // Counts 0 until setItems has run. setItems never leaves the list null, but the
        // constructor does not create one.
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_words_item_view,parent,false);
        RecyclerView.ViewHolder holder = new RecomBookListViewHolder(context,200,view);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecomBookListViewHolder){
            RecomBookListViewHolder h = (RecomBookListViewHolder)holder;
            // The position is stamped on the item itself before binding, so the item carries its
            // current adapter index when the holder binds it.
            RecomBookListSimpleItem item = checkViewType(position);
            if(item!=null){
                item.setPos(position);
                h.bind(item);
            }
        }
    }

    public RecomBookListSimpleItem checkViewType(int pos){
        if(items==null)return null;
        return items.get(pos);
    }

    /**
     * A null argument becomes a fresh empty list, so the count stays 0 without relying on the null
     * check. A non-null list is kept by reference and is not copied.
     */
    public void setItems(ArrayList<RecomBookListSimpleItem> items) {
        if(items == null){
            this.items = new ArrayList<>();
        }else {
            this.items = items;
        }
    }
}
