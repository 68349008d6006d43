/*
 * Supplies special topic rows to a RecyclerView, one SpecialTopicHolder per item, inflated from
 * item_book_special. Each holder is created with defaultTitle. Binding stamps the row position on
 * the topic item before handing it to bindTopic.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreSpecialTopicItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.bookstore.SpecialTopicHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopicAdapter extends BaseRecyclerAdapter {
    private List<BookStoreSpecialTopicItem> items;
    /**
     * Passed to every holder at creation; no method here reassigns it.
     */
    private String defaultTitle = "";

    public Object getListItem(int position) {
        return getItem(position);
    }

    public SpecialTopicAdapter(Context context) {
        super(context);
    }

    public void setItems(ArrayList<BookStoreSpecialTopicItem> items) {
        // A null argument leaves an empty list, so items is never null after setItems; a non-null
        // argument is kept as the same list object, not copied.
        this.items = new ArrayList<BookStoreSpecialTopicItem>();
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_special, parent, false);
        return new SpecialTopicHolder(view, defaultTitle);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialTopicHolder topicHolder = ((SpecialTopicHolder) holder);
        // The size check guards the lookup, because getItem calls List.get, which throws for a
        // position outside the list.
        if (items != null && items.size() > 0) {
            BookStoreSpecialTopicItem item = getItem(position);
            if (item != null) {
                item.Pos = position;
                topicHolder.bindTopic(item, position);
            }

        }
    }

    public BookStoreSpecialTopicItem getItem(int position) {
        return items == null ? null : items.get(position);
    }
}
