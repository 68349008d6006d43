/*
 * Shows a rule line of the coupon list by putting the item's title into the rule description view.
 */
package com.jaltelio.QDReader.ui.viewholder.coupon;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class CouponRuleViewHolder extends BaseCouponViewHolder{

    private TextView ruleDescView;

    public CouponRuleViewHolder(View rootView) {
        super(rootView);

        ruleDescView = (TextView) rootView.findViewById(R.id.coupon_rule_desc);
    }

    @Override
    public void bind() {
        // With no item the view keeps its previous text.
        if (item == null)return;
        ruleDescView.setText(item.title);
    }
}
