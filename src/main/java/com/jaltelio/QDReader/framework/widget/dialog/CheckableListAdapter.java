/*
 * Adapts an array of texts for a dialog list, marking only the row whose position equals
 * checkedPosition and showing or hiding every checkbox together through showCheckBox. The caller
 * sets the public fields directly, and items must be non-null before the list asks for its count.
 */
package com.jaltelio.QDReader.framework.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class CheckableListAdapter extends BaseAdapter {
	public CharSequence[] items;
	public int checkedPosition; // ListView中点击的项的位置
	public boolean showCheckBox; //是否显示checkBox

	private Context context;

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows are inflated with the context of the list that shows them.
			convertView = LayoutInflater.from(parent.getContext()).inflate(com.jaltelio.QDReader.framework.widget.R.layout.qd_alertdialog_listview_item , null);
			holder.titleView = (TextView) convertView.findViewById(com.jaltelio.QDReader.framework.widget.R.id.title);
			holder.checkBox = (CheckBox) convertView.findViewById(com.jaltelio.QDReader.framework.widget.R.id.checkBox);
			// Not clickable, so taps on the row reach the list's item click handling instead of
			// toggling the box.
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility and checked state are set on every bind because recycled rows keep the state
		// of the row they last showed; with checkedPosition 2, only row 2 comes out checked.
		if(showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.titleView.setText(items[position]);
		if (checkedPosition == position) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		CheckBox checkBox;
	}
}
