/*
 * Wraps a QDLoadingMoreView as a RecyclerView row and exposes it as loadingView, so the adapter
 * can update the loading footer directly.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.framework.widget.recyclerview.QDLoadingMoreView;

public class LoadingMoreViewHolder extends RecyclerView.ViewHolder
{

    public QDLoadingMoreView loadingView;
    protected LoadingMoreViewHolder(QDLoadingMoreView itemView)
    {
        super(itemView);
        loadingView = itemView;
    }
}
