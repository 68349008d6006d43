/*
 * Shows a timeline of tip records, newest first, grouped under month headers. setItems sorts the
 * given list in place by time. The bind hook then compares each item's month label with that of
 * the previous item to decide whether to show a header and a top divider. Within the current year
 * a label shows the month only; otherwise it shows year and month, with both patterns built from
 * localized unit strings.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookListTipInfoItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.BookListTipViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookListTipAdapter extends BaseRecyclerAdapter {

    /**
     * Starts empty so that the count is zero before any list is set.
     */
    ArrayList<BookListTipInfoItem> items = new ArrayList<BookListTipInfoItem>();
    LayoutInflater inflater;

    public Object getItemData(int pos){return getItem(pos);}

    public BookListTipAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<BookListTipInfoItem> items)
    {
        this.items = items;
        // Sorts the caller's list in place, so the caller also sees the new order.
        sortByTimeDesc();
    }

    // Bubble sort, newest first
    private void sortByTimeDesc()
    {
        if (items == null || items.size() <= 0)
            return;

        BookListTipInfoItem  firstItem, secondItem;
        // Each pass moves the oldest remaining item to the end of the unsorted part, and equal
        // times are never swapped. For example, times 1, 3, 2 become 3, 1, 2 and then 3, 2, 1 in
        // the first pass.
        for (int j = items.size() - 1; j > 0; j--)
        {
            for (int i = 0; i < j; i ++)
            {
                firstItem = items.get(i);
                secondItem = items.get(i + 1);
                long firstTime = firstItem.time;
                long secondTime = secondItem.time;
                if (secondTime > firstTime)
                {
                    items.set(i, secondItem);
                    items.set(i + 1, firstItem);
                }
            }
        }
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params of the item layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.booklist_tips_itemview, null);
        return new BookListTipViewHolder(context, view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookListTipViewHolder vh = (BookListTipViewHolder) holder;
        if (items.size() > 0)
        {
            BookListTipInfoItem  item = items.get(position);
            if (item == null) return;
            // The patterns are assembled from localized unit strings, e.g. "MM" followed by the
            // month unit.
            String format = "MM" + context.getString(R.string.yue);
            String yearFormat = "yyyy" + context.getString(R.string.nian);
            String yearMonthFormat = "yyyy" + context.getString(R.string.nian ) + "MM" + context.getString(R.string.yue);
            SimpleDateFormat monthFormat = new SimpleDateFormat(format);
            SimpleDateFormat yearTimeFormat = new SimpleDateFormat(yearFormat);
            SimpleDateFormat yearMonthTimeFormat = new SimpleDateFormat(yearMonthFormat);
            long currentTime = System.currentTimeMillis();
            Date currentDate = new Date(currentTime);
            Date date = new Date(item.time);
            // This month-only label also serves as the grouping key: an item's header is hidden
            // when its label equals the previous item's.
            String dateFormat = monthFormat.format(date);
            // Items outside the current year also show the year
            if (!(yearTimeFormat.format(currentDate)).equals(yearTimeFormat.format(date)))
            {
                vh.monthText.setText(yearMonthTimeFormat.format(date));
            }else
            {
                vh.monthText.setText(dateFormat);
            }

            // The first row always opens a group, so it always shows its header and divider.
            if (position == 0)
            {
                vh.monthText.setVisibility(View.VISIBLE);
                vh.topDivider.setVisibility(View.VISIBLE);
            }else
            {
                BookListTipInfoItem prevItem = items.get(position - 1);
                if (prevItem != null)
                {
                    String prevFormat = monthFormat.format(new Date(prevItem.time));
                    if (!(yearTimeFormat.format(currentDate)).equals(yearTimeFormat.format(date)))
                    {
                        vh.monthText.setText(yearMonthTimeFormat.format(date));
                    }else {
                        vh.monthText.setText(dateFormat);
                    }
                    // Month header only for the first item of each month
                    if (prevFormat.equals(dateFormat))
                    {
                        vh.monthText.setVisibility(View.GONE);
                        vh.topDivider.setVisibility(View.GONE);
                    }else
                    {
                        vh.monthText.setVisibility(View.VISIBLE);
                        vh.topDivider.setVisibility(View.VISIBLE);

                    }
                }
            }
            // Row content is bound after the header state is settled.
            vh.bindData(item);
        }
    }

    public BookListTipInfoItem getItem(int position) {
        // No bounds check; returns null for a null list or a null entry.
        return (items != null && items.get(position) != null ? items.get(position) : null);
    }
}
