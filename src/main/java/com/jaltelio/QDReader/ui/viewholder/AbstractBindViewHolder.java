/*
 * Base holder for RecyclerView rows: the constructor stores the item view, then calls initViews,
 * and bindData fills the row later. The helpers resolve resources through the row's context, or
 * the application context if there is no root view.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;

public abstract class AbstractBindViewHolder<T> extends BaseRecyclerViewHolder implements View.OnClickListener {

    protected View rootView;

    public AbstractBindViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when its initViews executes.
        initViews();
    }

    @Override
    public void onClick(View view) {

    }

    protected Context getContext() {
        return rootView == null ? AppContext.getContext() : rootView.getContext();
    }

    protected int getColor(int colorId) {
        Context context = getContext();
        return context == null ? 0 : ContextCompat.getColor(context, colorId);
    }

    protected String getString(int textId) {
        Context context = getContext();
        return context == null ? "" : context.getString(textId);
    }

    protected abstract void initViews();

    public abstract void bindData(int pos, T mData);
}
