/*
 * Base class for the search-page row holders. It carries the state that an adapter sets before
 * calling bind: the bound keyword item, the row position, a shared click listener and a type code.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.view.View;

import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class SearchBaseViewHolder extends BaseViewHolder {
    public int position;
    public SearchKeyItem keyItem;
    /**
     * Defaults to 1. HotWordsViewHolder treats any type other than 2, 3 or 4 like this default and
     * shows the hot-key label.
     */
    public int type = 1;
    public View.OnClickListener clickListener;

    public SearchBaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setKeyItem(SearchKeyItem item) {
        this.keyItem = item;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Subclasses read the fields set above, so the setters must run before bind.
     */
    public abstract void bind();
}
