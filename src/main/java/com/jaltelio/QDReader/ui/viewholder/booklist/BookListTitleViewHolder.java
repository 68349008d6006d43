/*
 * Shows one book-list label, with its name and book-list count, as a tappable cell that opens the
 * recommendation square filtered by that label. It handles raw touch events rather than a click
 * listener. ACTION_DOWN paints a grey pressed background. ACTION_UP clears it and, unless the tap
 * comes too soon after another, launches QDRecomSquareActivity and logs a per-category event;
 * ACTION_CANCEL only clears. In adapter touch mode 1 the adapter's item-pressed flag works as a
 * shared lock, so at most one cell is pressed. No activity starts until bindItem has stored an
 * item.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookListLabelItem;
import com.jaltelio.QDReader.component.entity.RecomBookListLabelItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.viewholder.BookItemHolderBase;
import com.jaltelio.QDReader.util.ImageColorLoader;

import java.util.ArrayList;

public class BookListTitleViewHolder extends BookItemHolderBase {

    public TextView titleView;
    public TextView countView;

    BookListLabelItem item;

    private Drawable background;

    /**
     * Set only when this cell actually took the press. ACTION_UP launches only if it is set, so a
     * cell that lost the adapter lock on ACTION_DOWN never launches.
     */
    boolean pressed = false;

    BaseRecyclerAdapter adapter;

    private int groupId;

    private void setPressedState(boolean pressed) {
        this.pressed = pressed;
    }

    private boolean isPressedState() {
        return this.pressed;
    }

    /**
     * Set first in the constructor, because initViews and the touch listener both go through this
     * reference.
     */
    protected View itemView;

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // In touch mode 1, a press starts only if no other cell under the same adapter
                // holds the pressed flag. Without an adapter, or in another mode, every
                // ACTION_DOWN presses.
                if ((adapter != null && adapter.getTouchMode() == 1)) {
                    if (!adapter.isItemPressed()) {
                        setPressedState(true);
                        adapter.setItemPressed(true);
                        itemView.setBackgroundResource(R.color.f5f5f5);
                    }
                } else {
                    setPressedState(true);
                    itemView.setBackgroundResource(R.color.f5f5f5);
                }
            }

            // Checking the local flag means only the cell that took the press releases the
            // adapter's flag and may launch.
            if (event.getAction() == MotionEvent.ACTION_UP && isPressedState()) {
                setPressedState(false);
                if (adapter != null) {
                    adapter.setItemPressed(false);
                }
                itemView.setBackgroundResource(R.color.transparent);

                // Fast repeat taps are dropped here. The background was already reset above, so a
                // dropped tap still looks released.
                if (!ClickUtil.isFastClick()) {
                    if (item != null) {
                        Intent intent = new Intent(itemView.getContext(), QDRecomSquareActivity.class);
                        ArrayList<RecomBookListLabelItem> filterConditions = new ArrayList<>();
                        // The label goes out as a one-element list of filter conditions under the
                        // key filterConditions.
                        filterConditions.add(new RecomBookListLabelItem(item.CategoryId, item.Id, item.Name, item.groupId));
                        intent.putParcelableArrayListExtra("filterConditions", filterConditions);
                        itemView.getContext().startActivity(intent);

                        // Categories 1, 2 and 3 each log their own event with the label id; any
                        // other category starts the activity but logs nothing.
                        IdNamePair labelId = new IdNamePair(20162014, String.valueOf(item.Id));
                        switch (item.CategoryId) {
                            case 1: {
                                UedasUidLoader.track("qd_Q55", false, labelId);
                                break;
                            }
                            case 2: {
                                UedasUidLoader.track("qd_Q56", false, labelId);
                                break;
                            }
                            case 3: {
                                UedasUidLoader.track("qd_Q57", false, labelId);
                                break;
                            }
                        }
                    }
                }
            }
            // A cancelled gesture, such as the list taking over to scroll, clears the press and
            // releases the adapter's flag without launching.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                setPressedState(false);
                if (adapter != null) {
                    adapter.setItemPressed(false);
                }
                itemView.setBackgroundResource(R.color.transparent);
            }
            // Consuming ACTION_DOWN is what lets the later ACTION_UP reach this listener;
            // ACTION_MOVE is consumed and ignored.
            return true;
        }
    };

    public BookListTitleViewHolder(View itemView) {
        this.itemView = itemView;
        initViews(itemView);
    }


    public void initViews(View rootView) {
        itemView.setOnTouchListener(touchListener);
        titleView = (TextView) rootView.findViewById(R.id.txvTitleInGrid);
        countView = (TextView) rootView.findViewById(R.id.txvCountInGrid);
        // The child text views are made non-clickable and disabled so they don't take touches
        // meant for the item view's listener.
        titleView.setClickable(false);
        titleView.setEnabled(false);
        countView.setClickable(false);
        countView.setEnabled(false);
    }

    public void bindItem(BookListLabelItem item, BaseRecyclerAdapter adapter) {
        if (item == null) {
            return;
        }
        this.item = item;
        // Clearing the flag on bind stops a press left from the previous item from launching on
        // the next ACTION_UP.
        this.pressed = false;
        this.adapter = adapter;
        groupId = item.groupId;
        titleView.setText(item.Name);
        countView.setText(String.valueOf(item.BookListCount));
        // The name view's background drawable is tinted by group id through ImageColorLoader; a
        // name view without a background is left untinted.
        background = titleView.getBackground();
        if (background != null) {
            ImageColorLoader.getInstance().applyColor(itemView.getContext(), groupId, background, titleView);
        }
    }

}
