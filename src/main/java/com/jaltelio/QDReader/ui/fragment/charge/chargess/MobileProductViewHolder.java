/*
 * Renders product rows for types 6 and 7. The price and amount are chosen from different fields
 * depending on productType and mobileOperationType. These are the same figures that
 * ChargeBaseView.findPromotion compares against promotion conditions. The price then goes through
 * the shared discount, and the selection icon and cost color follow the item's isSelected flag.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ChargeHelper;

public class MobileProductViewHolder extends ChargeViewHolder
{
    private ImageView selectedIcon;
    private TextView costView;
    private TextView productView;

    public MobileProductViewHolder(View itemView)
    {
        super(itemView);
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

            // Defaults used when no branch matches, such as operation type 3: the amount shows "0"
            // and the price 0.
            String amount = String.valueOf(0);
            double price = 0d;
            if (productItem.productType == 6)
            {
                if (productItem.mobileOperationType == 0) {
                    // amount is divided by 100 for display, so 600 shows as 6.
                    price = productItem.amount / 100;
                    amount = String.valueOf(productItem.qdAmount);
                } else if (productItem.mobileOperationType == 1) {
                    price = productItem.amount / 100;
                    amount = String.valueOf(productItem.qdAmount);
                } else if (productItem.mobileOperationType == 2) {
                    // Operation type 2 takes its price from rmbAmount divided by 100, and its
                    // displayed amount from the ChargeHelper.roundToInt result of amount.
                    price = productItem.rmbAmount / 100;
                    amount = String.valueOf(ChargeHelper.roundToInt(productItem.amount, 2));
                }
            }else if (productItem.productType == 7){
                // Type 7 shows amount unscaled as the price.
                price= productItem.amount;
                amount = String.valueOf(productItem.qdAmount);
            }

            updateEventBadge();
            price = applyDiscount(price);
            SpannableString dianText = this.createBoldText(amount, productItem.isSelected);
            // Unlike the Rmb and Dollar holders, the cost is shown as a bare number with no
            // currency format string.
            costView.setText(numberFormat.format(price));
            productView.setText(dianText);

            if (productItem.isSelected)
            {
                selectedIcon.setVisibility(View.VISIBLE);
                costView.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            } else
            {
                selectedIcon.setVisibility(View.INVISIBLE);
                costView.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
            }
        }
    }
}
