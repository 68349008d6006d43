/*
 * Renders a product row for type 5. The QD amount is shown as the product line, bold when
 * selected. The price comes from pamount after the promotion discount and is formatted with the
 * _dollar string. The selection icon and the cost color follow the item's isSelected flag.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class DollarProductViewHolder extends ChargeViewHolder
{
    private ImageView selectedIcon;
    private TextView costView;
    private TextView productView;

    public DollarProductViewHolder(View itemView)
    {
        super(itemView);
        // All holder types inflate the same layout, so these view ids are shared with the other
        // subclasses.
        selectedIcon = (ImageView) rootView.findViewById(R.id.img);
        costView = (TextView) rootView.findViewById(R.id.charge_cost);
        productView = (TextView) rootView.findViewById(R.id.charge_product);
        eventView = (TextView) rootView.findViewById(R.id.event_info);
    }

    @Override
    public void bindData()
    {
        if (productItem != null)
        {
            rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            updateEventBadge();

            String amount = String.valueOf(productItem.qdAmount);
            double price = productItem.pamount;
            // Bold only when the item is selected.
            SpannableString dianText = this.createBoldText(amount, productItem.isSelected);

            // With pamount 4.99 and a type 1 value of "90", the price becomes 4.491 and prints as
            // "4.49".
            price = applyDiscount(price);
            costView.setText(String.format(context.getString(R.string._dollar), numberFormat.format(price)));
            productView.setText(dianText);

            if (productItem.isSelected)
            {
                selectedIcon.setVisibility(View.VISIBLE);
                costView.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            } else
            {
                // INVISIBLE keeps the icon's space, so row layout does not shift with selection.
                selectedIcon.setVisibility(View.INVISIBLE);
                costView.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
            }
        }
    }
}
