/*
 * Shows a comic result's ComicName, highlighted where it contains the keyword, and reports taps to
 * the listener as the holder's position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class ComicViewHolder extends SearchItemViewHolder
        implements View.OnClickListener {

    private View rootView;
    private TextView nameView;

    public ComicViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.book_item);
        nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void bind() {
        if (item != null) {
            // An empty keyword or a name without the keyword gives plain text; only a match is
            // highlighted.
            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.ComicName);
            } else {
                if (item.ComicName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.ComicName, keyword, nameView);
                } else {
                    nameView.setText(item.ComicName);
                }
            }

            // The holder itself is the listener, so the position is read at tap time.
            rootView.setOnClickListener(this);
        }
    }
}
