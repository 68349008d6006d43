/*
 * Builds a horizontal row in code, with the name stretching and the price at its natural width,
 * and binds it from a BookLostItem. bindItem keeps the item for onClick, which opens the detail
 * page only for a positive BookId.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookLostItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

/**
 * One row of a lost-books panel: the book's name and price. A tap opens the book's detail page.
 * A row without a book stays hidden.
 */
public class BookLostView extends LinearLayout implements View.OnClickListener {
    private TextView nameView;
    private TextView priceView;
    private BookLostItem item;

    public BookLostView(Context context) {
        super(context);
        init(context);
    }

    public BookLostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the name all the space the price does not take, and
        // single-line stops long names from growing the row.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(priceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void bindItem(BookLostItem item) {
        this.item = item;
        // The item is stored even when the row is hidden, and onClick checks it again, so a tap
        // never opens a page for a null item or a BookId of 0 or less.
        if (item == null || item.BookId <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        nameView.setText(item.BookName);
        // A present new price wins; a null or empty NewPrice, e.g. "", falls back to Price.
        priceView.setText(item.NewPrice == null || item.NewPrice.length() == 0 ? item.Price : item.NewPrice);
    }

    @Override
    public void onClick(View v) {
        if (item != null && item.BookId > 0) {
            QDBookDetailActivity.start(getContext(), new ShowBookDetailItem(item));
        }
    }
}
