/*
 * Abstract base for training-list view holders: setItemData stores the bound item and its adapter
 * position in protected fields, and each subclass renders them in bindViews.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class BaseTrainingViewHolder extends BaseViewHolder {
    protected Object data;
    protected boolean selected = false;
    protected int position;

    public BaseTrainingViewHolder(View view) {
        super(view);
    }

    public void setItemData(Object data, int position) {
        this.data = data;
        this.position = position;
    }

    /**
     * Returns null while rootView is unset, so callers must check the result.
     */
    protected Context getContext() {
        return rootView != null ? rootView.getContext() : null;
    }

    public abstract void bindViews();
}
