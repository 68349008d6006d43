/*
 * A ListView that acts as its own scroll listener and passes gestures to a ReaderTouchListener.
 * Down, move, up, cancel and pointer events go to the touch listener, and the listener can claim a
 * down event. A tap is found from slop, time and that claim. When scrolling comes to rest, it
 * reports onScrollStop and whether the list sits at its top or bottom. While scrolling, it reports
 * each change of the first visible picture. setTouchEventEnabled and resumeScroll switch all touch
 * handling off and on.
 */
package com.jaltelio.QDReader.comic.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.jaltelio.QDReader.comic.bll.ReaderTouchListener;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

/**
 * The scrolling page list of the reader. It reports the picture at the top of the screen, the
 * list's ends and the user's touches.
 */
public class DalsaTorScrollReaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnPicChangeListener {
        void onReachTop();

        void onReachBottom();

        void onPicChanged(ComicSectionPicInfo picInfo);
    }

    private OnPicChangeListener picChangeListener;
    private ReaderTouchListener touchListener;
    /**
     * When false, every touch is consumed and ignored, so the list neither scrolls nor reports.
     */
    private boolean touchEventEnabled = true;
    private ComicSectionPicInfo currentPic;
    private float downRawX;
    /**
     * Set only on ACTION_DOWN, so the move deltas below are measured from where the finger first
     * landed, not from the previous move.
     */
    private float lastX;
    private float lastY;
    private long downTime;
    private boolean moved;
    /**
     * The touch listener used up this gesture's down event, so its end is no tap.
     */
    private boolean downHandled;
    /**
     * The system's scaled slop. Movement beyond it on either axis rules out a tap.
     */
    private final int touchSlop;

    public DalsaTorScrollReaderListView(Context context) {
        this(context, null);
    }

    public DalsaTorScrollReaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(this);
    }

    public void setOnComicPageChangeListener(OnPicChangeListener listener) {
        picChangeListener = listener;
    }

    public void setOnComicTouchListener(ReaderTouchListener listener) {
        touchListener = listener;
    }

    /**
     * While disabled, as when the pay page is open, touches do nothing.
     */
    public void setTouchEventEnabled(boolean enabled) {
        touchEventEnabled = enabled;
    }

    public boolean isAtTop() {
        // The list counts as at the top when the first row is shown and its top edge is not above
        // the top padding. An empty list also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    public boolean isAtBottom() {
        int count = getCount();
        // The last row must be shown with its bottom edge inside the bottom padding. An empty list
        // counts as at the bottom.
        return count == 0 || (getLastVisiblePosition() == count - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    /**
     * Lets the list scroll again after another screen held it.
     */
    public void resumeScroll() {
        touchEventEnabled = true;
    }

    /**
     * Scrolls by most of a screen, down or up.
     */
    public void pageScroll(boolean down, boolean animate) {
        // The step is four fifths of the list's height. For example, a height of 2000 scrolls 1600
        // pixels, or -1600 upward, animated over 300 ms when requested.
        int distance = getHeight() * 4 / 5 * (down ? 1 : -1);
        if (animate) {
            smoothScrollBy(distance, 300);
        } else {
            scrollListBy(distance);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchEventEnabled) {
            // Returning true claims the gesture, so it reaches neither the listener nor ListView's
            // own scrolling.
            return true;
        }
        if (touchListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = e.getRawX();
                    lastX = e.getX();
                    lastY = e.getY();
                    downTime = e.getEventTime();
                    moved = false;
                    downHandled = touchListener.onTouchDown(e);
                    // A claimed down returns without calling super, so ListView never sees this
                    // gesture's down. The flag also stops the gesture from ending as a tap.
                    if (downHandled) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dX = (int) (e.getX() - lastX);
                    int dY = (int) (e.getY() - lastY);
                    if (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop) {
                        moved = true;
                    }
                    // dX and dY are measured from the down point, so once they pass the slop,
                    // moved stays true for the rest of the gesture.
                    touchListener.onDrag(dX, dY);
                    touchListener.onTouchMove(e);
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onTouchUp(e.getRawX(), downRawX);
                    // A tap needs three things: no movement beyond the slop, a down the listener
                    // did not claim, and a release before the long-press timeout.
                    if (!moved && !downHandled && e.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                        touchListener.onSingleTap();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onTouchCancel();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    touchListener.onPointerChanged(e);
                    break;
                default:
                    break;
            }
        }
        // Runs for every event the listener did not claim, so the list keeps its normal scrolling
        // alongside the reader's gestures.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the moment scrolling stops matters; flinging and touch-scroll states are skipped.
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        if (touchListener != null) {
            touchListener.onScrollStop();
        }
        if (picChangeListener != null && getCount() > 0) {
            // The top is checked first, so a list short enough to show both ends reports only
            // onReachTop.
            if (isAtTop()) {
                picChangeListener.onReachTop();
            } else if (isAtBottom()) {
                picChangeListener.onReachBottom();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Adapter adapter = getAdapter();
        if (picChangeListener == null || adapter == null || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(firstVisibleItem);
        // Compared by reference, so the listener hears once each time a different picture becomes
        // the first visible row, not on every scroll frame.
        if (item instanceof ComicSectionPicInfo && item != currentPic) {
            currentPic = (ComicSectionPicInfo) item;
            picChangeListener.onPicChanged(currentPic);
        }
    }
}
