/*
 * Caches the verification code input and the text view used as its button, both found by id when
 * the holder is constructed. The fields are package-private.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class VerifyCodeViewHolder extends BaseViewHolder {

	EditText verCodeInput;
	TextView verCodeButton;

	public VerifyCodeViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		verCodeInput = (EditText) itemView.findViewById(Id.editMobileVerCode);
		verCodeButton = (TextView) itemView.findViewById(Id.txvMobileVerCode);
	}
}
