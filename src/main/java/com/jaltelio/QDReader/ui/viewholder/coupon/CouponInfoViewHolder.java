/*
 * Shows a coupon row: its name, a type label chosen by CouponType, and the point amount followed
 * by the dian unit, drawn in color_ed424b and bold. The labels, the unit and the color are looked
 * up once in the constructor, so bind only picks among cached values.
 */
package com.jaltelio.QDReader.ui.viewholder.coupon;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.traditional.R;

public class CouponInfoViewHolder extends BaseCouponViewHolder{

    private TextView couponNameView;
    private TextView couponTypeView;
    private TextView couponCountView;

    private String pointUnit;
    private String bookTypeLabel;
    private String authorTypeLabel;
    private String categoryTypeLabel;
    private int pointColor;

    public CouponInfoViewHolder(View view) {
        super(view);

        couponNameView = (TextView) view.findViewById(R.id.coupon_name);
        couponTypeView = (TextView) view.findViewById(R.id.coupon_type);
        couponCountView = (TextView) view.findViewById(R.id.coupon_count);

        // Fetched once here and reused by every bind of this holder.
        pointUnit = rootView.getContext().getString(R.string.dian);
        bookTypeLabel = rootView.getContext().getString(R.string.coupon_type_book);
        authorTypeLabel = rootView.getContext().getString(R.string.coupon_type_author);
        categoryTypeLabel = rootView.getContext().getString(R.string.coupon_type_category);
        pointColor = ContextCompat.getColor(rootView.getContext(), R.color.color_ed424b);
    }

    @Override
    public void bind() {
        // Returns early on a missing item or coupon, leaving the previous row text.
        if (item == null)return;
        CouponItem couponItem = item.couponItem;
        if (couponItem == null)return;
        couponNameView.setText(couponItem.CouponName);
        // Type 1 gets the book label and 2 the author label; 3 and any other value get the
        // category label, so a CouponType of 7 still reads as category.
        switch (couponItem.CouponType){
            case 1:
                couponTypeView.setText(bookTypeLabel);
                break;
            case 2:
                couponTypeView.setText(authorTypeLabel);
                break;
            case 3:
                couponTypeView.setText(categoryTypeLabel);
                break;
            default:
                couponTypeView.setText(categoryTypeLabel);
                break;
        }

        // Point and unit are joined first so both spans can cover the whole text. With Point 50
        // the text is 50 followed by the unit, and each span runs from 0 to that full length.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(couponItem.Point).append(pointUnit);
        SpannableString spannableStr = new  SpannableString(stringBuilder.toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(pointColor);
        // Color and bold are two separate spans over the same range. INCLUSIVE_INCLUSIVE lets both
        // spans grow over text inserted at either end.
        spannableStr.setSpan(colorSpan, 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new  StyleSpan(Typeface.BOLD);
        spannableStr.setSpan(styleSpan, 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        couponCountView.setText(spannableStr);
    }
}
