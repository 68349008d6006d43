/*
 * Base class for the special-column detail rows: bind stores the item and position, and each
 * subclass's bindData reads item to fill its views. bind does not call bindData, so callers must
 * call bind first. The one-argument constructor leaves context null.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.entity.SpecialColumnDetailItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class SpecialColumnDetailHolder extends BaseViewHolder {
    protected Context context;

    protected int position;
    protected SpecialColumnDetailItem item;


    public SpecialColumnDetailHolder(View itemView) {
        super(itemView);
    }


    public SpecialColumnDetailHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public void bind(SpecialColumnDetailItem item, int position) {
        this.item = item;
        this.position = position;
    }

    public abstract void bindData();

}
