/*
 * Lists ranking items for search, optionally under one subtitle header that appears only when
 * there is at least one item and a subtitle has been set. setRankingItems and setSubtitle store
 * state without refreshing, so the caller triggers the redraw. Binding passes each row's position,
 * context and item to its holder.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RankingRightItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search2.RankingItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search2.TitleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchRankAdapter extends BaseRecyclerAdapter {
    private String subtitle;
    /**
     * Starts empty and is replaced by reference in setRankingItems.
     */
    private List<RankingRightItem> rankingItems = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getRankingItem(position);
    }

    public SearchRankAdapter(Context context) {
        super(context);
    }

    /**
     * Resets to an empty list first, so a null argument clears the rankings; otherwise the
     * caller's list is kept by reference.
     */
    public void setRankingItems(ArrayList<RankingRightItem> rankItems) {
        this.rankingItems = new ArrayList<>();
        try {
            if (rankItems != null) {
                this.rankingItems = rankItems;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected int getHeaderItemCount() {
        // This needs rankingItems to be non-null. It starts as an empty list, so the call is safe
        // before setRankingItems has been called.
        return (rankingItems.size() > 0 && subtitle != null) ? 1 : 0;
    }

    @Override
    protected int getContentItemCount() {
        return rankingItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_hotkey_rank_subtitle_layout, parent, false);
        TitleViewHolder viewHolder = new TitleViewHolder(view);
        return viewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_author_writed_books_item, parent, false);
        RankingItemViewHolder viewHolder = new RankingItemViewHolder(view);
        return viewHolder;
    }

    /**
     * Uses the stored subtitle; getHeaderItemCount ensures it is non-null whenever the header
     * exists.
     */
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        viewHolder.titleView.setText(subtitle);
    }

    /**
     * Any exception while binding a row is logged and swallowed, leaving that row's holder as it
     * was.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            RankingItemViewHolder viewHolder = (RankingItemViewHolder) holder;
            viewHolder.setPosition(position);
            viewHolder.setContext(context);
            viewHolder.setItem(getRankingItem(position));
            viewHolder.bind();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * There is no range check, so the position must lie between 0 and size minus 1, or List.get
     * throws.
     */
    public RankingRightItem getRankingItem(int position) {
        return rankingItems == null ? null : rankingItems.get(position);
    }

    /**
     * Null is ignored, so once set, the subtitle can be replaced but not cleared, and the header
     * keeps showing while items exist.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            this.subtitle = subtitle;
        }
    }
}
