/*
 * Binds nothing: bindData is empty, so the row shows only its inflated layout.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.view.View;

public class EmptyViewHolder extends SpecialColumnDetailHolder{
    public EmptyViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void bindData() {

    }
}
