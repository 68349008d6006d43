/*
 * Shows one special topic as a fixed header followed by its column rows. The header holder renders
 * the SpecialTopicItem, and the content rows come from a SpecialColumnNewItem list in which
 * dataType 104 yields an empty state. setData swaps the list, topic and load-more flag together
 * and refreshes, while setTopic changes only the header data. showLoadMore is cleared when an
 * empty-state holder is created and is read during footer binding, where it hides the loading
 * view.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.LoadMoreViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract.SpecialColumnPresenter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.ColumnViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnItemHolder;

import java.util.List;

public class SpecialTopicDetailAdapter extends BaseRecyclerAdapter {
    private List<SpecialColumnNewItem> items;
    /**
     * Rendered by the header; null until setData or setTopic is called.
     */
    SpecialTopicItem topic;
    /**
     * Handed to the header holder and to each column row holder when it is created, so holders
     * created before setListener do not receive it.
     */
    SpecialColumnPresenter listener;
    boolean showLoadMore;
    public SpecialTopicDetailAdapter(Context context) {
        super(context);
    }

    public void setData(List<SpecialColumnNewItem> items, SpecialTopicItem topic, boolean showLoadMore) {
        this.items = items;
        this.topic = topic;
        this.showLoadMore = showLoadMore;
        notifyDataSetChanged();
    }

    public void setListener(SpecialColumnPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getColumnItem(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        View v;
        if(viewType == 104) {
            // Overrides the flag passed to setData until setData is called again.
            showLoadMore = false;
            v = inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false);
            baseViewHolder = new EmptyStateViewHolder(v, 6);
        } else  {
            v = inflater.inflate(R.layout.item_special_column, parent, false);
            SpecialColumnItemHolder columnItemHolder = new SpecialColumnItemHolder(v, 0);
            columnItemHolder.setCollectListener(listener);
            baseViewHolder = columnItemHolder;
        }
        return baseViewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every type other than 104 becomes a column row, so only those rows get item data; the
        // empty state needs none.
        if(holder instanceof SpecialColumnItemHolder && items != null) {
            SpecialColumnNewItem item = items.get(position);
            if(item != null){
                // Stores the current content index on the item at every bind.
                item.Pos = position;
                SpecialColumnItemHolder columnItemHolder = (SpecialColumnItemHolder) holder;
                columnItemHolder.setItem(item, position);
            }
        }
    }

    @Override
    protected int getHeaderItemCount() {
        // The header is always present, even before any topic or list has been set.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root's layout attributes are not applied.
        View banner = inflater.inflate(R.layout.item_special_column_topic_detials, null);
        ColumnViewHolder viewHolder = new ColumnViewHolder(context, banner);
        viewHolder.setListener(listener);
        return viewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColumnViewHolder columnViewHolder = (ColumnViewHolder) holder;
        // topic may still be null here if neither setData nor setTopic has run.
        columnViewHolder.setItem(topic);
        columnViewHolder.refresh();
    }

    public void setTopic(SpecialTopicItem topic) {
        this.topic = topic;
        notifyDataSetChanged();
    }

    public SpecialColumnNewItem getColumnItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Requires items to be set, since it is read directly with no null check.
        return items.get(position).dataType;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterItemViewHolder(holder, position);
        // With load-more off, the loading view is hidden and given the inherited loadMoreComplete;
        // with it on, the base binding stands. The cast assumes the footer holder is a
        // LoadMoreViewHolder.
        if(! showLoadMore) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.getLoadingView().setVisibility(View.GONE);
            loadMoreViewHolder.getLoadingView().setLoadMoreComplete(loadMoreComplete);
        }
    }
}
