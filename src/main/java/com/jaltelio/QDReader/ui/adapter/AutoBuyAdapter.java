/*
 * Backs a ListView of books from a JSONArray, each row with a checkbox. Selection is tracked two
 * ways: checkedItems by row position and selectedBookIds by BookId. A row tap flips the checkbox
 * and updates both, then tells AutoBuyView whether cancel is enabled and which select-all or
 * cancel-all caption to show. Both collections are public, and getView reads checkedItems to
 * restore each row's checkbox when a view is recycled.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AutoBuyView;
import com.jaltelio.QDReader.ui.viewholder.BookBatchSelectViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoBuyAdapter extends BaseAdapter implements ListAdapter {
	
	private Context context;
	private JSONArray bookList;
	private AutoBuyView autoBuyView;
	
	/**
	 * Maps a row position to its checked state; the constructor fills it with false for every
	 * index, so the books array must not be null.
	 */
	public SparseBooleanArray checkedItems;
	/**
	 * Holds the BookId of each checked row in the order checked; if two rows share a BookId, both
	 * ids are added.
	 */
	public ArrayList<Long> selectedBookIds;

	public AutoBuyAdapter(Context context , JSONArray books , AutoBuyView autoBuyView) {
		this.autoBuyView = autoBuyView;
		this.context = context;
		this.bookList = books;
		this.checkedItems = new SparseBooleanArray();
		
		for (int i = 0; i < books.length(); i++)
			this.checkedItems.put(i, false);
		
		this.selectedBookIds = new ArrayList<Long>();
	}

	public int getCount() {
		return this.bookList.length();
	}

	public Object getItem(int position){
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		BookBatchSelectViewHolder holder;
		// A new row view is inflated and tagged with its holder only when there is no view to
		// recycle; otherwise the holder is read back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_autobuy, null);
			holder = new BookBatchSelectViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BookBatchSelectViewHolder)convertView.getTag();
		}
		
		try {
			
			// The divider is hidden on the last row only, and set in both branches because a
			// recycled view may come from either position.
			if(position==bookList.length()-1)
				holder.divider.setVisibility(View.GONE);
			else
				holder.divider.setVisibility(View.VISIBLE);
			
			JSONObject itemData = this.bookList.optJSONObject(position);
			if (null != itemData) {
				// optLong and optString return 0 or "" when a field is missing, so an incomplete
				// entry shows blank text instead of throwing.
				GlideLoaderUtil.load(holder.coverIcon, Urls.getCoverImageUrlDefault(itemData.optLong("BookId")));
				holder.nameText.setText(itemData.optString("BookName"));
				holder.authorText.setText(itemData.optString("Author"));
				long updateTime = itemData.optLong("LastVipChapterUpdateTime");
				
				// The format string receives the time-ago text for the last VIP update, then the
				// chapter name.
				holder.updateTimeText.setText(String.format(context.getString(R.string.format_update_time), DateFormatUtil.formatTimeAgo(updateTime), itemData.optString("LastVipUpdateChapterName")));				
				holder.checkBox.setCheck(checkedItems.get(position));
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
		// Recreated on each getView so the captured position matches the row the view now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				QDListViewCheckBox cb = (QDListViewCheckBox) view.findViewById(R.id.cbxBatchSelect);
				// The branch below reads isChecked right after this call, so it relies on
				// setCheckAnimation updating the checked state at once.
				cb.setCheckAnimation(!cb.isChecked());
				if (cb.isChecked()) {
					checkedItems.put(position, true);
					selectedBookIds.add(bookList.optJSONObject(position).optLong("BookId"));
					
					updateCancelState();
				} else {
					checkedItems.put(position, false);
					// Long.valueOf makes this call remove(Object), removing one matching id; a
					// plain long would widen to an int index overload only with a cast, and would
					// remove by position.
					selectedBookIds.remove(Long.valueOf(bookList.optJSONObject(position).optLong("BookId")));
					
					updateCancelState();
				}
				
				// With 3 books and 2 ids selected, 2 < 3 shows the select-all caption; with 3
				// selected, the cancel-all caption.
				if(selectedBookIds.size() < bookList.length()){
					autoBuyView.setChooseText(context.getResources().getString(R.string.quanxuan));
				}else{
					autoBuyView.setChooseText(context.getResources().getString(R.string.cancel_selectedall));
				}
			}
		});
		// Runs on every getView so the cancel button follows selection changes made elsewhere too.
		updateCancelState();
		return convertView;
	}
	
	/**
	 * Cancel is enabled exactly when at least one BookId is selected.
	 */
	public void updateCancelState() {
		if(selectedBookIds.size() > 0){
			autoBuyView.setCancleEnabled(true);
		}else{
			autoBuyView.setCancleEnabled(false);
		}
	}
	
}
