/*
 * Shows one smart-line row by feeding a nested list a single book. The constructor builds the
 * inner RecyclerView and its BookStoreAdapter once per holder. refresh reads the smartLineItem
 * field from BaseSmartLineHolder, so that field must be set before refresh is called; each refresh
 * then replaces the adapter's items and redraws them.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookStoreAdapter;

import java.util.ArrayList;

/**
 * A row of a smart-line list (BookStoreSmartLineAdapter, the new-book zone): one book, under its group's title when
 * the row is the group's first.
 */
public class SmartLineBookHolder extends BaseSmartLineHolder {
    private final View titleLayout;
    private final TextView titleText;
    private final BookStoreAdapter adapter;

    public SmartLineBookHolder(View v, String tag) {
        super(v, tag);
        titleLayout = v.findViewById(R.id.titleLayout);
        titleText = (TextView) v.findViewById(R.id.tvTitle);
        // The group title never shows a "more" link in this row type.
        v.findViewById(R.id.tvMore).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Nested scrolling is turned off so the inner list does not scroll on its own inside the
        // outer list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        adapter = new BookStoreAdapter(v.getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        titleLayout.setVisibility(smartLineItem.ShowTitle ? View.VISIBLE : View.GONE);
        titleText.setText(smartLineItem.Title);
        // A fresh one-item list on every refresh, so the adapter is never left holding the
        // previous row's list.
        ArrayList<BookStoreItem> books = new ArrayList<>();
        books.add(smartLineItem.Book);
        adapter.setItems(books);
        adapter.notifyDataSetChanged();
    }
}
