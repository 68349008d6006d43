/*
 * Shows a limited-time list that mixes date-range header rows with audiobook rows. Each
 * BookLimitItem carries its own ViewType. getContentItemViewType reads that value,
 * onCreateContentItemViewHolder inflates the matching layout, and the bind step casts the holder
 * back by the same type. Before binding, the nested audiobook gets its list position written into
 * it. setItems only stores the list, so the caller decides when the view refreshes.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.BookLimitItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.AudioBookViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookLimitAdapter extends BaseRecyclerAdapter {
    /**
     * Starts as an empty list so counts work before setItems; setItems may still replace it with
     * null.
     */
    private List<BookLimitItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        // Returns the nested AudioBookItem rather than the row wrapper, so time rows usually yield
        // null.
        return getAudioItemAt(position);
    }

    public BookLimitAdapter(Context ctx) {
        super(ctx);
    }

    public void setItems(List<BookLimitItem> items) {
        // Stores the reference without notifying; the RecyclerView keeps its old rows until
        // something triggers a refresh.
        this.items = items;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected int getContentItemViewType(int position) {
        BookLimitItem item = items.get(position);
        // A null entry maps to type 0, which matches neither layout below.
        return item != null ? item.ViewType : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 2 is a date-range header, and type 1 is an audiobook row bound by the shared
        // AudioBookViewHolder.
        if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.item_sanjiang_time, parent, false);
            holder = new TimeViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.audio_limit_list_item, parent, false);
            holder = new AudioBookViewHolder(context, itemView);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the item so the cast below matches the holder that was
        // created for it.
        int viewType = getContentItemViewType(position);
        BookLimitItem item = items.get(position);
        if (item != null) {
            if (item.AudioBookItem != null) {
                // Records where the audiobook sits in this list; it is written on every bind, so
                // it follows the current order.
                item.AudioBookItem.Pos = position;
            }

            if (viewType == 2) {
                TimeViewHolder locHolder = (TimeViewHolder) holder;
                StringBuffer sb = new StringBuffer();
                // Example: StartData "3.1" and EndData "3.7" render as "3.1 ~ 3.7".
                sb.append(item.StartData).append(" ~ ").append(item.EndData);
                locHolder.timeText.setText(sb.toString());

                // The first row hides its divider so that nothing separates it from the top of the
                // list.
                if (position == 0) {
                    locHolder.dividerView.setVisibility(View.GONE);
                } else {
                    locHolder.dividerView.setVisibility(View.VISIBLE);
                }

            } else if (viewType == 1) {
                AudioBookViewHolder locHolder = (AudioBookViewHolder) holder;
                locHolder.bind(item.AudioBookItem);
            }
        }
    }

    public AudioBookItem getAudioItemAt(int index) {
        // Returns null when no list is set; otherwise it returns the row's nested audiobook, which
        // may itself be null.
        return items == null ? null : items.get(index).AudioBookItem;
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private LinearLayout dividerView;

        public TimeViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            dividerView = (LinearLayout) view.findViewById(R.id.view_divide);

        }
    }

}
