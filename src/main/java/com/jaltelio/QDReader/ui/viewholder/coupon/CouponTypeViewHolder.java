/*
 * Shows a coupon-type header row: an icon label with the item's actionText and a name with its
 * title.
 */
package com.jaltelio.QDReader.ui.viewholder.coupon;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class CouponTypeViewHolder extends BaseCouponViewHolder{

    private TextView couponIconView;
    private TextView couponTypeNameView;

    public CouponTypeViewHolder(View rootView) {
        super(rootView);

        couponIconView = (TextView) rootView.findViewById(R.id.coupon_icon);
        couponTypeNameView = (TextView) rootView.findViewById(R.id.coupon_type_name);
    }

    @Override
    public void bind() {
        if (item == null)return;

        // The icon background depends only on whether the item carries a coupon. The
        // rectangle_gradient_ed424b shape is used with one, and the 5985de shape without.
        if (item.couponItem != null){
            couponIconView.setBackgroundResource(R.drawable.rectangle_gradient_ed424b_radius_4_shape);
        } else {
            couponIconView.setBackgroundResource(R.drawable.rectangle_gradient_5985de_radius_4_shape);
        }
        couponIconView.setText(item.actionText);
        couponTypeNameView.setText(item.title);
    }
}
