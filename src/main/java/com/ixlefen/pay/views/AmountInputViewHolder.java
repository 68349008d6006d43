/*
 * Caches the amount label and the custom amount input of an input row, both found by id at
 * construction so binding code skips repeated lookups. A field is null if its id isn't in the
 * layout.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class AmountInputViewHolder extends BaseViewHolder {

	public TextView amountText;
	public EditText customInput;
	
	public AmountInputViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		amountText = (TextView) itemView.findViewById(Id.txvYWAmount);
		customInput = (EditText) itemView.findViewById(Id.editCustom);
	}
}
