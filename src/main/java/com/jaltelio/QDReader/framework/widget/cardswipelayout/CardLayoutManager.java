/*
 * Lays out a stack of cards centred in the RecyclerView, with adapter position 0 on top and up to
 * three cards behind it, each smaller and shifted further down. Views are added from the back of
 * the stack to the front, so the top card is added last and draws over the others. The
 * RecyclerView and ItemTouchHelper given to the constructor are kept for the touch listener. That
 * listener is set on the top card only and starts a swipe as soon as a finger goes down on it.
 */
package com.jaltelio.QDReader.framework.widget.cardswipelayout;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

public class CardLayoutManager extends RecyclerView.LayoutManager {

    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        // Both arguments are checked here so a null fails at construction and not later inside the
        // touch listener.
        this.recyclerView = requireNonNull(recyclerView);
        this.itemTouchHelper = requireNonNull(itemTouchHelper);
    }

    private <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every layout pass scraps all attached views and rebuilds the stack from scratch, so no
        // view positions carry over between passes.
        detachAndScrapAttachedViews(recycler);

        int itemCount = getItemCount();
        // With four or more items, only positions 0 to 3 get views. Later items are not laid out
        // until earlier ones leave the adapter.
        if (itemCount > 3) {
            for (int position = 3; position >= 0; position--) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);

                // The width and height here are the space left around the card, and half of each
                // becomes the left and top offset, which centres the card. For example, a 1080
                // wide parent and a 900 wide card give left 90 and right 990.
                int width = getWidth() - getDecoratedMeasuredWidth(view);
                int height = getHeight() - getDecoratedMeasuredHeight(view);
                layoutDecoratedWithMargins(view, width / 2, height / 2, width / 2 + getDecoratedMeasuredWidth(view), height / 2 + getDecoratedMeasuredHeight(view));

                // Position 3 uses the scale and offset of position 2: (3 - 1) * 0.1 gives scale
                // 0.8 and a drop of 2 * height / 14. It therefore sits exactly behind the third
                // card.
                if (position == 3) {
                    view.setScaleX(1 - (position - 1) * 0.1f);
                    view.setScaleY(1 - (position - 1) * 0.1f);
                    view.setTranslationY((position - 1) * view.getMeasuredHeight() / 14);
                } else if (position > 0) {
                    //除了第一个dragItem不动，后面的逐层上移
                    view.setScaleX(1 - position * 0.1f);
                    view.setScaleY(1 - position * 0.1f);
                    // For position 1 this gives scale 0.9 and a drop of height / 14. Integer
                    // division truncates the pixel offset.
                    view.setTranslationY(view.getMeasuredHeight() * position / 14);
                } else {
                    // Only the front card receives the listener, so only it can start a swipe.
                    view.setOnTouchListener(touchListener);
                }
            }
        } else {
            // With three or fewer items, every item is stacked by the same scale-and-drop rule,
            // back to front.
            for (int position = itemCount - 1; position >= 0; position--) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);

                int width = getWidth() - getDecoratedMeasuredWidth(view);
                int height = getHeight() - getDecoratedMeasuredHeight(view);
                layoutDecoratedWithMargins(view, width / 2, height / 2, width / 2 + getDecoratedMeasuredWidth(view), height / 2 + getDecoratedMeasuredHeight(view));

                if (position > 0) {

                    view.setScaleX(1 - position * 0.1f);
                    view.setScaleY(1 - position * 0.1f);
                    view.setTranslationY(view.getMeasuredHeight() * position / 14);
                } else {
                    //第一个dragItem
                    view.setOnTouchListener(touchListener);
                }
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The holder is looked up from the touched view so ItemTouchHelper swipes the card
            // that was actually pressed.
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startSwipe(viewHolder);
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs after the swipe is started.
            return false;
        }
    };
}
