/*
 * Shows a topic detail page as a header row followed by book rows. Each ComicTopicDetailItem
 * carries a viewType, where 0 selects the header layout and 1 selects a book layout. Both holder
 * kinds share the ComicTopicDetailViewHolder base, so binding only hands over the item and
 * position and then calls bindData. setItems refreshes the adapter at once.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.ComicTopicDetailItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicBookViewHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicTopicDetailViewHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicTopicViewHolder;

import java.util.ArrayList;

public class ComicTopicDetailAdapter extends BaseRecyclerAdapter {

    private ArrayList<ComicTopicDetailItem> items;

    @Override
    public Object getItem(int position) {
        return getDetailItem(position);
    }

    public ComicTopicDetailAdapter(Context context) {
        super(context);
    }

    public void setItems(ArrayList<ComicTopicDetailItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        ComicTopicDetailViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_comic_topic_detail_header, parent, false);
            viewHolder = new ComicTopicViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_comic_topic_detail_book, parent, false);
            viewHolder = new ComicBookViewHolder(context, view);
        }
        return viewHolder;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // A missing list or an out-of-range position reports type 0, the header type.
        return null != items && position >= 0 && position < items.size() ? items.get(position).viewType : 0;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComicTopicDetailViewHolder viewHolder = (ComicTopicDetailViewHolder) holder;
        // The item and position are handed over first, and bindData is called second, in that
        // order.
        viewHolder.bindItem(getDetailItem(position), position);
        viewHolder.bindData();
    }

    public ComicTopicDetailItem getDetailItem(int position) {
        // Returns null only when no list is set; an out-of-range position throws.
        return null == items ? null : items.get(position);
    }


}
