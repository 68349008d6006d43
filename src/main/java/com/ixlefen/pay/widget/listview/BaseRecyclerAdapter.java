/*
 * Lays out one RecyclerView list as a block of ad rows followed by a block of channel rows, and
 * routes each adapter call to the subclass hooks for the block a position falls in. Positions
 * below getAdCount() are ad rows and the rest are channel rows. The channel bind hook receives an
 * index counted from the start of the channel block, so subclasses never see the ad offset.
 */
package com.ixlefen.pay.widget.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * List of the ad rows followed by the channel rows; subclasses supply both parts.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_AD = 0;
    private static final int TYPE_CHANNEL = 1;

    protected Context context;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getAdCount();

    protected abstract RecyclerView.ViewHolder onCreateAdViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindAdViewHolder(RecyclerView.ViewHolder adViewHolder, int position);

    protected abstract int getChannelCount();

    protected abstract RecyclerView.ViewHolder onCreateChannelViewHolder(ViewGroup parent, int position);

    protected abstract void onBindChannelViewHolder(RecyclerView.ViewHolder channelViewHolder, int position);

    @Override
    public int getItemCount() {
        return getAdCount() + getChannelCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad count is read again on every call, so it must agree with getItemCount; with 2
        // ads, positions 0 and 1 get TYPE_AD and position 2 onward gets TYPE_CHANNEL.
        return position < getAdCount() ? TYPE_AD : TYPE_CHANNEL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_AD goes to the channel hook, and that hook receives the view
        // type as its second argument.
        return viewType == TYPE_AD ? onCreateAdViewHolder(parent, viewType) : onCreateChannelViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int adCount = getAdCount();
        if (position < adCount) {
            onBindAdViewHolder(holder, position);
        } else {
            // Channel positions are rebased: with 2 ads, list position 5 binds channel index 3.
            onBindChannelViewHolder(holder, position - adCount);
        }
    }
}
