/*
 * Holds the nested amount grid found by the id gridAmount in the row view, looked up once when the
 * holder is built.
 */
package com.ixlefen.pay.views;

import android.view.View;

import com.ixlefen.pay.ResourceIds.Id;
import com.ixlefen.pay.widget.YWPayNestedGridView;
import com.ixlefen.pay.widget.listview.BaseViewHolder;

public class AmountGridViewHolder extends BaseViewHolder {

	YWPayNestedGridView amountGrid;
	
	public AmountGridViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		amountGrid = (YWPayNestedGridView) itemView.findViewById(Id.gridAmount);
	}
}
