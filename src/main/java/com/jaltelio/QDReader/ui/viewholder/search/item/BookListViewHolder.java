/*
 * Shows a book-list result: its name, highlighted where it contains the keyword, and a fixed tag
 * label from resources. Row taps go to the listener as the holder's position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class BookListViewHolder extends SearchItemViewHolder
        implements View.OnClickListener {

    private RelativeLayout bookListItem;
    private TextView nameView;
    private TextView tagView;

    public BookListViewHolder(View itemView) {
        super(itemView);
        bookListItem = (RelativeLayout) itemView.findViewById(R.id.booklist_item);
        nameView = (TextView) itemView.findViewById(R.id.booklist_name);
        tagView = (TextView) itemView.findViewById(R.id.booklist_tag);
    }

    @Override
    public void bind() {
        if (item != null) {
            // There is no empty-keyword branch here. String.contains("") is true, so an empty
            // keyword still goes through highlightText rather than setText.
            if (item.BookListName.contains(keyword)) {
                DateFormatUtil.highlightText(item.BookListName, keyword, nameView);
            } else {
                nameView.setText(item.BookListName);
            }

            // The tag text is the same resource string for every book-list row.
            tagView.setText(context.getString(R.string.main_shudan));

            bookListItem.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the position set by the adapter. The listener decides what the tap opens.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
