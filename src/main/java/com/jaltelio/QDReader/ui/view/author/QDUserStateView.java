/*
 * Builds a horizontal row with a title on the left and a count on the right. setTitle sets the
 * label, and setData shows how many dynamics there are and hides the whole row when there are
 * none.
 */
package com.jaltelio.QDReader.ui.view.author;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.DynamicBean;

import java.util.List;

/**
 * Home page row of a user's dynamics: a title and how many entries there are. It stays hidden
 * until data is set.
 */
public class QDUserStateView extends LinearLayout {
    private TextView titleView;
    private TextView countView;

    public QDUserStateView(Context context) {
        super(context);
        init(context);
    }

    public QDUserStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // The vertical padding is half the side padding: 16dp at the sides, 8dp above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 gives the title all the space the count leaves, which pushes
        // the count to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        countView = new TextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setData(List<DynamicBean> data) {
        int count = data == null ? 0 : data.size();
        countView.setText(String.valueOf(count));
        // Null and empty lists both count as 0 and make the row GONE, so it takes no space on the
        // page.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
