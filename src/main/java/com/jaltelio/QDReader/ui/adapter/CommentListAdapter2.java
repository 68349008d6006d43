/*
 * Lists comments through CommentViewHolderFactory in mode 1, with one click listener fixed at
 * construction. setComments swaps the list without notifying, so the caller must refresh the
 * adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.ui.viewholder.CommentViewHolderFactory;

import java.util.ArrayList;

public class CommentListAdapter2 extends BaseRecyclerAdapter {

    private ArrayList<CommentItem> comments;
    private View.OnClickListener clickListener;

    public CommentListAdapter2(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    /**
     * Only stores the reference; no notify call here.
     */
    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    @Override
    protected int getContentItemCount() {
        return null != comments ? comments.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets the listener given to the constructor.
        return CommentViewHolderFactory.create(context, parent, 1, clickListener);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null entries are not bound.
        CommentItem item = comments.get(position);
        if(null != item)
            CommentViewHolderFactory.bind(holder, item, position);
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentItem getComment(int position) {
        // A null list gives null, but, unlike getComment in the other comment adapters, there is
        // no bounds check here: an out-of-range position throws IndexOutOfBoundsException.
        return null != comments ? comments.get(position) : null;
    }
}
