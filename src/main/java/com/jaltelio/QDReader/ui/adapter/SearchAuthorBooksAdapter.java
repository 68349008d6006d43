/*
 * Shows an author's books from search results in a RecyclerView, one SearchResultViewHolder per
 * SearchItem. setItems supplies the list and must run before the list counts items; it does not
 * refresh the view.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.SearchResultViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchAuthorBooksAdapter extends BaseRecyclerAdapter {
    private List<SearchItem> items;

    public SearchAuthorBooksAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        return getSearchItemAt(position);
    }

    @Override
    protected int getContentItemCount() {
        // items is null until setItems runs, so the count can only be read after that.
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.search_author_writed_books_item, parent, false);
        return new SearchResultViewHolder(itemView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The holder gets the position, context and item before bindView, which draws from
            // them. Any exception here is logged, so one failing row does not stop the list.
            SearchResultViewHolder viewHolder = (SearchResultViewHolder)holder;
            viewHolder.setPosition(position);
            viewHolder.setContext(context);
            viewHolder.setSearchItem(items.get(position));
            viewHolder.bindView();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void setItems(ArrayList<SearchItem> items) {
        // A null argument leaves an empty list. Otherwise the caller's list is kept without
        // copying.
        this.items = new ArrayList<>();
        if (items != null) {
            try {
                this.items = items;
            } catch (Exception e) {
                com.jaltelio.QDReader.framework.core.log.Logger.exception(e);
            }
        }
    }

    public SearchItem getSearchItemAt(int pos) {
        // Returns null only before any list is set, since setItems never leaves it null.
        return items == null ? null : items.get(pos);
    }
}
