/*
 * Shows one payment method row: bind maps the model's pay type code to a name string and an icon.
 * Codes 1000 to 1007 each set both from resources; 1008 sets a literal name only. Any other code
 * sets nothing, so a reused holder keeps the previous row's name and icon.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recharge.PayWayChargeViewModel;
import com.jaltelio.QDReader.traditional.R;

/**
 * 支付方式
 */
public class PayWayViewHolder extends RecyclerView.ViewHolder {

    private ImageView chargeWayImage;
    private TextView chargeWayName;

    public PayWayViewHolder(View itemView) {
        super(itemView);

        chargeWayImage = (ImageView) itemView.findViewById(R.id.charge_way_img);
        chargeWayName = (TextView) itemView.findViewById(R.id.charge_way_name);
    }

    public void bind(PayWayChargeViewModel payWay) {
        // Cases are matched by value, so the out-of-order 1002 and 1003 have no effect on the
        // result.
        switch (payWay.getPayType()) {
            case 1000:
                chargeWayName.setText(R.string.charge_alipay);
                chargeWayImage.setImageResource(R.drawable.payicon_alipay);
                break;
            case 1001:
                chargeWayName.setText(R.string.charge_weixin);
                chargeWayImage.setImageResource(R.drawable.payicon_wechat);
                break;
            case 1003: // QQ钱包
                chargeWayName.setText(R.string.charge_qqwallet);
                chargeWayImage.setImageResource(R.drawable.payicon_qq);
                break;
            case 1002: // QQ支付
                chargeWayName.setText(R.string.charge_qqpay);
                chargeWayImage.setImageResource(R.drawable.payicon_caifutong);
                break;
            case 1004: // 银联
                chargeWayName.setText(R.string.charge_union);
                chargeWayImage.setImageResource(R.drawable.payicon_union);
                break;
            case 1005: // 短信
                chargeWayName.setText(R.string.charge_mobilemessage);
                chargeWayImage.setImageResource(R.drawable.payicon_message);
                break;
            case 1006: // 点卡
                chargeWayName.setText(R.string.charge_mobilecard);
                chargeWayImage.setImageResource(R.drawable.payicon_phone);
                break;
            case 1007: // paypal
                chargeWayName.setText(R.string.charge_paypal);
                chargeWayImage.setImageResource(R.drawable.payicon_paypal);
                break;
            case 1008: // Google Pay
                // No setImageResource here, so the image view keeps whatever the layout or a
                // previous bind gave it.
                chargeWayName.setText("Google Pay");
                break;
        }
    }
}
