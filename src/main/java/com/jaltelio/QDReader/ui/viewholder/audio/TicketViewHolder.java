/*
 * Shows a listening coupon card with its amount, description, a title and an action button. The
 * button's click behaviour comes from outside through setClickListener. The bound item is stored
 * as the button's tag, so one shared listener can tell which card was tapped. getHasGift decides
 * whether the button shows and which title string is used.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;

public class TicketViewHolder extends AudioBaseViewHolder {
    private Context context;
    private TextView ticketText;
    private TextView titleText;
    private TextView descText;
    private TextView ticketButton;
    private View.OnClickListener clickListener;

    public TicketViewHolder(Context context, View itemView, String pageName) {
        super(itemView, pageName);
        this.context = context;
        ticketText = itemView.findViewById(R.id.tv_ticket);
        titleText = itemView.findViewById(R.id.tv_title);
        descText = itemView.findViewById(R.id.tv_desc);
        ticketButton = itemView.findViewById(R.id.btn_ticket);
    }

    /**
     * Only stores the listener; the next bind attaches it to the button, so it must be set before
     * bind for the button to use it.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind() {
        if (item != null) {
            TextViewUtil.applyRegularFont(ticketText);
            // The amount is shown as the plain decimal text of getCouponAmount, with no unit or
            // grouping added.
            ticketText.setText(String.valueOf(item.getCouponAmount()));
            descText.setText(item.getDescription());
            ticketButton.setTag(item);
            // The same listener object is attached on every bind; the tag set above is what tells
            // it which item was tapped.
            ticketButton.setOnClickListener(clickListener);
            // When a gift exists the button shows and its tag carries the item for the click
            // listener; otherwise the button is hidden.
            if (item.getHasGift() == 1) {
                // Only a getHasGift value of exactly 1 counts as having a gift; any other value
                // takes the hidden-button branch.
                ticketButton.setVisibility(View.VISIBLE);
                titleText.setText(context.getResources().getString(R.string.tingshuquan));
                ticketButton.setTag(item);
            } else {
                ticketButton.setVisibility(View.GONE);
                titleText.setText(context.getResources().getString(R.string.shengyutingshuquan));
            }
        }
    }
}
