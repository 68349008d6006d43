/*
 * Base for ListView adapters over a List. It counts and fetches items without failing on null
 * data, hands each row to a subclass through getItemView, and uses the view position as the item
 * id.
 */
package com.jaltelio.QDReader.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected final String tag = getClass().getSimpleName();
	protected Context context;

	protected LayoutInflater inflater;
	protected List<T> data;

	public BaseListAdapter(Context context, List<T> data) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		// The position equal to getCount, one past the last item, yields null instead of throwing.
		return position == getCount() || data == null ? null : data
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the recycled view and the position reach the subclass; the parent is dropped.
		return getItemView(convertView, position);
	}

	protected abstract View getItemView(View convertView, int position);
}
