/*
 * Supplies the header ids and header view holders that RecyclerViewWrapper uses to draw sticky
 * headers and that RecyclerItemClickListener reports as click ids.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter side of sticky headers: rows with the same header id share one header, shown above the
 * first of them and pinned to the top while they scroll by. A negative id means no header.
 */
public interface ViewHolderBinder {
    /**
     * Neighbouring positions with equal ids form one group.
     */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateStickyHeaderViewHolder(ViewGroup parent);

    void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemCount();
}
