/*
 * Shows an event row in the coupon list. The condition line is built from the event's minimum
 * chapter count, and the award text is drawn in color_ed424b.
 */
package com.jaltelio.QDReader.ui.viewholder.coupon;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.bookorder.EventInfoItem;
import com.jaltelio.QDReader.traditional.R;

public class CouponEventViewHolder extends BaseCouponViewHolder{

    private TextView couponNameView;
    private TextView couponTypeView;
    private TextView couponCountView;

    private int couponColor;

    public CouponEventViewHolder(View rootView) {
        super(rootView);

        couponNameView = (TextView) rootView.findViewById(R.id.coupon_name);
        couponTypeView = (TextView) rootView.findViewById(R.id.coupon_type);
        couponCountView = (TextView) rootView.findViewById(R.id.coupon_count);

        // Resolved once at construction and reused by every bind.
        couponColor = ContextCompat.getColor(this.rootView.getContext(), R.color.color_ed424b);
    }

    @Override
    public void bind() {
        // A missing item or event returns early and keeps the earlier text.
        if (item == null)return;
        EventInfoItem eventItem = item.eventItem;
        if (eventItem == null)return;

        // MinBuyChapterCount is turned into a string and formatted into the event_info_condition
        // resource.
        couponNameView.setText(rootView.getContext().getString(R.string.event_info_condition, String.valueOf(eventItem.MinBuyChapterCount)));

        // The color span runs from 0 to the award text's length, so it covers the whole text.
        SpannableString spannableStr = new  SpannableString(eventItem.AwardsInfo);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(couponColor);
        spannableStr.setSpan(colorSpan, 0, eventItem.AwardsInfo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        couponTypeView.setText(spannableStr);

        // Clearing the count column keeps a value from a recycled coupon row from showing on an
        // event row.
        couponCountView.setText("");
    }
}
