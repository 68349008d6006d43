/*
 * Abstract base for search result rows. The constructor caches the item view, its context and a
 * divider string. The adapter fills position, keyword, item and listener through the setters.
 * Subclasses then read those fields in bind(), so the setters must run before bind(). Subclasses
 * report row taps through ItemClickListener with the stored position, not the item.
 */
package com.jaltelio.QDReader.ui.viewholder.search;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class SearchItemViewHolder extends BaseViewHolder {

    protected View view;
    protected Context context;
    protected String divider;

    protected int position;
    protected String keyword;
    protected SearchItem item;
    protected ItemClickListener listener;

    public SearchItemViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        this.context = itemView.getContext();
        this.divider = context.getString(R.string.divider_dot);
    }

    public abstract void bind();

    public void setPosition(int position) {
        this.position = position;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItem(SearchItem dataItem) {
        this.item = dataItem;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
