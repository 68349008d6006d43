/*
 * Shows a book result with an optional second line. The title is highlighted as in the other
 * holders. For Type 3, the second line joins RoleName and Position and is highlighted on the same
 * keyword. Row taps go to the listener as the holder's position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class BookWithAuthorViewHolder extends SearchItemViewHolder
        implements View.OnClickListener {

    private View rootView;
    private TextView nameView;
    private TextView authorView;

    public BookWithAuthorViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.book_item);
        nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
        authorView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_author);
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
            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.BookName);
            } else {
                if (item.BookName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.BookName, keyword, nameView);
                } else {
                    nameView.setText(item.BookName);
                }
            }

            // Only Type 3 writes authorView. Type 1 and every other type leave it unchanged, so a
            // reused holder keeps whatever text it showed before.
            if (item.Type == 1) {
                // 类型1不设置第二行
            } else if (item.Type == 3) {
                StringBuilder authorBuilder = new StringBuilder();
                // Worked example: RoleName "A" and Position "B" give "A B". The keyword is matched
                // against this whole joined string, not against each part separately.
                authorBuilder.append(item.RoleName).append(" ").append(item.Position);

                if (TextUtils.isEmpty(keyword)) {
                    authorView.setText(authorBuilder.toString());
                } else {
                    if (authorBuilder.toString().contains(keyword)) {
                        DateFormatUtil.highlightText(authorBuilder.toString(), keyword, authorView);
                    } else {
                        authorView.setText(authorBuilder.toString());
                    }
                }
            }

            // The holder itself handles taps and reports the position current at tap time.
            rootView.setOnClickListener(this);
        }
    }
}
