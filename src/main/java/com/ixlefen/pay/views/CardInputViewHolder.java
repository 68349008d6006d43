/*
 * Keeps the card number and card password inputs of a card row, found by id when the holder is
 * constructed; a missing id leaves the field null.
 */
package com.ixlefen.pay.views;

import android.view.View;
import android.widget.EditText;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class CardInputViewHolder extends BaseViewHolder {

	public EditText cardNumInput, passwordInput;

	public CardInputViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		cardNumInput = (EditText) itemView.findViewById(Id.editCardNum);
		passwordInput = (EditText) itemView.findViewById(Id.editCardPassword);
	}
}
