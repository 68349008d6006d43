/*
 * Builds an author card in code as a vertical, centered stack: a cropped picture across the full
 * width, then a one-line name at 14sp, then the column count at 12sp. The host sets the picture's
 * size through setItemWidth and fills the card through bindData, which can be called again on the
 * same card to show another author.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialDiaristItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;

/**
 * One author card of the special-column square: the author's picture over the name and the
 * number of columns.
 */
public class SpecialColumnSqAuthersView extends LinearLayout {
    private ImageView headView;
    private TextView nameView;
    private TextView countView;

    public SpecialColumnSqAuthersView(Context context) {
        super(context);
        init(context);
    }

    public SpecialColumnSqAuthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        headView = new ImageView(context);
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sizes the picture to the card's width and height.
     */
    public void setItemWidth(int width, int height) {
        // The cast holds because init added the picture with LinearLayout params, and setting the
        // params back is what makes the new size take effect.
        LayoutParams params = (LayoutParams) headView.getLayoutParams();
        params.width = width;
        params.height = height;
        headView.setLayoutParams(params);
    }

    public void bindData(SpecialDiaristItem item) {
        // A null item leaves the card showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        GlideLoaderUtil.load(headView, item.headImage);
        nameView.setText(item.nickName);
        // The count is passed to setText as text, because an int given to setText would be read as
        // a string resource id.
        countView.setText(String.valueOf(item.columnCount));
    }
}
