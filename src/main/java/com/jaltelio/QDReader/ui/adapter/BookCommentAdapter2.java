/*
 * Shows the comments of one book through CommentViewHolderFactory in mode 2. Each comment gets
 * this adapter's bookId written into it at bind time. setData swaps the list and listener without
 * notifying.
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

public class BookCommentAdapter2 extends BaseRecyclerAdapter {

    /**
     * Starts as an empty list so the count is 0 before setData.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private View.OnClickListener clickListener;
    private long bookId;

    public BookCommentAdapter2(Context context, int type, View.OnClickListener clickListener, long bookId) {
        super(context);
        this.clickListener = clickListener;
        this.bookId = bookId;
    }

    /**
     * Neither change is pushed to the view here. The new listener reaches only holders created
     * afterwards, since it is handed over in onCreateContentItemViewHolder.
     */
    public void setData(ArrayList<CommentItem> comments, View.OnClickListener clickListener) {
        this.comments = comments;
        this.clickListener = clickListener;
    }

    @Override
    protected int getContentItemCount() {
        return null == comments ? 0 : comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured when the holder is made, not at each bind.
        return CommentViewHolderFactory.create(context, parent, 2, clickListener);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentItem item = comments.get(position);
        if(null != item) {
            // Writes the bookId into the shared CommentItem before binding.
            item.qdBookId = bookId;
            CommentViewHolderFactory.bind(holder, item, position);
        }
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentItem getComment(int position) {
        // An out-of-range index returns null instead of throwing; a null list counts as 0, so it
        // also gives null.
        return position > -1 && position < getContentItemCount() ? comments.get(position) : null;
    }
}
