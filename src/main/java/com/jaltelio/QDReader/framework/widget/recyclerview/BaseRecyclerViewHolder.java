/*
 * ViewHolder base that also keeps its item view in a protected field for subclasses.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {


    /**
     * Shadows ViewHolder's public itemView field; both refer to the same view after construction.
     */
    protected View itemView;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }
}
