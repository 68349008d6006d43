/*
 * Base adapter for the swipe card stack. The item at the last position is the top card, and
 * removeTopItem drops it and notifies the list.
 */
package com.jaltelio.QDReader.framework.widget.swipecardrecyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class CardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List items;

    public void removeTopItem() {
        int last = getItemCount() - 1;
        items.remove(last);
        notifyItemRemoved(last);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
