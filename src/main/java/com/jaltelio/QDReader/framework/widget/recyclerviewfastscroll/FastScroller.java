/*
 * Keeps a handle and bubble in step with a RecyclerView in both directions. A scroll listener
 * registered by setRecyclerView turns the list's scroll offset into a 0..1 fraction and moves the
 * handle. Touches on the scroller compute the same fraction from the finger, move the handle and
 * jump the list to the matching adapter position. manuallyChangingPosition stays set during a drag
 * so the list's own scroll callbacks do not move the handle back. setViewProvider must be called
 * before touches have any effect, and colours and text appearance are reapplied whenever the views
 * or the settings change.
 */
package com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scroll bar beside a RecyclerView: the handle follows the list's scroll position, and dragging it
 * jumps the list to the same relative position while the bubble shows that row's section title
 * (when the adapter is a {@link SectionTitleProvider}).
 */
public class FastScroller extends LinearLayout {
    private RecyclerView recyclerView;
    private FastScrollerViewProvider viewProvider;
    private View handle;
    private TextView bubble;
    /**
     * -1 means "not set"; applyStyle skips such values, so the provider's defaults stay in place.
     */
    private int bubbleColor = -1;
    private int handleColor = -1;
    private int bubbleTextAppearance = -1;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean manuallyChangingPosition;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (handle == null || manuallyChangingPosition) {
                return;
            }
            // This is the scrollable distance. Range 5000, extent 1000 and offset 2000 give 2000 /
            // 4000 = 0.5; a list that fits on screen gets 0 instead of a division by zero.
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setScrollerPosition(range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range);
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Unregisters from the previous list so it no longer moves this handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setViewProvider(FastScrollerViewProvider viewProvider) {
        // Old views are removed first. The bubble is added before the handle, so in horizontal
        // orientation it sits to the handle's left.
        removeAllViews();
        this.viewProvider = viewProvider;
        bubble = viewProvider.provideBubbleView(this);
        handle = viewProvider.provideHandleView(this);
        addView(bubble);
        addView(handle);
        applyStyle();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        applyStyle();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        applyStyle();
    }

    public void setBubbleTextAppearance(int textAppearanceRes) {
        bubbleTextAppearance = textAppearanceRes;
        applyStyle();
    }

    private void applyStyle() {
        if (bubble != null) {
            if (bubbleColor != -1) {
                bubble.setBackgroundColor(bubbleColor);
            }
            if (bubbleTextAppearance != -1) {
                TextViewCompat.setTextAppearance(bubble, bubbleTextAppearance);
            }
        }
        if (handle != null && handleColor != -1) {
            handle.setBackgroundColor(handleColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN) {
                // The bubble is shown once per drag, on the down event; move events only
                // reposition.
                manuallyChangingPosition = true;
                viewProvider.onHandleGrabbed(bubble);
            }
            float track = getHeight() - handle.getHeight();
            // The finger is taken as the handle's centre. With a height of 1000 and a 40-pixel
            // handle the track is 960, and a touch at 500 gives (500 - 20) / 960 = 0.5.
            float relative = track <= 0 ? 0f : (event.getY() - handle.getHeight() / 2f) / track;
            // Clamped so touches above or below the track pin the handle to its ends.
            relative = Math.max(0f, Math.min(1f, relative));
            setScrollerPosition(relative);
            setRecyclerViewPosition(relative);
            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            manuallyChangingPosition = false;
            viewProvider.onHandleReleased(bubble);
            // The up or cancel event is consumed too, so the drag ends here.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float relativePos) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // Example: 0.5 of 200 items is position 100; a fraction of 1.0 would give 200, which is
        // clamped to 199.
        int target = Math.max(0, Math.min(itemCount - 1, (int) (relativePos * itemCount)));
        // The jump is not animated. Any scroll callback it causes is ignored by the listener while
        // manuallyChangingPosition is set.
        recyclerView.scrollToPosition(target);
        if (adapter instanceof SectionTitleProvider && bubble != null) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(target));
        }
    }

    private void setScrollerPosition(float relativePos) {
        // The handle's top travels from 0 down to the height minus the handle's height.
        float handleY = relativePos * (getHeight() - handle.getHeight());
        handle.setY(handleY);
        if (bubble != null) {
            // The bubble is centred vertically on the handle, but never placed above the
            // scroller's top.
            bubble.setY(Math.max(0f, handleY + handle.getHeight() / 2f - bubble.getHeight() / 2f));
        }
    }
}
