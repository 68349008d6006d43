/*
 * Lists note items in a ListView and forwards taps on them to a NoteClickListener. The notes list
 * is filled from outside: PClosure assigns it from BookMarkManager and then sends message 1.
 * handleMessage creates the adapter on the first such message and only refreshes it on later ones.
 * Each row shows the note's chapter name, marked text, its description or a placeholder, and its
 * formatted creation time.
 */
package com.jaltelio.QDReader.ui.view;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;

import java.util.ArrayList;
import java.util.Date;

public class NoteListView extends BaseLinearLayout implements AdapterView.OnItemClickListener {

	private ListView listView;
	private NoteAdapter adapter;
	private NoteClickListener clickListener;
	/**
	 * Read by the adapter and the click handler without null checks, so it must be assigned before
	 * message 1 is sent or a row is tapped.
	 */
	ArrayList<QDBookMarkItem> notes;

	protected NoteListView() {
		super(null);
	}
	
	public void setBookMarkItemClickListener(NoteClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (notes.size() == 0) {
			return;
		}
		// A position outside the list, such as a header or footer, gives null and produces no
		// callback.
		QDBookMarkItem item = position < 0 || position >= notes.size() ? null : notes.get(position);
		if (item != null) {
			clickListener.onNoteClick(item.Position, item.Position2, item.Type);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			if (adapter == null) {
				adapter = new NoteAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			return super.handleMessage(msg);
		}
		return true;
	}

	/**
	 * Implementations receive an item's Position, Position2 and Type in that order, as both panels
	 * pass them.
	 */
	public interface NoteClickListener {
		void onNoteClick(long chapterId, long position, int noteType);
	}
	
	static class NoteViewHolder {
		TextView titleView;
		TextView markPlaceView;
		MessageTextView contentView;
		TextView timeView;
	}
	
	private class NoteAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		public QDBookMarkItem getItemAt(int position) {
			return notes.get(position);
		}

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            NoteViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.v3_note_dir_item, null);
				holder = new NoteViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.note_title);
				holder.markPlaceView = (TextView) convertView.findViewById(R.id.note_markplace);
				holder.contentView = (MessageTextView) convertView.findViewById(R.id.note_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.note_time);
				convertView.setTag(holder);
			} else {
				holder = (NoteViewHolder) convertView.getTag();
			}
            // Any exception while binding is logged, leaving the row partly updated or unchanged
            // from its previous contents.
            try {
                QDBookMarkItem item = getItemAt(position);
                long createTime = item.CreateTime;
                // CreateTime is taken as epoch milliseconds, the unit java.util.Date expects.
                String timeString = DateFormatUtil.formatDate(new Date(createTime));
                holder.timeView.setText(timeString);

                holder.markPlaceView.setText(item.MarkSelectedContent);

                if (!TextUtils.isEmpty(item.Description)) {
                    holder.contentView.setText(item.Description);
                } else {
                    // An empty or null description shows a placeholder string instead.
                    holder.contentView.setText(context.getString(R.string.haimei_xie_biji));
                }
                holder.titleView.setText(item.ChapterName);
            } catch (Exception e) {
                Logger.exception(e);
            }
			return convertView;
		}
	}
}
