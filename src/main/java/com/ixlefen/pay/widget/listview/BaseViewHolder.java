/*
 * A plain RecyclerView holder whose only addition is a public getter for the row's root view, so
 * code outside the holder can reach itemView.
 */
package com.ixlefen.pay.widget.listview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder of the pay screens; subclasses look their views up in itemView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }
}
