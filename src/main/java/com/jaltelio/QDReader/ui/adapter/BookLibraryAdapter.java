/*
 * Shows a flat list of library books, each bound through a BookItemViewHolder together with a
 * display mode that setItems stores along with the list. Positions outside the list resolve to
 * null rather than throwing, so a holder may be bound with a null item.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookLibraryItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.booklist.BookItemViewHolder;

import java.util.ArrayList;

public class BookLibraryAdapter extends BaseRecyclerAdapter {

    private ArrayList<BookLibraryItem> items;
    private int displayMode;

    /**
     * Delegates to the bounds-checked getItem, so out-of-range positions give null.
     */
    public Object getItemData(int pos){return getItem(pos);}

    public BookLibraryAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_booklibrary, parent, false);
        return new BookItemViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookItemViewHolder mHolder = (BookItemViewHolder) holder;

        // getSafeItem returns null for out-of-range positions, and bindBook receives that null
        // unchanged.
        BookLibraryItem item = getSafeItem(position);
        mHolder.bindBook(item, displayMode);
    }

    private BookLibraryItem getSafeItem(int position) {
        if (position > -1 && position < getContentItemCount()) {
            return items.get(position);
        }
        return null;
    }

    public BookLibraryItem getItem(int position) {
        if (position > -1 && position < getContentItemCount())
        {
            return items.get(position);
        }
        return null;
    }

    /**
     * Stores the list and the mode together without redrawing; callers notify the adapter
     * afterwards.
     */
    public void setItems(ArrayList<BookLibraryItem> items, int mode) {
        this.items = items;
        this.displayMode = mode;
    }
}
