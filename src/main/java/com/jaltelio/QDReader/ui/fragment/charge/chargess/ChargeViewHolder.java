/*
 * Provides the shared base for the three product row holders. It keeps the bound item, loads the
 * three label strings and a "#.##" number format, and offers helpers that the subclasses' bindData
 * calls. applyDiscount adjusts a price for the item's promotion, updateEventBadge styles and shows
 * or hides the event view, and the span builders color the amount and cost text. Subclass
 * constructors must assign eventView, because updateEventBadge writes to it. The adapter calls
 * bind, setEventType, setSelected and then bindData, in that order.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.GearsPromotionInfo;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class ChargeViewHolder extends RecyclerView.ViewHolder
{
    protected Context context;
    protected ChargeProductItem productItem;
    protected View rootView;
    protected TextView eventView;
    protected NumberFormat numberFormat;
    protected String eventLabel;
    protected String discountLabel;
    protected String satisfyLabel;
    /**
     * 0 hides the badge and leaves prices undiscounted.
     */
    int eventType = 0;

    public ChargeViewHolder(View itemView)
    {
        super(itemView);
        rootView = itemView;
        context = rootView.getContext();
        eventLabel = context.getString(R.string.charge_event);
        discountLabel = context.getString(R.string.charge_discount);
        satisfyLabel = context.getString(R.string.charge_satisfy);
        // Up to two decimals with trailing zeros dropped, so 8.50 prints as "8.5" and 40.0 as
        // "40".
        numberFormat = new DecimalFormat("#.##");
    }

    public void bind(ChargeProductItem productItem)
    {
        this.productItem = productItem;
    }

    /**
     * Writes into the bound item, so bind must have been called first.
     */
    public void setSelected(boolean selected)
    {
        this.productItem.isSelected = selected;
    }

    /**
     * Type 1 scales by value percent: price 50 with value "80" gives 40. Type 2 subtracts the
     * value: 30 with "5" gives 25. Other types, or an item without a promotion, return the price
     * unchanged.
     */
    protected double applyDiscount(double price) {
        GearsPromotionInfo eventInfo = productItem.getEventInfo();
        if (eventInfo != null) {
            switch (eventType) {
                case 1:
                    double d_discount = Double.parseDouble(eventInfo.value);
                    price = price * d_discount / 100D;
                    break;
                case 2://满减
                    double d_reduce = Double.parseDouble(eventInfo.value);
                    price = price - d_reduce;
                    break;
                default:
                    break;
            }
        }
        return price;
    }

    /**
     * Produces the same text as ChargeBaseView.getEventText, but reads the promotion from the
     * bound item and uses the labels loaded in the constructor. A value of "85" under type 1 is
     * shown as 8.5.
     */
    protected String buildEventText() {
        GearsPromotionInfo eventInfo = productItem.getEventInfo();
        String text = "";
        if (eventInfo != null) {
            switch (eventType) {
                case 3:
                case 5:
                    String award = String.format(context.getString(R.string.event_award_dian), eventInfo.value);
                    text = String.format("%1$s : %2$s", eventLabel, award);
                    break;
                case 1:
                    double d_discount = Double.parseDouble(eventInfo.value);
                    d_discount = d_discount / 10D;
                    String d_cut_down = String.format(context.getString(R.string.event_discount_info), numberFormat.format(d_discount));
                    text = String.format("%1$s : %2$s", discountLabel, d_cut_down);
                    break;
                case 2://满减
                    double d_reduce = Double.parseDouble(eventInfo.value);
                    String reduce = String.format(context.getString(R.string.event_satisfy_info), numberFormat.format(eventInfo.amountCondition), numberFormat.format(d_reduce));
                    text = String.format("%1$s : %2$s", satisfyLabel, reduce);
                    break;
                case 4: //购买多少金额，赠送用户
                    String zeng = String.format(context.getString(R.string.zeng_), eventInfo.userTypeName);
                    text = String.format("%1$s : %2$s", eventLabel, zeng);
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public abstract void bindData();

    /**
     * The color and bold spans cover the first text.length() characters of the formatted string.
     * That matches the inserted amount only when event_dian places it first. For "100", the first
     * three characters are styled.
     */
    protected SpannableString createBoldText(String text, boolean isBold)
    {
        String eventText = String.format(context.getString(R.string.event_dian), text);
        SpannableString dianText = new SpannableString(eventText);
        dianText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (isBold)
        {
            dianText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return dianText;
    }

    /**
     * Colors the whole string; exclusive bounds keep the span from spreading to text inserted at
     * its edges.
     */
    protected SpannableString createRedText(String text) {
        SpannableString redText = new SpannableString(text);
        redText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return redText;
    }
    protected SpannableString createColoredText(String text,int colorId){
        SpannableString coloredText = new SpannableString(text);
        coloredText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredText;
    }

    /**
     * Types 3, 4 and 5 share the red style, while 1 and 2 each get their own color and stroke
     * background. Type 0, or an item without a promotion, hides the view. Other type values leave
     * the view as it was and set no text. Any exception, such as NumberFormatException from a
     * non-numeric value, is logged and swallowed, so bindData carries on to set the price and
     * amount.
     */
    protected void updateEventBadge() {
        try {
            ChargeProductItem item=productItem;
            if(item.getEventInfo()!=null) {
                String text = buildEventText();
                SpannableString printText = null;
                switch (eventType) {
                    case 3:
                    case 4://多少金额赠送用户
                    case 5:
                        printText = createRedText(text);
                        eventView.setBackgroundResource(R.drawable.rectangle_stroke_ed424b_radius_2_shape);
                        eventView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        printText = createColoredText(text, R.color.color_45a25c);
                        eventView.setBackgroundResource(R.drawable.rectangle_stroke_45a25c_radius_2_shape);
                        eventView.setVisibility(View.VISIBLE);
                        break;
                    case 2://满减
                        printText = createColoredText(text, R.color.color_ffa018);
                        eventView.setBackgroundResource(R.drawable.rectangle_stroke_ffa018_radius_2_shape);
                        eventView.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        eventView.setVisibility(View.GONE);
                        break;
                }
                // Only a matched case produces a span, so unhandled types keep the previous text.
                if(printText!=null) eventView.setText(printText);
            }else{
                eventView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
