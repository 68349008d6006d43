/*
 * Lists special topics, one SpecialTopicBannerHolder row per SpecialTopicItem, with type 104
 * producing an empty state instead. setTopics replaces the list and refreshes everything. An ad
 * banner header holder is built when the base adapter asks for one; the header count and the
 * header binding are left to BaseRecyclerAdapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.AdBannerHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialTopicBannerHolder;

import java.util.List;

public class SpecialTopicListAdapter extends BaseRecyclerAdapter {
    /**
     * Holds the caller's list reference; null until setTopics is called, and treated as empty.
     */
    private List<SpecialTopicItem> topics;
    public SpecialTopicListAdapter(Context context) {
        super(context);
    }

    public void setTopics(List<SpecialTopicItem> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        View v;
        // Type 104 gets empty-state variant 4; every other type gets a topic banner row.
        if(viewType == 104) {
            v = inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false);
            baseViewHolder = new EmptyStateViewHolder(v, 4);
        } else  {
            v = inflater.inflate(R.layout.item_special_column_topic_list, parent, false);
            SpecialTopicBannerHolder swipableSpecialColumnItemHolder = new SpecialTopicBannerHolder(v);
            baseViewHolder = swipableSpecialColumnItemHolder;
        }
        return baseViewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getTopic returns null when no list is set, and bind then receives null.
        SpecialTopicItem topic = getTopic(position);
        if(holder instanceof SpecialTopicBannerHolder) {
            SpecialTopicBannerHolder swipableSpecialColumnItemHolder = (SpecialTopicBannerHolder) holder;
            swipableSpecialColumnItemHolder.bind(topic);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root's layout attributes are not applied.
        View v = inflater.inflate(R.layout.view_special_column_banner, null);
        AdBannerHolder bannerHolder = new AdBannerHolder(context, v);
        return bannerHolder;
    }

    public SpecialTopicItem getTopic(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return topics == null ? null : topics.get(position);
    }
}
