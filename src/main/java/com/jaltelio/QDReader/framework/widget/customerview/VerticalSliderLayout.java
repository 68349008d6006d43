/*
 * A two-child vertical slider: the first child becomes a strip sized as a share of screen height,
 * the second a full-screen panel below it, and the user drags both together. Their positions live
 * in topOffset and bottomOffset; onLayout places the children from them, touch moves shift them
 * directly, and two Scrollers animate them through computeScroll. Releasing either animates to
 * fully open or finishes the hosting Activity, which the context must be. Exactly two children are
 * required before measure or layout.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class VerticalSliderLayout extends ViewGroup {

    /**
     * Cast from the constructor context in init, so a context that is not an Activity throws
     * ClassCastException.
     */
    private Activity activity;
    private View topView;
    private View bottomView;

    private Scroller bottomScroller;
    private Scroller topScroller;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Receives every event from onTouchEvent and from onGestureTouch; its fling callback can
     * trigger open or close on its own.
     */
    public GestureDetector gestureDetector;

    /**
     * Captured once at first layout from the strip's measured height; it is the starting
     * bottomOffset and the release threshold for open versus close.
     */
    private int topHeight; // 上面的view高度

    private int screenHeight; // 屏幕高度

    /**
     * Y of the previous touch event; each drag step moves by current Y minus this.
     */
    private float lastTouchY;

    /**
     * Set by onFling, which the gesture detector runs on ACTION_UP before the switch below, so
     * release skips its own decision when a fling already chose one.
     */
    private boolean isFling;

    /**
     * Zero or less counts as fully open.
     */
    private int bottomOffset; // 下面view top

    private int topOffset; // 上面view top

    private SlideCallback callback;

    private float transparentRatio = 0.15f; // 半透明区域占屏幕高度百分比

    public interface SlideCallback {
        void onNearBottom();
    }

    public VerticalSliderLayout(Context context) {
        super(context);
        init(context);
    }

    public VerticalSliderLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public VerticalSliderLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        activity = (Activity) context;
        bottomScroller = new Scroller(context);
        topScroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new SlideGestureListener());
    }

    private void initChildViews() {
        // Any other child count throws from measure or layout.
        if (getChildCount() != 2) {
            throw new IllegalArgumentException("child num must be two");
        }
        topView = getChildAt(0);
        bottomView = getChildAt(1);
    }

    public void setTransparentRatio(float ratio) {
        transparentRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initChildViews();

        // Sizes come from the display height, not from the space this view is given. Example: 2000
        // px screen and ratio 0.15 give a 300 px strip and a 2000 px panel.
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // 上面半透明区域高度
        topView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * transparentRatio)));

        // 下面区域的高度
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));

        measureChild(topView, widthMeasureSpec, heightMeasureSpec);
        measureChild(bottomView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        initChildViews();

        // topHeight is only set while it is still 0, so a ratio changed after the first layout
        // does not move the threshold.
        if (topHeight == 0) {
            topHeight = topView.getMeasuredHeight();
            bottomOffset = topHeight;
        }
        topView.layout(left, topOffset, right, topOffset + topView.getMeasuredHeight());
        bottomView.layout(left, bottomOffset, right, bottomOffset + bottomView.getMeasuredHeight());
    }


    public void setCallBack(SlideCallback callback) {
        this.callback = callback;
    }

    // 0: 关闭页面，1: 滑动到完全展开
    public void slideTo(int finishLoading) {
        switch (finishLoading) {
            case 0:
                activity.finish();
                break;
            case 1:
                topScroller.startScroll(0, topOffset, 0, 0 - topHeight - topOffset, 800);
                bottomScroller.startScroll(0, bottomOffset, 0, -bottomOffset, 800);
                break;
        }
    }

    public boolean isFullyOpen() {
        return bottomOffset<=0;
    }

    @Override
    public void computeScroll() {
        // Offsets only update while both scrollers report an unfinished animation; each frame then
        // relayouts the children at the new positions.
        if (bottomScroller.computeScrollOffset() && topScroller.computeScrollOffset()) {
            bottomOffset = bottomScroller.getCurrY();
            topOffset = topScroller.getCurrY();
            invalidate();
            requestLayout();
            // Example: with a 2000 px screen the callback fires once bottomOffset reaches 1800.
            if (bottomOffset >= screenHeight * 0.9 && callback != null) {
                callback.onNearBottom();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so that onFling, fired on ACTION_UP, has set isFling before the switch reads
        // it.
        gestureDetector.onTouchEvent(event);
        boolean mHandle = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running animation so the finger takes over from the current position.
                bottomScroller.abortAnimation();
                topScroller.abortAnimation();
                isFling = false;
                lastTouchY = event.getY();
                return mHandle;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                int dover = bottomView.getTop();
                int dup = topView.getTop();
                // A drag only moves the views when the touch is below the panel's top edge;
                // otherwise the event falls through to super.
                if (y > dover) {
                    float dy = (y - lastTouchY);
                    // Resistance near the top: within 80 px of it, a downward move is scaled to
                    // 30%, so 50 px of finger travel moves the views 15 px.
                    if (dover <= 80 && dy > 0) {
                        dy *= 0.3f;
                    }

                    // Both offsets come from the children's current tops plus the same delta, so
                    // the strip and panel stay the same distance apart.
                    bottomOffset = (int) (dover + dy);
                    topOffset = (int) (dup + dy);
                    clampOffsets();
                    lastTouchY = y;
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isFling) {
                    // Example with topHeight 300: releasing with the panel top at 250 opens fully,
                    // while releasing at 301 finishes the Activity.
                    int finishLoading = bottomOffset <= topHeight ? 1 : 0;
                    slideTo(finishLoading);
                }
                invalidate();
                break;
            default:
                break;
        }
        // Events the MOVE branch did not consume reach View.onTouchEvent, and its result is
        // returned.
        mHandle = super.onTouchEvent(event);
        return mHandle;
    }

    /**
     * Keeps offsets between fully open (panel at 0, strip at -topHeight) and fully closed (strip
     * at screenHeight, panel one strip height lower); if either offset crosses a bound, both are
     * reset together.
     */
    private void clampOffsets() {
        // If the offsets go above the top, clamp them to the fully open position
        if (bottomOffset < 0 || topOffset < 0 - topHeight) {
            bottomOffset = 0;
            topOffset = 0 - topHeight;
        }
        // If the offsets go past the bottom, clamp them to the fully closed position
        if (bottomOffset > topView.getMeasuredHeight() + screenHeight || topOffset > screenHeight) {
            bottomOffset = topView.getMeasuredHeight() + screenHeight;
            topOffset = screenHeight;
        }
    }

    private class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Only a vertical speed of at least 6000 px/s counts as a fling: downward (positive)
            // finishes the Activity, upward opens fully.
            isFling = Math.abs(velocityY) >= 6000;
            if (isFling) {
                slideTo(velocityY > 0 ? 0 : 1);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Does the same sync as computeScroll, pulling offsets from the scrollers while an
            // animation is running.
            if (bottomScroller.computeScrollOffset() && topScroller.computeScrollOffset()) {
                bottomOffset = bottomScroller.getCurrY();
                topOffset = topScroller.getCurrY();
                invalidate();
                requestLayout();
                if (bottomOffset >= screenHeight * 0.9 && callback != null) {
                    callback.onNearBottom();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Lets other code feed events to the gesture detector alone, without the drag handling in
     * onTouchEvent.
     */
    public boolean onGestureTouch(MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
