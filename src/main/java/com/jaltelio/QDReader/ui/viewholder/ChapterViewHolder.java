/*
 * Holds the child views of a chapter list row, including a batch-select checkbox and price, status
 * and time labels, all looked up once in the constructor for an adapter to fill.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.traditional.R;

public class ChapterViewHolder extends BaseViewHolder {
    public View rootLayout;
    public TextView nameText;
    public QDListViewCheckBox batchSelectCheckBox;
    public TextView priceText;
    public View topLine;
    public TextView statusText;
    public TextView timeText;

    public ChapterViewHolder(View itemView) {
        super(itemView);
        // rootLayout and topLine are plain Views and need no cast; the other lookups are cast and
        // throw ClassCastException if the layout's widget type differs.
        rootLayout = itemView.findViewById(R.id.layoutRoot);
        nameText = (TextView) itemView.findViewById(R.id.text_Name);
        batchSelectCheckBox = (QDListViewCheckBox) itemView.findViewById(R.id.cbxBatchSelect);
        priceText = (TextView) itemView.findViewById(R.id.chapter_Price);
        topLine = itemView.findViewById(R.id.line_top);
        statusText = (TextView) itemView.findViewById(R.id.chapter_status);
        timeText = (TextView) itemView.findViewById(R.id.text_time);
    }
}
