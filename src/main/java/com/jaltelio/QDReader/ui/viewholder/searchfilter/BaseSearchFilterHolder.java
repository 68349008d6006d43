/*
 * Holds the shared state of a search filter row: the option item it shows, the context it was
 * built with, and the listener that subclasses notify when a selection changes. Subclasses
 * override both bind methods, and here bind with arguments only stores the item.
 */
package com.jaltelio.QDReader.ui.viewholder.searchfilter;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.bll.listener.ResultListener;
import com.jaltelio.QDReader.component.entity.search.SearchOptionItem;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class BaseSearchFilterHolder extends SearchItemViewHolder {

    protected ResultListener changeListener;
    protected Context holderContext;
    protected SearchOptionItem optionItem;

    public BaseSearchFilterHolder(Context context, View itemView) {
        super(itemView);
        this.holderContext = context;
    }

    public void bind(SearchOptionItem optionItem, String selectIds) {
        this.optionItem = optionItem;
    }

    @Override
    public void bind() {

    }

    public void setChangeListener(ResultListener onResultListener) {
        changeListener = onResultListener;
    }
}
