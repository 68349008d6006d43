/*
 * List adapter that shows each AmountItem as a centred TextView built in code, with the currency
 * symbol before the amount. setData replaces the list and symbol, and the count stays zero until
 * it is called. Rows are recycled through a holder stored as each view's tag.
 */
package com.ixlefen.pay.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds.Dimens;
import com.ixlefen.pay.ResourceIds.Drawable2;
import com.ixlefen.pay.utils.PayDrawables;
import com.ixlefen.pay.core.model.AmountItem;

import java.util.ArrayList;

public class AmountAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AmountItem> amounts;
	private String currencySymbol;
	private ColorStateList textColors;

	public AmountAdapter(Context context) {
		this.context = context;
		// Built once and shared as the text colour of every row.
		textColors = PayDrawables.createTextColorList(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after setting data.
	 */
	void setData(ArrayList<AmountItem> amounts, String currencySymbol) {
		this.amounts = amounts;
		this.currencySymbol = currencySymbol;
	}

	@Override
	public int getCount() {
		return amounts != null ? amounts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return amounts != null ? amounts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AmountViewHolder viewHolder = null;
		// New row: its height comes from the length_56 dimension, and it gets a selector
		// background and centred text.
		if (convertView == null) {
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, context.getResources()
							.getDimensionPixelSize(Dimens.length_56));
			TextView textView = new TextView(context);
			textView.setLayoutParams(param);
			// COMPLEX_UNIT_PX is used because getDimension already returns pixels; a scaled unit
			// would convert the size twice.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(Dimens.textsize_18));
			textView.setTextColor(textColors);
			textView
					.setBackgroundResource(Drawable2.ywpay_amount_simple_item_bg_selector);
			textView.setGravity(Gravity.CENTER);

			viewHolder = new AmountViewHolder();
			viewHolder.textView = textView;
			textView.setTag(viewHolder);
			convertView = textView;
		} else {
			// A recycled row reuses the holder set as its tag when it was created.
			viewHolder = (AmountViewHolder) convertView.getTag();
		}

		// amounts is used without a null check; getView is only reached for positions below
		// getCount, which is zero while amounts is null.
		AmountItem item = amounts.get(position);
		viewHolder.textView.setText(formatAmount(item.getAmount()));
		return convertView;
	}

	/**
	 * The amount is parsed only to test it, and the original string is shown; for example "6.00"
	 * with symbol "$" gives "$ 6.00". Unparsable, null, zero or negative amounts, or an empty
	 * symbol, give an empty row.
	 */
	private String formatAmount(String amount) {
		double amt = 0;
		try {
			amt = Double.valueOf(amount);
		} catch (Exception e) {
		}
		if (amt > 0 && !TextUtils.isEmpty(currencySymbol)) {
			return currencySymbol + " " + amount;
		} else {
			return "";
		}
	}

	private class AmountViewHolder {
		TextView textView;
	}
}
