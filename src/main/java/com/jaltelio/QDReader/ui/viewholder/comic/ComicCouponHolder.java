/*
 * Shows a comic coupon row from a JSON object carried by the bound item: its name, tips, an
 * optional limit count, and a claim button whose click goes to a listener supplied by the owner.
 * setData must have stored a non-null item before bindData runs.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

/**
 * 优惠券的ViewHolder
 */
public class ComicCouponHolder extends ComicBaseHolder {

    private TextView claimView;
    private TextView couponNameView;
    private TextView couponTipsView;
    private TextView couponLimitView;
    private View.OnClickListener couponClickListener;

    public ComicCouponHolder(View itemView, View.OnClickListener couponClickListener, String source) {
        super(itemView,source);
        this.couponClickListener = couponClickListener;
        claimView = itemView.findViewById(R.id.objetainCoupon);
        couponNameView = itemView.findViewById(R.id.comicCoupon);
        couponTipsView = itemView.findViewById(R.id.comicCouponTips);
        couponLimitView = itemView.findViewById(R.id.comicCouponImg);
    }

    @Override
    public void bindData() {
        JSONObject comicCouponJson = item.getComicCouponJson();
        if (comicCouponJson == null) {
            return;
        }
        // optInt and optString return 0 and "" for missing keys. A missing "Limit" therefore hides
        // the count, and a missing "type" leaves the claim button shown.
        final int type = comicCouponJson.optInt("type");
        final String name = comicCouponJson.optString("name");
        final String tips = comicCouponJson.optString("tips");
        final int limt = comicCouponJson.optInt("Limit");

        // Only a positive limit is displayed; zero or a negative value hides the count view.
        if (limt > 0) {
            couponLimitView.setVisibility(View.VISIBLE);
            TextViewUtil.applyRegularFont(couponLimitView);
            couponLimitView.setText(String.valueOf(limt));
        } else {
            couponLimitView.setVisibility(View.GONE);
        }
        couponNameView.setText(TextUtils.isEmpty(name) ? "" :name);
        couponTipsView.setText(TextUtils.isEmpty(tips) ? "" :tips);
        // Type 1 hides the claim button. Any other type, including the 0 returned for a missing
        // key, shows it with the shared listener.
        if(type == 1){
            claimView.setVisibility(View.GONE);
        }else{
            claimView.setVisibility(View.VISIBLE);
            if (couponClickListener != null) {
                claimView.setOnClickListener(couponClickListener);
            }
        }
    }

}
