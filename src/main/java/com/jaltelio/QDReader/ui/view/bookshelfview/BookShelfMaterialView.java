/*
 * Wraps the bookshelf's refreshable list and gives access to the card at its head. The card is
 * found each time by scanning the list's attached children, so every card method does nothing
 * while the head is scrolled out of view or not yet laid out. resetCard scrolls to the top and
 * waits for the next draw before reloading. initScrollListener redraws the card's state whenever
 * scrolling settles at the top.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;

/**
 * The bookshelf list. Its card is the list's head (BookShelfRecyclerHeaderView, the check-in and
 * daily-reading card); the card methods reach it while it is laid out at the top of the list.
 */
public class BookShelfMaterialView extends QDRefreshLayout {
    private RecyclerView.OnScrollListener scrollListener;

    public BookShelfMaterialView(Context context) {
        super(context);
    }

    public BookShelfMaterialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView getRecyclerView() {
        return getQDRecycleView();
    }

    /**
     * Only attached children are searched, so null means the head is off screen or not laid out,
     * and the callers then skip the card.
     */
    private BookShelfRecyclerHeaderView findCard() {
        RecyclerView recyclerView = getRecyclerView();
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof BookShelfRecyclerHeaderView) {
                return (BookShelfRecyclerHeaderView) child;
            }
        }
        return null;
    }

    /**
     * Fades in the card with the next daily recommendation.
     */
    public void showCardAnimated() {
        BookShelfRecyclerHeaderView card = findCard();
        if (card != null) {
            // The next recommendation is set before the fade, so the card fades in already showing
            // it.
            card.rotateDaily();
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            // The card fades from fully transparent to opaque over 300 ms.
            fadeIn.setDuration(300);
            card.startAnimation(fadeIn);
        }
    }

    /**
     * The shelf finished loading: the card redraws its state.
     */
    public void stopCardLoading() {
        BookShelfRecyclerHeaderView card = findCard();
        if (card != null) {
            card.refreshHeader();
        }
    }

    public void refreshCard() {
        BookShelfRecyclerHeaderView card = findCard();
        if (card != null) {
            card.reload();
        }
    }

    /**
     * Brings the card back into view and loads it again.
     */
    public void resetCard() {
        resetContainerScroll();
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // After scrollToPosition the head is not a child until the next layout, so the reload
        // waits for the pre-draw pass, when findCard can see it.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the reload runs once and not on every frame;
                // returning true lets that frame draw.
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                refreshCard();
                return true;
            }
        });
    }

    public void resetContainerScroll() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Stopping a fling first keeps it from carrying the list away from position 0.
            recyclerView.stopScroll();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Watches the list so that the card redraws its state whenever the list comes back to its
     * top; calling it again replaces the earlier watcher.
     */
    public void initScrollListener() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // Removing the earlier watcher keeps repeated calls from stacking watchers that would each
        // redraw the card.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // canScrollVertically(-1) is false when nothing lies above, that is, when the list
                // rests at its top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(-1)) {
                    stopCardLoading();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }
}
