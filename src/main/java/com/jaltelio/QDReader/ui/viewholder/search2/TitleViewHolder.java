/*
 * Holds the title text view of a section header row. Callers set its text directly through the
 * public field.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class TitleViewHolder extends BaseViewHolder {
    public TextView titleView;

    public TitleViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.item_title);
    }
}
