/*
 * Binds a locally imported book row: the file type as cover text, the name, the read percentage, a
 * pin marker, the edit checkbox and click wiring. bindItem runs updateTopIcon, bindItem2 and
 * updateCheck, then tags and wires the root and more button with the position. The cover is always
 * loaded with an empty URL, so the row shows the local cover drawable.
 */
package com.jaltelio.QDReader.ui.viewholder.bookshelf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.traditional.R;

import java.text.DecimalFormat;

public class LocalBookViewHolder2 extends BaseBookShelfViewHolder {

    private ImageView coverImg;
    private TextView coverText;
    private TextView nameText;
    private TextView readTimeText;
    private QDListViewCheckBox checkBox;
    private ImageView topImg;
    private int viewMode;
    private View moreImg, bottomLongLine, bottomShortLine;

    public LocalBookViewHolder2(View itemView, int viewMode) {
        super(itemView);

        this.viewMode = viewMode;

        coverImg = (ImageView) itemView.findViewById(R.id.bookCoveImg);
        coverText = (TextView) itemView.findViewById(R.id.txtImg);
        topImg = (ImageView) itemView.findViewById(R.id.showTopImg);

        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        readTimeText = (TextView) itemView.findViewById(R.id.readTimeTxt);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        moreImg = itemView.findViewById(R.id.moreImg);
        bottomLongLine = itemView.findViewById(R.id.bottom_long_line);
        bottomShortLine = itemView.findViewById(R.id.bottom_short_line);
    }


    @Override
    public void bindItem() {
        updateTopIcon();

        // updateCheck makes moreImg visible outside edit mode, so the check below must come after
        // it to hide the button for view modes 1 and 2.
        bindItem2();
        updateCheck();

        rootView.setTag(position);
        if (editMode || viewMode == 1 || viewMode == 2) {
            moreImg.setVisibility(View.GONE);
        } else {
            moreImg.setTag(position);
            moreImg.setOnClickListener(clickListener);

        }
        rootView.setOnClickListener(clickListener);
        if (!editMode) {
            rootView.setOnLongClickListener(longClickListener);
        }

        // The last row, e.g. position 4 of 5, shows the long divider; the others show the short
        // one.
        if (position == itemCount - 1) {
            bottomLongLine.setVisibility(View.VISIBLE);
            bottomShortLine.setVisibility(View.GONE);
        } else {
            bottomLongLine.setVisibility(View.GONE);
            bottomShortLine.setVisibility(View.VISIBLE);
        }
    }

    private void updateTopIcon() {
        BookItem bookItem = bookShelfItem.getBookItem();
        // The pin marker shows only when IsTop is 1 and is left unchanged when the entry has no
        // BookItem.
        if (bookItem != null) {
            if (bookItem.IsTop == 1) {
                topImg.setVisibility(View.VISIBLE);
            } else {
                topImg.setVisibility(View.GONE);
            }
        }
    }

    private void updateCheck() {
        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
            moreImg.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            moreImg.setVisibility(View.VISIBLE);
        }
        checkBox.setCheck(bookShelfItem.isChecked());
    }


    private void bindItem2() {
        BookItem bookItem = bookShelfItem.getBookItem();
        if (bookItem.Type != null) {
            // The type is upper-cased for the cover text, e.g. "txt" becomes "TXT".
            coverText.setText(bookItem.Type.toUpperCase());
        }
        nameText.setText(bookItem.BookName);
        // formatPercent returns the wei_du string itself for zero, so comparing against it picks
        // the plain unread label over the yidu template.
        if (formatPercent(bookItem.ReadPercent).equals(context.getString(R.string.wei_du))) {
            readTimeText.setText(context.getString(R.string.wei_du));
        } else {
            readTimeText.setText(mapText(String.format(context.getString(R.string.yidu), formatPercent(bookItem.ReadPercent))));
        }
        // An empty URL with 2 dp rounding; the same local cover drawable serves as placeholder and
        // error image.
        GlideLoaderUtil.loadRounded(coverImg, "", DensityUtil.dpToPx(2.0F), R.drawable.v7_ic_local_bookcover_list, R.drawable.v7_ic_local_bookcover_list);

    }

    /**
     * Percent is a fraction: 0.456f formats to "45.6%", and "0.0%" maps to unread.
     */
    private String formatPercent(float percent) {
        // The fraction is scaled to percent before formatting; e.g. 0.0003f gives 0.03, which
        // formats as "0.0%" and maps to unread.
        String value = getDecimalFormat(percent * 100) + "%";
        if (value.equals("0.0%")) {
            return context.getString(R.string.wei_du);
        }
        return getDecimalFormat(percent * 100) + "%";
    }

    private String getDecimalFormat(float value) {
        // Always one fractional digit, e.g. 45.6 or 100.0, using the default locale's symbols.
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(value);
    }

}
