/*
 * Holds the loading-more footer typed as QDLoadingMoreView, so the adapter can switch its spinner
 * and message without casting.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    private QDLoadingMoreView loadingView;

    public LoadMoreViewHolder(QDLoadingMoreView itemView) {
        super(itemView);
        loadingView = itemView;
    }

    public QDLoadingMoreView getLoadingView() {
        return loadingView;
    }
}
