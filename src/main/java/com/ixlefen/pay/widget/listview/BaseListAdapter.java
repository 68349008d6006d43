/*
 * Maps RecyclerView positions onto three sections in fixed order, ads first, then details, then
 * footers, and turns each position into the section-relative index the subclass callbacks expect.
 * Counts are asked for afresh on every call, so a subclass that changes its data must still notify
 * the adapter. The subclass supplies the counts, holders and bindings of each section.
 */
package com.ixlefen.pay.widget.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * List of three sections: ad rows, detail rows (with their own item types) and footer rows.
 * Detail positions and footer indexes passed in are counted within their section.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Detail types from getItemType must differ from 1000 and 2000, or onCreateViewHolder would
     * send them to the ad or footer holders.
     */
    private static final int TYPE_AD = 1000;
    private static final int TYPE_FOOTER = 2000;

    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getAdCount();

    protected abstract RecyclerView.ViewHolder createAdHolder(ViewGroup parent, int viewType);

    protected abstract void bindAdHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int getDetailCount();

    protected abstract int getItemType(int position);

    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int getFooterCount();

    protected abstract RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType);

    protected abstract void bindFooterHolder(RecyclerView.ViewHolder holder, int position);

    public int getTotalItemCount() {
        return getAdCount() + getDetailCount() + getFooterCount();
    }

    /**
     * Redraws footer row index; an index outside the footers is ignored.
     */
    public void notifySectionChanged(int index) {
        if (index >= 0 && index < getFooterCount()) {
            // Footer index i sits at adCount + detailCount + i: with 2 ads and 3 details, footer 0
            // is position 5.
            notifyItemChanged(getAdCount() + getDetailCount() + index);
        }
    }

    /**
     * Redraws detail row position; a position outside the details is ignored.
     */
    public void notifyDetailItemChanged(int position) {
        if (position >= 0 && position < getDetailCount()) {
            notifyItemChanged(getAdCount() + position);
        }
    }

    @Override
    public int getItemCount() {
        return getTotalItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int adCount = getAdCount();
        if (position < adCount) {
            return TYPE_AD;
        }
        if (position < adCount + getDetailCount()) {
            // With 2 ads, position 3 asks getItemType(1).
            return getItemType(position - adCount);
        }
        // All footers share one view type, so createFooterHolder gets no hint which footer it
        // serves; only bindFooterHolder receives the index.
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return createAdHolder(parent, viewType);
        }
        if (viewType == TYPE_FOOTER) {
            return createFooterHolder(parent, viewType);
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adCount = getAdCount();
        int detailCount = getDetailCount();
        if (position < adCount) {
            bindAdHolder(holder, position);
        } else if (position < adCount + detailCount) {
            bindItemHolder(holder, position - adCount);
        } else {
            bindFooterHolder(holder, position - adCount - detailCount);
        }
    }
}
