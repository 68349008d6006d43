/*
 * Caches the views of one amount option row: an amount text, a second amount text, a promotion
 * text and a selected-state icon. Each is looked up by id once at construction, and any id absent
 * from the inflated layout leaves its field null.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class AmountItemViewHolder extends BaseViewHolder {

	public TextView amountText, ywAmountText, amountPromText;
	public ImageView selectedIcon;
	
	public AmountItemViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		amountText = (TextView) itemView.findViewById(Id.txvAmount);
		ywAmountText = (TextView) itemView.findViewById(Id.txvYWAmount);
		selectedIcon = (ImageView) itemView.findViewById(Id.imgSelected);
		amountPromText = (TextView) itemView.findViewById(Id.txvAmountProm);
	}
}
