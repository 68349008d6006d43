/*
 * Shows a result with a cover image, a status text and a title. bind() picks the cover kind from
 * BookType, matched case-insensitively against "qd", "audio" and "comic", and passes BookId to
 * GlideLoaderUtil with the default cover as placeholder and error image. Any other type gets the
 * default drawable directly. Title highlighting follows the keyword as in the other holders, and
 * taps go to the listener as the holder's position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class BookWithCoverViewHolder extends SearchItemViewHolder
        implements View.OnClickListener {

    private View rootView;
    private TextView statusView;
    private TextView nameView;
    private ImageView coverView;

    public BookWithCoverViewHolder(View itemView) {
        super(itemView);

        rootView = itemView.findViewById(R.id.layoutRoot);
        statusView = (TextView) itemView.findViewById(R.id.search_book_status);
        nameView = (TextView) itemView.findViewById(R.id.bookshelf_bookname);
        coverView = (ImageView) itemView.findViewById(R.id.book_cover);
        // The default cover is set at construction, so the image is never blank before the first
        // bind.
        coverView.setImageResource(R.drawable.defaultcover);
    }

    @Override
    public void bind() {
        if (item != null) {
            // Calling equalsIgnoreCase on the literal keeps a null BookType from throwing; null
            // falls through to the default cover.
            if ("qd".equalsIgnoreCase(item.BookType)) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK
                        , item.BookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if ("audio".equalsIgnoreCase(item.BookType)) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO
                        , item.BookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if ("comic".equalsIgnoreCase(item.BookType)) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC
                        , item.BookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            } else {
                // The reset is needed because the holder is reused. Without it, an unknown type
                // would keep the cover of the previous item.
                coverView.setImageResource(R.drawable.defaultcover);
            }

            // ReadPercent is shown exactly as supplied, with no formatting.
            statusView.setText(item.ReadPercent);

            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.BookName);
            } else {
                // Here BookName is null-checked before contains, so a null name takes the plain
                // setText branch.
                if (item.BookName != null && item.BookName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.BookName, keyword, nameView);
                } else {
                    nameView.setText(item.BookName);
                }
            }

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
