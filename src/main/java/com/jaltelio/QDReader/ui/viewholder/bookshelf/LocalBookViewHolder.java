/*
 * Renders one local book on the bookshelf grid: name, upper-cased file type, read percentage, a
 * pinned icon, and either the edit checkbox or the more button. bindItem skips everything when the
 * shelf item has no BookItem. It always shows the local placeholder cover, because it passes an
 * empty URL to the loader. formatPercent and formatDecimal turn ReadPercent, treated as a
 * fraction, into percentage text with one decimal.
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

public class LocalBookViewHolder extends BaseBookShelfViewHolder {
    public ImageView bookCover;
    public TextView nameText;
    public TextView progressText;
    public TextView typeText;
    public ImageView topIcon;
    public QDListViewCheckBox checkBox;
    public View maskView;
    public View moreImage;

    public LocalBookViewHolder(View itemView) {
        super(itemView);

        bookCover = (ImageView) itemView.findViewById(R.id.bookImg);
        nameText = (TextView) itemView.findViewById(R.id.bookNameTxt);
        progressText = (TextView) itemView.findViewById(R.id.readProgressTxt);
        checkBox = (QDListViewCheckBox) itemView.findViewById(R.id.checkBox);
        maskView = itemView.findViewById(R.id.thumb_editmask);
        typeText = (TextView) itemView.findViewById(R.id.txtIconImg);
        topIcon = (ImageView) itemView.findViewById(R.id.topIconImg);
        moreImage = itemView.findViewById(R.id.moreImg);
    }

    @Override
    public void bindItem() {
        BookItem bookItem = bookShelfItem.getBookItem();
        if (bookItem != null) {
            nameText.setText(bookItem.BookName);
            nameText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);

            // A null Type leaves whatever type text the reused view already had.
            if (bookItem.Type != null)
                typeText.setText(bookItem.Type.toUpperCase());

            // formatPercent returns the R.string.wei_du text itself when the percent rounds to
            // 0.0%. This comparison detects that case and shows the plain wei_du label instead of
            // the yidu format.
            if (formatPercent(bookItem.ReadPercent).equals(context.getString(R.string.wei_du))) {
                progressText.setText(context.getString(R.string.wei_du));
            } else {
                progressText.setText(String.format(context.getString(R.string.yidu), formatPercent(bookItem.ReadPercent)));
            }

            GlideLoaderUtil.loadRounded(bookCover, "", DensityUtil.dp2px(2f), R.drawable.v7_ic_local_bookcover_list, R.drawable.v7_ic_local_bookcover_list);
            if (bookItem.IsTop == 1) {
                topIcon.setVisibility(View.VISIBLE);
            } else {
                topIcon.setVisibility(View.GONE);
            }

            // In edit mode the checkbox replaces the more button. Outside edit mode, the more
            // button gets the position tag for the shared click listener.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                moreImage.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                moreImage.setTag(position);
                moreImage.setVisibility(View.VISIBLE);
                moreImage.setOnClickListener(clickListener);
            }

            rootView.setTag(position);
            rootView.setOnClickListener(clickListener);

            if (!editMode) {
                rootView.setOnLongClickListener(longClickListener);
            }

            checkBox.setCheck(bookShelfItem.isChecked());
        }
    }

    /**
     * Multiplies the fraction by 100 and formats it: 0.456 gives "45.6%", while 0.0004 gives 0.04,
     * which formats as "0.0%" and so returns the R.string.wei_du text.
     */
    private String formatPercent(float percent) {
        return (formatDecimal(percent * 100) + "%").equals("0.0%") ? context.getString(R.string.wei_du) : formatDecimal(percent * 100) + "%";
    }

    private String formatDecimal(float percent) {
        // The pattern always keeps exactly one decimal, so 12 becomes "12.0" and 45.67 becomes
        // "45.7".
        DecimalFormat df = new DecimalFormat("0.0");//格式化小数
        return df.format(percent);//返回的是String类型的
    }
}
