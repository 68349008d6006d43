/*
 * Shows book-list labels in rows whose kind comes from each item's showType. Type 2 inflates a
 * grid of labels, type 1 inflates an inline row, and any other value gets an empty placeholder
 * view. The column count, clamped to 1 through 3, is handed to each holder at bind time together
 * with the adapter itself. The constructor sets touch mode 1 and turns off load-more on the base
 * adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookListLabelShowItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.BookListLabelsViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomGridViewHolder;

import java.util.ArrayList;

public class BookListLabelAdapter extends BaseRecyclerAdapter {

    private ArrayList<BookListLabelShowItem> labels;
    /**
     * These are the showType values handled by the create hook; any other value, including
     * TYPE_EMPTY, falls to the placeholder view.
     */
    public static int TYPE_LINE = 1;
    public static int TYPE_GRID = 2;
    public static int TYPE_EMPTY = 3;
    /**
     * Passed to every bound holder; setColumnCount keeps it within 1 to 3.
     */
    int columnCount = 1;

    @Override
    public Object getItem(int pos){return getLabel(pos);}

    public BookListLabelAdapter(Context context)
    {
        super(context);
        setTouchMode(1);
        setLoadMoreEnabled(false);
    }

    public void setLabels(ArrayList<BookListLabelShowItem> labels)
    {
        // A null argument leaves an empty list rather than null; a non-null list is kept by
        // reference.
        this.labels = new ArrayList<BookListLabelShowItem>();
        if (labels != null)
        {
            this.labels = labels;
        }
    }


    // Clamped to the range 1..3
    public void setColumnCount(int columnCount)
    {
        // For example, 0 becomes 1 and 5 becomes 3.
        if (columnCount < 1)
        {
            columnCount = 1;
        }else if (columnCount > 3)
        {
            columnCount = 3;
        }
        this.columnCount = columnCount;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // A null list or an out-of-range position maps to type 0, which the create hook turns into
        // a placeholder.
        if (labels == null || position < 0 || position >= labels.size())
        {
            return 0;
        }
        return labels.get(position).showType;
    }

    @Override
    protected int getContentItemCount() {
        return (labels == null || labels.size() <= 0) ? 0 : labels.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        if (viewType == 2)
        {
            View itemView = inflater.inflate(R.layout.book_list_label_in_grid_layout, parent, false);
            vh = new BookListLabelsViewHolder(itemView);
        }else if (viewType == 1)
        {
            View itemView = inflater.inflate(R.layout.book_list_label_in_line_layout, parent, false);
            vh = new RecomGridViewHolder(itemView);
        }else {
            // Placeholder holder for unknown types: a bare View with nothing to bind.
            vh = new BaseViewHolder(new View(context));
        }
        return vh;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null)
        {
            if (holder instanceof BookListLabelsViewHolder)
            {
                BookListLabelsViewHolder labelHolder = (BookListLabelsViewHolder)holder;
                if (labels != null && labels.size() > 0)
                {
                    // The grid holder gets the whole label item, while the inline holder below
                    // gets only its itemShowInline part.
                    labelHolder.bindLabels(getLabel(position), columnCount, this);
                }
            }

           if (holder instanceof RecomGridViewHolder)
           {
               RecomGridViewHolder gridHolder = (RecomGridViewHolder)holder;
               if (labels != null && labels.size() > 0)
               {
                   gridHolder.bindItem(getLabel(position).itemShowInline, columnCount, this);
               }
           }
        }
    }

    public BookListLabelShowItem getLabel(int position) {
        return labels == null ? null : labels.get(position);
    }
}
