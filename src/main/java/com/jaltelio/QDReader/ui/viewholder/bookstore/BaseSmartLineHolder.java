/*
 * Base for view holders that show one BookStoreSmartLineItem: bindItem only stores the item and
 * its list position, the tag comes from the constructor, and each subclass draws from these fields
 * in its own refresh.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.view.View;

import com.jaltelio.QDReader.component.entity.BookStoreSmartLineItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class BaseSmartLineHolder
        extends BaseViewHolder {
    protected BookStoreSmartLineItem smartLineItem;
    protected int position;
    protected String tag;

    public BaseSmartLineHolder(View v, String tag) {
        super(v);
        this.rootView = v;
        this.tag = tag;
    }

    public void bindItem(BookStoreSmartLineItem item, int position) {
        this.smartLineItem = item;
        this.position = position;
    }

    public abstract void refresh();
}
