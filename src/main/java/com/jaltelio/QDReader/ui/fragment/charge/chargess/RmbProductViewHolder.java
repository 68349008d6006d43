/*
 * Renders product rows for types 0 to 3. The QD amount is shown as the product line, bold when
 * selected. The price comes from rmbAmount after the promotion discount and is formatted with the
 * _rmb string. The selection icon and the cost color follow the item's isSelected flag.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class RmbProductViewHolder extends ChargeViewHolder
{
    private ImageView selectedIcon;
    private TextView costView;
    private TextView productView;

    public RmbProductViewHolder(View itemView)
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

            updateEventBadge();
            String amount = String.valueOf(productItem.qdAmount);
            // rmbAmount is used unscaled here, unlike the division by 100 applied for type 6 in
            // MobileProductViewHolder.
            double price = productItem.rmbAmount;

            SpannableString dianText = this.createBoldText(amount, productItem.isSelected);
            // With rmbAmount 30 and a type 2 value of "5", the cost shows "25" inside the _rmb
            // format.
            price = applyDiscount(price);
            costView.setText(String.format(context.getString(R.string._rmb), numberFormat.format(price)));
            productView.setText(dianText);

            // A selected row shows the icon and the darker cost color; otherwise the icon is
            // hidden but keeps its space.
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
