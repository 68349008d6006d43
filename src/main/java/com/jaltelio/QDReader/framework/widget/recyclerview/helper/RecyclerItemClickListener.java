/*
 * Intercepts taps on the sticky headers that a RecyclerViewWrapper decoration paints. The
 * GestureDetector returns true only when a single tap ends, so only that event reaches the header
 * lookup, which hit-tests the rectangles the wrapper recorded in its last onDrawOver. On a hit the
 * callback receives the cached header view, its position and its id, a click sound plays, and the
 * event is consumed so the row underneath does not also get it.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview.helper;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.recyclerview.sticky.ViewHolderBinder;

/**
 * Touch listener for a RecyclerView with sticky headers: a tap on a drawn header goes to the
 * callback with the header view, the row position and its header id; other touches pass on to
 * the rows.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View childView, int position, long id);
    }

    private final RecyclerView recyclerView;
    private final RecyclerViewWrapper wrapper;
    private final GestureDetector gestureDetector;
    private ItemClickCallback callback;

    public RecyclerItemClickListener(RecyclerView recyclerView, RecyclerViewWrapper wrapper) {
        this.recyclerView = recyclerView;
        this.wrapper = wrapper;
        // Only onSingleTapUp returns true, so feeding events to the detector yields true just for
        // the up event of a tap, and false for downs, moves and long presses.
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (callback == null || !gestureDetector.onTouchEvent(e)) {
            return false;
        }
        // The coordinates are in the RecyclerView's space, the same space the wrapper stored its
        // drawn rectangles in.
        int position = wrapper.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
        if (position == -1) {
            return false;
        }
        View header = wrapper.getHeaderView(recyclerView, position);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        long headerId = adapter instanceof ViewHolderBinder
                ? ((ViewHolderBinder) adapter).getHeaderId(position) : position;
        callback.onItemClick(header, position, headerId);
        recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
        // The header is drawn onto the canvas rather than laid out among the rows, so it is handed
        // the event directly.
        header.onTouchEvent(e);
        // Returning true claims the gesture, so RecyclerView sends the rest of it to onTouchEvent,
        // which ignores it.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
