/*
 * Shows last week's book lists, but only in simple mode: in any other mode the content count is
 * zero and the create hook falls back to an empty view. Each row is bound by
 * LastWeekBookListViewHolder with its item, its position and the adapter's highlight value. None
 * of the setters redraws, so callers notify the adapter after changing the items, the mode or the
 * highlight.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookListLastWeekDetailItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.LastWeekBookListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookListLastWeekAdapter extends BaseRecyclerAdapter {

    private List<BookListLastWeekDetailItem> items;
    public static int MODE_SIMPLE = 0;
    private int mode = MODE_SIMPLE;
    /**
     * Passed unchanged to the bind call of every row; the holder decides what it marks.
     */
    private int highlight = 0;

    public Object getItemData(int pos){return getItem(pos);}

    public BookListLastWeekAdapter(Context context)
    {
        super(context);
    }

    public void setItems(ArrayList<BookListLastWeekDetailItem> items)
    {
        // A null argument leaves an empty list instead of null; a non-null list is kept by
        // reference.
        this.items = new ArrayList<BookListLastWeekDetailItem>();
        if (items != null)
        {
            this.items  = items;
        }
    }

    public void setHighlight(int highlight)
    {
        this.highlight = highlight;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }
    @Override
    protected int getContentItemCount() {
        // Any mode other than MODE_SIMPLE hides every row, e.g. mode 1 gives a count of 0 whatever
        // the list holds.
        return (mode == MODE_SIMPLE && items != null) ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        if (mode == MODE_SIMPLE)
        {
            View view = inflater.inflate(R.layout.recom_book_list_simple_layout, parent, false);
            vh = new LastWeekBookListViewHolder(view);
        }else {
            vh = new BaseViewHolder(new View(context));
        }
        return vh;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only simple-mode holders are bound; the placeholder holder stays blank.
        if (holder != null && holder instanceof LastWeekBookListViewHolder)
        {
            LastWeekBookListViewHolder  vh = (LastWeekBookListViewHolder)holder;
            if (items != null && items.size() > 0)
            {
                vh.bind(items.get(position), position, highlight);
            }
        }
    }

    public BookListLastWeekDetailItem getItem(int position) {
        // No bounds check; returns null only when the list is null.
        return (items != null ? items.get(position) : null);
    }

}
