/*
 * Shows one trend and its comments in a RecyclerView. The trend is the single header row, and each
 * comment is a content row. setTrendAndComments sets both at once without refreshing, so the
 * caller must notify afterwards. The click listener reaches both the trend holder and the comment
 * holders, while the long-click listener reaches only the comment holders.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogTrendItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.microblog.CommentViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.MicroBlogTrendViewHolder;

import java.util.ArrayList;

/**
 * 动态的adapter
 */

public class MicroBlogTrendAdapter extends BaseRecyclerAdapter {

    private MicroBlogTrendItem trendItem;
    private ArrayList<MicroBlogCommentItem> comments;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public MicroBlogTrendAdapter(Context context, View.OnClickListener trendOptionClickListener, View.OnLongClickListener commentLongClickListener) {
        super(context);
        clickListener = trendOptionClickListener;
        longClickListener = commentLongClickListener;
    }

    @Override
    protected int getHeaderItemCount() {
        // No trend means no header row at all.
        return trendItem == null ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return getTrendItemAt(position);
    }

    @Override
    protected int getContentItemCount() {
        // Comments appear only when a trend is set, the trend allows comments, and a list exists.
        // Otherwise the content section is empty even if comments were supplied.
        return trendItem != null && trendItem.isCanBeCommented() && comments != null ? comments.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_microblog_author_trend_layout, parent, false);
        // The divider in the shared trend layout is hidden when the layout serves as this screen's
        // header.
        view.findViewById(R.id.view_divider).setVisibility(View.GONE);
        return new MicroBlogTrendViewHolder(view, clickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (trendItem != null) {
            ((MicroBlogTrendViewHolder) holder).bindData(position, trendItem);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View commentView = LayoutInflater.from(context).inflate(R.layout.microblog_item_comment_layout, parent, false);
        return new CommentViewHolder(commentView,true, clickListener, longClickListener);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each comment is bound with the trend's essence comment count and total comment count.
        // Without a trend, both counts are 0.
        if (trendItem != null) {
            ((CommentViewHolder) holder).bindComment(position, getCommentAt(position),trendItem.getEssenceCommentCount(),trendItem.getCommentCount());
        } else {
            ((CommentViewHolder) holder).bindComment(position, getCommentAt(position),0,0);
        }
    }

    private MicroBlogCommentItem getCommentAt(int pos) {
        // Bounds are checked against the visible count, so a comment hidden because the trend
        // cannot be commented comes back null.
        return (pos <= -1 || pos >= getContentItemCount()) ? null : comments.get(pos);
    }

    public MicroBlogTrendItem getTrendItemAt(int pos) {
        // Ignores the position and always returns the one trend, so getItem gives the trend for
        // any row, comment rows included.
        return trendItem;
    }

    public void setTrendAndComments(MicroBlogTrendItem trendItem, ArrayList<MicroBlogCommentItem> comments) {
        this.trendItem = trendItem;
        this.comments = comments;
    }
}
