/*
 * Caches the controls of the pay row: the loading pay button, the agreement checkbox and its text,
 * an extra info line and a paypal user info text. Each is looked up by id once at construction.
 * The fields are public so that code outside this package can bind them.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.YWCheckBox;
import com.ixlefen.pay.widget.YWLoadingButton;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class PayButtonViewHolder extends BaseViewHolder {

	public YWLoadingButton payButton;
	public YWCheckBox pactCheckBox;
	public TextView pactText, extraInfoText, paypalUserInfoText;

	public PayButtonViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		payButton = (YWLoadingButton) itemView.findViewById(Id.btnPay);
		pactCheckBox = (YWCheckBox) itemView.findViewById(Id.cboxPact);
		pactText = (TextView) itemView.findViewById(Id.txvPact);
		extraInfoText = (TextView) itemView.findViewById(Id.txvExtraInfo);
		paypalUserInfoText = (TextView) itemView.findViewById(Id.txvPaypalUserInfo);
	}
}
