/*
 * Shows a list of comic books as a three-column grid, or a centered no-data text when the list is
 * null or empty. The list-taking constructor stores the books and book id and then calls initView,
 * which builds the RecyclerView and adapter from those fields and adds exactly one child, either
 * the grid or the text. The XML constructors never set the list, so they always show the no-data
 * text.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.ComicBookListAdapter2;

import java.util.ArrayList;

public class ComicSquareUpdateLogItemView extends LinearLayout {
    public RecyclerView recyclerView;
    private Context context;
    private long bookId;
    private ComicBookListAdapter2 adapter;
    private ArrayList<ComicBookItem> comicBooks;

    public ComicSquareUpdateLogItemView(Context context, ArrayList<ComicBookItem> comicBooks, long bookId) {
        super(context);
        // Both fields must be set before initView runs, because initView reads comicBooks and
        // bookId to build the adapter.
        this.comicBooks = comicBooks;
        this.bookId = bookId;
        initView(context);
    }

    public ComicSquareUpdateLogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ComicSquareUpdateLogItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(this.context);
        // Three columns, matching the column count of 3 passed to the adapter on the next line.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ComicBookListAdapter2(this.context, comicBooks, 3, 0, bookId);
        recyclerView.setAdapter(adapter);
        // Clears any earlier children so the view ends up with a single child, either the grid or
        // the empty text.
        removeAllViews();
        if (comicBooks != null && comicBooks.size() > 0) {
            setGravity(Gravity.LEFT);
            addView(recyclerView);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Only the left margin is set, from the length_16 dimension; the top, right and bottom
            // margins stay zero.
            params.setMargins(this.context.getResources().getDimensionPixelSize(R.dimen.length_16), 0, 0, 0);
            recyclerView.setLayoutParams(params);
            adapter.notifyDataSetChanged();
        } else {
            // Empty or null list: the grid is built but never added, and a centered text is shown
            // in its place.
            setGravity(Gravity.CENTER);
            TextView textView = new TextView(this.context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
            textView.setText(this.context.getResources().getString(R.string.search_key_no_data));
            addView(textView);
        }
    }
}
