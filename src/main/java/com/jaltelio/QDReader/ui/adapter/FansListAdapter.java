/*
 * Shows a ranked list of fans below a single divider header. Each row is bound with a rank of
 * position plus one and the FansItem at that position. setFans only stores the list and sends no
 * change notice, so the caller must notify the adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.FansRankViewHolder;

import java.util.List;

public class FansListAdapter extends BaseRecyclerAdapter {

    private List<FansItem> fans;
    private Context context;

    public FansListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setFans(List<FansItem> fans) {
        this.fans = fans;
    }

    public FansItem getFan(int position) {
        // Returns null for any position outside 0 to count-1. This includes every position when
        // fans is null, since the count is then 0.
        return position > -1 && position < getContentItemCount() ? fans.get(position) : null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // The header is a plain divider in a generic holder, so onBindHeaderItemViewHolder has
        // nothing to bind.
        View view = inflater.inflate(R.layout.divider_block_common, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * One divider row is always counted, even with no fans.
     */
    @Override
    public int getHeaderItemCount() {
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        return fans == null ? 0 : fans.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fans_list_item, parent, false);
        return new FansRankViewHolder(view, context);
    }

    /**
     * The rank shown is position + 1, so content position 0 appears as rank 1. A null fan is
     * passed through when the position is out of range.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FansRankViewHolder) holder).bindData(position + 1, getFan(position));
    }

    @Override
    public Object getItem(int position) {
        return getFan(position);
    }
}
