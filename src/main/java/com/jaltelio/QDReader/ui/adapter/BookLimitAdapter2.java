/*
 * Renders a list of limited-time entries that mixes two row kinds, chosen by each item's ViewType:
 * 2 for a date-range divider and 1 for a book row drawn by BookStoreViewHolder.
 * getContentItemViewType decides the kind, and the create hook inflates the matching layout. The
 * bind hook derives the same kind again from the position so it knows which holder type to cast
 * to. A null item maps to type 0.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookLimitItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolder;

import java.util.List;

public class BookLimitAdapter2 extends BaseRecyclerAdapter {
    private List<BookLimitItem> items;
    /**
     * Built from the constructor's context and used by the create hook for both row layouts.
     */
    private LayoutInflater inflater;

    public Object getItemData(int pos){return getItem(pos);}

    public BookLimitAdapter2(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<BookLimitItem> items)
    {
        this.items = items;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Reads the item without a bounds check; a null entry yields type 0.
        BookLimitItem item = items.get(position);
        if (item == null)
        {
            return 0;
        }
        return item.ViewType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The type values come straight from the data: 2 selects the time divider layout and 1 the
        // book layout.
        if (viewType == 2)
        {
            View view = inflater.inflate(R.layout.item_sanjiang_time, parent, false);
            viewHolder = new TimeDividerViewHolder(view);
        }else if (viewType == 1)
        {
            View view = inflater.inflate(R.layout.book_limit_list_item, parent, false);
            viewHolder = new BookStoreViewHolder(context, view);
        }
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type  = getContentItemViewType(position);
        BookLimitItem item = items.get(position);
        if (type == 2)
        {
            TimeDividerViewHolder mHolder = (TimeDividerViewHolder)holder;
            StringBuffer sb = new StringBuffer();
            // Joins the range as start, a spaced dash, then end, so StartData A and EndData B show
            // as "A - B".
            sb.append(item.StartData).append(" - ").append(item.EndData);
            mHolder.timeView.setText(sb.toString());
            // The divider line is hidden only on the first row, so the list does not open with a
            // separator. Both branches set it because holders are recycled.
            if (position == 0)
            {
                mHolder.dividerView.setVisibility(View.GONE);
            }else
            {
                mHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }else if (type == 1)
        {
            BookStoreViewHolder mHolder = (BookStoreViewHolder)holder;
            mHolder.bindData(item.BookStoreItem);
        }
    }

    public BookLimitItem getItem(int position) {
        // No bounds check; returns null only when the whole list is null.
        return items == null ? null : items.get(position);
    }

    static class TimeDividerViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private LinearLayout dividerView;

        public TimeDividerViewHolder(View view) {
            super(view);
            timeView = (TextView)view.findViewById(R.id.tvTime);
            dividerView = (LinearLayout)view.findViewById(R.id.view_divide);
        }
    }
}
