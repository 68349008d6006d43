/*
 * Shows a book result's title, highlighted where it contains the keyword. Row taps are forwarded
 * to the shared listener as the holder's position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class BookItemViewHolder extends SearchItemViewHolder
        implements View.OnClickListener {

    private View rootView;
    private TextView nameView;

    public BookItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.book_item);
        nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
    }

    @Override
    public void bind() {
        if (item != null) {
            // Highlighting runs only for a non-empty keyword found in BookName. An empty keyword
            // or no match gives plain text.
            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.BookName);
            } else {
                if (item.BookName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.BookName, keyword, nameView);
                } else {
                    nameView.setText(item.BookName);
                }
            }

            // The holder itself handles the tap. onClick reads position at tap time, so it reports
            // the latest value from setPosition.
            rootView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
