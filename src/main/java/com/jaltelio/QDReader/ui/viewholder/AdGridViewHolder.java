/*
 * Shows a list of QDADItem entries as a grid nested inside one row of an outer RecyclerView. The
 * constructor sets up the inner RecyclerView with spacing and creates one BookCategoryAdAdapter
 * that is reused. setData only stores the items and a position, so showGrid must be called
 * afterwards to apply them. showGrid gives the grid one column per item, so the items share a
 * single row.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookCategoryAdAdapter;
import com.jaltelio.QDReader.ui.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class AdGridViewHolder extends RecyclerView.ViewHolder{
    private ArrayList<QDADItem> items;
    private int spanCount;
    private RecyclerView recyclerView;
    private Context context;
    private BookCategoryAdAdapter adapter;

    public AdGridViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // Nested scrolling is turned off so the inner grid scrolls with the outer list instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this.context.getResources().getDimensionPixelOffset(R.dimen.length_16)));
        adapter = new BookCategoryAdAdapter(this.context, false);
    }

    public void setData(ArrayList<QDADItem> items, int position){
        this.items = items;
        // The position argument is kept in spanCount and passed unchanged to adapter.setPosition;
        // it does not set the grid's column count.
        this.spanCount = position;
    }

    public void showGrid(){
        // With null or empty items the previous layout manager and adapter contents stay as they
        // were.
        if(items == null || items.size() <= 0){
            return;
        }
        // The column count equals the item count, so 3 items give 3 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, items.size());
        recyclerView.setLayoutManager(layoutManager);

        if(adapter == null){
            return;
        }
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        adapter.setPosition(spanCount);
    }
}
