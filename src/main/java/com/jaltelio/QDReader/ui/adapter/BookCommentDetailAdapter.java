/*
 * Shows a comment detail list: up to two header rows, a book card and a header comment, above a
 * list of reply comments. The book card takes position 0 when present, and the header comment
 * follows it or takes position 0 alone. setData stores all three without notifying. Reply rows
 * come from CommentViewHolderFactory in mode 3 with click and long-click listeners.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookPartItem;
import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BookPartViewHolder;
import com.jaltelio.QDReader.ui.viewholder.CommentViewHolder;
import com.jaltelio.QDReader.ui.viewholder.CommentViewHolderFactory;

import java.util.ArrayList;

public class BookCommentDetailAdapter extends BaseRecyclerAdapter {

    private ArrayList<CommentItem> comments;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    private BookPartItem bookPart;
    private CommentItem headerComment;

    public BookCommentDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Chains to the single-argument constructor, then stores the listeners that
     * onCreateContentItemViewHolder passes to every reply holder.
     */
    public BookCommentDetailAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public void setData(BookPartItem bookPart, CommentItem headerComment, ArrayList<CommentItem> comments) {
        this.bookPart = bookPart;
        this.headerComment = headerComment;
        this.comments = comments;
    }

    // 书籍卡片和头部评论各占一个头部位置
    @Override
    protected int getHeaderItemCount() {
        // Both set gives 2, exactly one gives 1, neither gives 0.
        return null == bookPart && null == headerComment ? 0 : (null != bookPart && null != headerComment ? 2 : 1);
    }

    @Override
    protected int getContentItemCount() {
        return null == comments ? 0 : comments.size();
    }

    @Override
    protected int getHeaderItemViewType(int position) {
        // With a book card, position 0 is type 1 and position 1 is type 2. Without one, the only
        // header is the comment, so position 0 is type 2.
        return 0 == position && null != bookPart ? 1 : 2;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder;
        if(viewType == 1) {
            View view = inflater.inflate(R.layout.bookcomment_bookcard_layout, parent, false);
            holder = new BookPartViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.bookcomment_detail_header_item_layout, parent, false);
            // Hides the divider line in the header comment's layout.
            view.findViewById(R.id.interaction_item_divide_line).setVisibility(View.GONE);
            // This holder is given no listeners, unlike the reply rows.
            holder = new CommentViewHolder(view, null, null, Integer.MAX_VALUE);
        }
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        return CommentViewHolderFactory.create(context, parent, 3, clickListener, longClickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the position, the same way the holder was chosen, so the cast
        // matches.
        if(getHeaderItemViewType(position) == 1) {
            ((BookPartViewHolder)holder).bind(bookPart);
        }else {
            // Binding errors are logged rather than thrown.
            if(null != headerComment) {
                try {
                    ((CommentViewHolder) holder).setShowReplyCount(false);
                    ((CommentViewHolder) holder).bindData(position, headerComment);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // getComment already checks bounds; the null check only avoids the call when there is
            // no list.
            CommentItem item = null;
            if(null != comments)
                item = getComment(position);
            if(null != item)
                CommentViewHolderFactory.bind(holder, item, position);
        }catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentItem getComment(int position) {
        // Out-of-range or negative positions give null; a null list counts as 0 rows.
        return position > -1 && position < getContentItemCount() ? comments.get(position) : null;
    }
}
