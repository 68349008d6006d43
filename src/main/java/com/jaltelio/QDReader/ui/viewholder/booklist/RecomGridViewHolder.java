/*
 * Shows one book-list label as a line row or grid cell, with name, description and book-list
 * count, and opens the recommendation square filtered by that label when tapped. Touch handling is
 * a press/release cycle. ACTION_DOWN greys the container. ACTION_UP resets it and, unless the tap
 * is a fast repeat, starts QDRecomSquareActivity and logs a per-category event; ACTION_CANCEL only
 * resets. In adapter touch mode 1 the adapter's item-pressed flag is a shared lock, so at most one
 * cell is pressed. bindItem also sets divider visibility and row height from the layout type.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookListLabelItem;
import com.jaltelio.QDReader.component.entity.RecomBookListLabelItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.adapter.BookListLabelAdapter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ImageColorLoader;

import java.util.ArrayList;

public class RecomGridViewHolder extends BaseViewHolder {

    RelativeLayout container;

    TextView titleView;

    TextView descView;

    TextView countView;

    BookListLabelItem item;

    private Drawable background;

    View divider;

    /**
     * Set only by the cell that won the press; ACTION_UP acts only when it is set.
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


    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // In touch mode 1, the adapter flag allows at most one pressed cell; otherwise
                // every ACTION_DOWN presses.
                if ((adapter != null && adapter.getTouchMode() == 1)) {
                    if (!adapter.isItemPressed()) {
                        setPressedState(true);
                        adapter.setItemPressed(true);
                        container.setBackgroundResource(R.color.f5f5f5);
                    }
                } else {
                    setPressedState(true);
                    container.setBackgroundResource(R.color.f5f5f5);
                }
            }

            // Only the cell holding the press clears the adapter flag, so a cell that lost the
            // lock cannot release another cell's press.
            if (event.getAction() == MotionEvent.ACTION_UP && isPressedState()) {
                setPressedState(false);
                if (adapter != null) {
                    adapter.setItemPressed(false);
                }
                container.setBackgroundResource(R.color.transparent);

                // The background is reset before this fast-click check, so a dropped repeat tap
                // still looks released.
                if (!ClickUtil.isFastClick()) {
                    if (item != null) {
                        Intent intent = new Intent(rootView.getContext(), QDRecomSquareActivity.class);
                        ArrayList<RecomBookListLabelItem> filterConditions = new ArrayList<>();
                        // The one label is sent as a single-element filterConditions list.
                        filterConditions.add(new RecomBookListLabelItem(item.CategoryId, item.Id, item.Name, item.groupId));
                        intent.putParcelableArrayListExtra("filterConditions", filterConditions);
                        rootView.getContext().startActivity(intent);

                        IdNamePair labelId = new IdNamePair(20162014, String.valueOf(item.Id));
                        // Categories 1 to 3 each log a distinct event with the label id; other
                        // categories launch without tracking.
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

            // A cancel, such as when the list takes the gesture to scroll, releases the press and
            // the adapter flag without launching.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                setPressedState(false);
                if (adapter != null) {
                    adapter.setItemPressed(false);
                }
                container.setBackgroundResource(R.color.transparent);
            }
            // Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this
            // listener.
            return true;
        }
    };

    public RecomGridViewHolder(View itemView) {
        super(itemView);

        // The listener sits on the whole item view, while the pressed colour is drawn on the
        // container.
        itemView.setOnTouchListener(touchListener);

        container=(RelativeLayout)itemView.findViewById(R.id.relLayout);
        divider=itemView.findViewById(R.id.divideView);
        titleView=(TextView)itemView.findViewById(R.id.txvTitleInGrid);
        descView=(TextView)itemView.findViewById(R.id.txvDes);
        countView=(TextView)itemView.findViewById(R.id.txvCount);
    }

    public void bindItem(BookListLabelItem item, int type,BaseRecyclerAdapter adapter) {
        if (item == null) {
            return;
        }
        this.item=item;

        // A recycled holder may still be pressed from its previous item. Releasing the old
        // adapter's flag before the adapter field is replaced keeps that lock from staying taken.
        if (this.pressed) {
            if (this.adapter != null) {
                this.adapter.setItemPressed(false);
            }
            container.setBackgroundResource(R.color.transparent);
        }
        this.pressed = false;

        this.adapter=adapter;

        groupId=item.groupId;

        titleView.setText(item.Name);
        descView.setText(item.Des);
        countView.setText(String.valueOf(item.BookListCount));
        // Grid cells always show the divider; any other type shows it only on the first item of a
        // group.
        if(type==BookListLabelAdapter.TYPE_GRID){
            divider.setVisibility(View.VISIBLE);
        }else {
            if(item.firstOfGroup){
               divider.setVisibility(View.VISIBLE);
            }else {
                divider.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams params=container.getLayoutParams();
        // TYPE_LINE rows are 56dp tall; any other type, including TYPE_GRID, is 49dp.
        if(type==BookListLabelAdapter.TYPE_LINE){
            params.height= DensityUtil.dp2px(56);
        }else {
            params.height=DensityUtil.dp2px(49);
        }
        container.setLayoutParams(params);

        // The name view's background is tinted by group id; a name view without a background is
        // left untinted.
        background = titleView.getBackground();
        if (background != null) {
            ImageColorLoader.getInstance().applyColor(rootView.getContext(), groupId, background, titleView);
        }

    }

}
