/*
 * Dialog listing ranking names, where the row at the selected position shows bold text and a check
 * image. The layout and adapter are created once, in the constructor. setItems replaces the list,
 * the selected position and the click handling, then refreshes the adapter, so it can be called
 * again. Tapping a row passes its position to the listener and closes the dialog.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class RankingListDialog extends DialogHelper
{
	private ImageView closeButton2;
	private ListView listView;
	private ArrayList<String> items;
	/**
	 * This is compared with list positions, so a value outside 0..size-1 marks no row.
	 */
	private int selectedPosition;
	private RankingAdapter adapter;

	public RankingListDialog(Context context)
	{
		super(context);
		View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_choose_ranking_list, null);
		closeButton2 = (ImageView) dialog.findViewById(R.id.ivClose);
		listView = (ListView) dialog.findViewById(R.id.listView);

		adapter = new RankingAdapter();
		listView.setAdapter(adapter);

		closeButton2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// The inflated layout becomes the dialog body without the helper's margins.
		addCustomViewNoMargins(dialog);
	}

	public void setItems(final ArrayList<String> items, int selectedValue, final DialogInterface.OnClickListener listener)
	{
		this.items = items;
		selectedPosition = selectedValue;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (listener != null)
				{
					// The listener receives the helper's dialog and the tapped list position, not
					// an item value.
					listener.onClick(dialog, position);
				}
				dismiss();
			}
		});
		adapter.notifyDataSetChanged();
	}

	protected class RankingAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// A null list shows as empty, so the dialog can be shown before setItems.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position > -1 && position < getCount() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			View view = convertView;
			ItemViewHolder holder = null;
			if (convertView == null)
			{
				view = LayoutInflater.from(context).inflate(R.layout.item_choose_ranking_list, null);
				holder = new ItemViewHolder(view);
				view.setTag(holder);
			}
			else
			{
				holder = (ItemViewHolder) view.getTag();
			}

			if (position > -1 && position < getCount())
			{
				holder.bind(items.get(position), position == selectedPosition);
			}
			return view;
		}
	}

	protected class ItemViewHolder
	{
		TextView title;
		ImageView checkBox;

		ItemViewHolder(View view)
		{
			title = (TextView) view.findViewById(R.id.textView);
			checkBox = (ImageView) view.findViewById(R.id.checkBox);
			// With the image not clickable, taps reach the list row's item click.
			checkBox.setClickable(false);
		}

		void bind(String text, boolean isSelected)
		{
			title.setText(text);
			// Both branches set bold and the image, so a recycled row never keeps the previous
			// row's look.
			Paint paint = title.getPaint();
			if (isSelected)
			{
				paint.setFakeBoldText(true);
				checkBox.setImageResource(R.drawable.v7_ic_gou_hongse);
			}
			else
			{
				paint.setFakeBoldText(false);
				checkBox.setImageResource(R.drawable.transparent);
			}
		}
	}
}
