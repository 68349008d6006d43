/*
 * Looks up the views of one book-list row once, in the constructor, and exposes them as public
 * fields for an adapter to fill. Because it extends BaseViewHolder, the row view is also kept as
 * rootView. Unlike the batch-select holder, it declares its own name and author fields instead of
 * inheriting them.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

/**
 * 书单view holder
 */

public class BookListViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView nameText, authorText, updateTimeText;
    public LinearLayout divider;
    public ImageView tagIcon;

    public BookListViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.bookListIcon);
        nameText = (TextView) itemView.findViewById(R.id.bookName);
        authorText = (TextView) itemView.findViewById(R.id.bookAuthor);
        updateTimeText = (TextView) itemView.findViewById(R.id.updateTime);
        divider = (LinearLayout) itemView.findViewById(R.id.fengge_line);
        // The tag icon is an ImageView found under the id tvTag.
        tagIcon = (ImageView) itemView.findViewById(R.id.tvTag);
    }
}
