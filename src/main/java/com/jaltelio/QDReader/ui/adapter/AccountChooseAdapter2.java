/*
 * Array-backed list adapter that shows each account string in the account_login_choose row layout,
 * reusing the recycled row view when one is passed in.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class AccountChooseAdapter2 extends ArrayAdapter<String>
{
	protected LayoutInflater inflater;

	public AccountChooseAdapter2(
		Context context, int textViewResourceId,
		String[] objects)
	{
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated with no parent, so the layout params on the row layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.account_login_choose, null);
		}
		// A null entry leaves the row untouched, so a reused row keeps the text of the item it
		// showed before.
		if (getItem(position) != null)
		{
			TextView txtItem = (TextView) convertView.findViewById(R.id.txtItem);
			txtItem.setText(getItem(position));
		}
		return convertView;
	}
}
