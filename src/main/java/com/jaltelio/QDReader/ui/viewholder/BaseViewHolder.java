/*
 * Minimal RecyclerView holder that keeps the inflated item view in rootView, where subclasses and
 * getHolderView can reach it.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public View getHolderView() {
        return this.rootView;
    }

}
