/*
 * Package-private holder that caches a row's mobile number input, found by the id editMobileNum
 * when the holder is constructed.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.EditText;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class MobileViewHolder extends BaseViewHolder {

	EditText mobileInput;

	MobileViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		mobileInput = (EditText) itemView.findViewById(Id.editMobileNum);
	}
}
