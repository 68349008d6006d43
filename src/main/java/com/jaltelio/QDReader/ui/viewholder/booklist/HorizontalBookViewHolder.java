/*
 * Binds one book cell in a horizontal strip: it sizes the cover to a quarter-width 3:4 slot, loads
 * the cover by book id, and shows the name and a read-count line. setBookItem, and optionally
 * setDescFormat, must be called before bindData.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookRecommendItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

public class HorizontalBookViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rootLayout;
    ImageView coverImage;
    TextView nameText;
    TextView descText;

    Context context;
    BookRecommendItem bookItem;

    String descFormat;


    int itemWidth;
    int itemHeight;

    public HorizontalBookViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        // Four cells share the screen width minus five length_16 gaps. E.g. a 1080px screen with
        // 48px gaps gives (1080 - 240) / 4 = 210px wide and 210 * 4 / 3 = 280px tall, with integer
        // division dropping any remainder.
        itemWidth = (ScreenUtil.getScreenWidth() - this.context.getResources().getDimensionPixelSize(R.dimen.length_16)*5)/4;
        itemHeight = itemWidth*4/3;

        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
        coverImage = (ImageView) itemView.findViewById(R.id.horizontal_view_item_cover);
        nameText = (TextView) itemView.findViewById(R.id.horizontal_view_item_name);
        descText = (TextView) itemView.findViewById(R.id.horizontal_view_item_desc);

        this.coverImage.getLayoutParams().width = itemWidth;
        this.coverImage.getLayoutParams().height = itemHeight;

    }

    public void setDescFormat(String descFormat) {
        this.descFormat = descFormat;
    }

    public void setBookItem(BookRecommendItem bookItem) {
        this.bookItem = bookItem;
    }

    public void bindData(){
        GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK,bookItem.getBookId(),coverImage,R.drawable.defaultcover,R.drawable.defaultcover, 2);
        // The cover is tagged with the book item, so a listener on it can get the book from the
        // view.
        coverImage.setTag(bookItem);
        nameText.setText(bookItem.getBookName());

        // The line is hidden when the read total is 0. Its final text uses descFormat, which falls
        // back to shuliang_dianji when unset or empty and keeps that value for later binds.
        descText.setVisibility(bookItem.getBssReadTotal() != 0 ? View.VISIBLE : View.GONE);
        descText.setText(String.format(context.getString(R.string.shuliang_dianji), NumberFormatUtil.formatCount(bookItem.getBssReadTotal())));

        if (TextUtils.isEmpty(descFormat)) {
            descFormat = context.getString(R.string.shuliang_dianji);
        }
        descText.setText(String.format(descFormat, NumberFormatUtil.formatCount(bookItem.getBssReadTotal())));

    }
}
