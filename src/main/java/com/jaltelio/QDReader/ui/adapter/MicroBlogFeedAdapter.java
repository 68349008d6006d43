/*
 * Shows a micro-blog feed as an optional header of handpicked items, followed by one row per feed
 * item whose view holder is chosen from the item's type. setData replaces both lists and
 * refreshes. Each content position is read through getFeedItem, which returns null out of range.
 * getContentItemViewType turns that null into type -1, and onCreateContentItemViewHolder sends -1
 * to the plain FeedViewHolder.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedHandpickedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.microblog.ActionFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.BookFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.EventFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.FeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.HandpickedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.NineGridFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.RblFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.ScFeedViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.RecommendViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MicroBlogFeedAdapter extends BaseRecyclerAdapter {

    /**
     * A null or empty list means there is no header row.
     */
    private ArrayList<MicroBlogFeedHandpickedItem> handpickedItems;
    private List<MicroBlogFeedItem> feedItems = new ArrayList<>();
    private View.OnClickListener clickListener;

    public MicroBlogFeedAdapter(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
    }

    public void setData(ArrayList<MicroBlogFeedHandpickedItem> handpickedItems, List<MicroBlogFeedItem> feedItems) {
        this.handpickedItems = handpickedItems;
        this.feedItems = feedItems;
        notifyDataSetChanged();
    }

    @Override
    protected int getHeaderItemCount() {
        // The header exists only with at least one handpicked item. For example, an empty list
        // gives 0 header rows, so the header holder is never created.
        return handpickedItems == null || handpickedItems.size() < 1 ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.microblog_feed_header_layout, parent, false);
        return new HandpickedViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HandpickedViewHolder) holder).setItems(handpickedItems);
    }

    @Override
    protected int getContentItemCount() {
        return feedItems == null ? 0 : feedItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.microblog_item_base_layout, parent, false);
        // Several types share holders: 1 and 7 use BookFeed, 3 and 6 use ScFeed, and 5 and 11 use
        // RblFeed. Any unlisted type, such as 2, 4 or -1, gets a plain FeedViewHolder on the base
        // layout.
        FeedViewHolder viewHolder;

        // viewType is the feed item's type
        if (viewType == 0) {
            viewHolder = new NineGridFeedViewHolder(view, clickListener);
        } else if (viewType == 1) {
            viewHolder = new BookFeedViewHolder(view, clickListener);
        } else if (viewType == 11) {
            viewHolder = new RblFeedViewHolder(view, clickListener);
        } else if (viewType == 3) {
            viewHolder = new ScFeedViewHolder(view, clickListener);
        } else if (viewType == 7) {
            viewHolder = new BookFeedViewHolder(view, clickListener);
        } else if (viewType == 6) {
            viewHolder = new ScFeedViewHolder(view, clickListener);
        } else if (viewType == 5) {
            viewHolder = new RblFeedViewHolder(view, clickListener);
        } else if (viewType == 8) {
            viewHolder = new EventFeedViewHolder(view, clickListener);
        } else if (viewType == 9) {
            // Types 9 and 10 replace the base layout with their own, so the view inflated above is
            // not used for them.
            view = inflater.inflate(R.layout.item_special_column_sq_authers, parent, false);
            viewHolder = new RecommendViewHolder(view, clickListener);
        } else if (viewType == 10) {
            view = inflater.inflate(R.layout.microblog_item_guide_layout, parent, false);
            // ActionFeedViewHolder is built without the click listener, unlike the other typed
            // holders.
            viewHolder = new ActionFeedViewHolder(view);
        } else {
            viewHolder = new FeedViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MicroBlogFeedItem item = getFeedItem(position);
        // A row is bound only when there is an item and the holder is a FeedViewHolder; otherwise
        // it keeps its earlier content.
        if (item != null && holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).bindData(position, item);
        }
    }

    public MicroBlogFeedItem getFeedItem(int position) {
        // The range check makes out-of-range positions, and every position when feedItems is null,
        // return null instead of throwing.
        return position > -1 && position < getContentItemCount() ? feedItems.get(position) : null;
    }

    @Override
    protected int getContentItemViewType(int position) {
        MicroBlogFeedItem item = getFeedItem(position);
        return item == null ? -1 : item.getType();
    }

    @Override
    public Object getItem(int position) {
        return getFeedItem(position);
    }
}
