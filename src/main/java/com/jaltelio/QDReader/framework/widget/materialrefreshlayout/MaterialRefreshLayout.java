/*
 * Pull-to-refresh frame with two parts: a header container added first and kept in front, and the
 * first other child as the content. The container's layout height is the single measure of how far
 * the header is open. A pull sets it directly from finger movement, and animateHeaderTo drives it
 * to a target. Releasing at or past headerHeight enters refreshing: touches are ignored until
 * finishRefresh closes the header. Unless overlay is on, the content is translated down by the
 * same amount as the header height.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;

/**
 * Pull-to-refresh container. Pulling the content down while it cannot scroll up opens a header
 * above it; releasing past the header height starts a refresh, which lasts until
 * {@link #finishRefresh()}. In overlay mode the header opens over the content instead of pushing
 * it down.
 */
public class MaterialRefreshLayout extends FrameLayout {
    /**
     * Header height grows at half the finger's travel.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 250L;

    protected boolean isRefreshing;
    private FrameLayout headerContainer;
    private View headerView;
    private SpinKitView defaultHeader;
    private MaterialRefreshListener refreshListener;
    /**
     * Both the release threshold and the height held open while refreshing; 70 dp by default.
     */
    private int headerHeight;
    private boolean isOverlay;
    private boolean waveShow;
    private int[] progressColors;
    private int touchSlop;
    private float downY;
    /**
     * Set once a downward pull has begun, either while intercepting or in onTouchEvent.
     */
    private boolean dragging;
    /**
     * Kept so a new header animation can cancel the running one.
     */
    private ValueAnimator animator;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = DensityUtil.dip2px(70.0F);
        headerContainer = new FrameLayout(context);
        defaultHeader = new SpinKitView(context);
        // The default spinner stays stopped until a pull begins.
        defaultHeader.stop();
        headerContainer.addView(defaultHeader, new LayoutParams(DensityUtil.dip2px(40.0F),
                DensityUtil.dip2px(20.0F), Gravity.CENTER));
        headerView = defaultHeader;
        // Added through super so the override below does not run; a height of 0 means the header
        // starts closed.
        super.addView(headerContainer, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every added content child would otherwise be drawn over the header.
        super.addView(child, index, params);
        // the header stays drawn over the content
        headerContainer.bringToFront();
    }

    /**
     * The content is the first child that is not the header container; returns null when the frame
     * holds only the header.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer) {
                return child;
            }
        }
        return null;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setIsOverLay(boolean isOverlay) {
        this.isOverlay = isOverlay;
    }

    public void setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
    }

    public void setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
        // Only the first color reaches the default spinner; an empty or null array leaves its
        // color unchanged.
        if (progressColors != null && progressColors.length > 0) {
            defaultHeader.setColor(progressColors[0]);
        }
    }

    public void setHeaderView(View headerView) {
        // Once a custom header replaces the default one, beginPull and closeHeader no longer start
        // or stop the spinner.
        headerContainer.removeAllViews();
        this.headerView = headerView;
        headerContainer.addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes effect on the next pull or refresh; it does not resize a header that is already open.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setHeaderBackgroundColor(int color) {
        headerContainer.setBackgroundColor(color);
    }

    /**
     * Whether the content can still scroll up; while it can, a pull scrolls it instead of opening
     * the header.
     */
    public boolean canChildScrollUp() {
        View content = getContentView();
        return content != null && ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, touches reach the content normally.
        if (!isEnabled() || isRefreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over the gesture only for a downward move past the slop while the content
                // is already at its top; upward moves always stay with the content.
                if (ev.getY() - downY > touchSlop && !canChildScrollUp()) {
                    dragging = true;
                    beginPull();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || isRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures this frame handles itself, where no child took the down event
                // and the intercept never claimed the drag.
                if (!dragging && ev.getY() - downY > touchSlop && !canChildScrollUp()) {
                    dragging = true;
                    beginPull();
                }
                if (dragging) {
                    // downY is not reset when the drag starts, so the slop counts toward the pull.
                    // With headerHeight 210, a 300 px pull opens 150 px and a 1000 px pull is
                    // capped at 420, twice the header height.
                    float offset = Math.max(0f, (ev.getY() - downY) * DRAG_RATE);
                    setHeaderOffset((int) Math.min(offset, headerHeight * 2f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The threshold is checked against the header's current height rather than the
                    // finger's travel.
                    if (headerContainer.getLayoutParams().height >= headerHeight) {
                        // Refreshing is entered before the listener runs, so a listener that calls
                        // finishRefresh at once closes the header cleanly.
                        showRefreshing();
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        // A short pull just closes the header, and the listener is not told of a
                        // finish.
                        closeHeader(false);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void beginPull() {
        // Both the drag start and showRefreshing call this to start the header's motion; the
        // default spinner is handled only while it is the header.
        if (headerView instanceof QDLoadingHeadView) {
            ((QDLoadingHeadView) headerView).onBegin();
        } else if (headerView == defaultHeader) {
            defaultHeader.start();
        }
    }

    private void setHeaderOffset(int offset) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Changing the layout height is what opens or closes the header visually.
        params.height = offset;
        headerContainer.setLayoutParams(params);
        View content = getContentView();
        if (content != null) {
            // In overlay mode the content stays still and the header covers it.
            content.setTranslationY(isOverlay ? 0 : offset);
        }
    }

    private void animateHeaderTo(int target) {
        if (animator != null) {
            // Cancelling first keeps two animators from writing the height in turn, for example
            // when a refresh finishes while the header is still opening.
            animator.cancel();
        }
        // Starts from the height at the moment of the call, so an interrupted animation carries on
        // from where it was.
        animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void closeHeader(boolean notifyFinish) {
        if (headerView instanceof QDLoadingHeadView) {
            ((QDLoadingHeadView) headerView).onComplete();
        } else if (headerView == defaultHeader) {
            defaultHeader.stop();
        }
        animateHeaderTo(0);
        // Only finishRefresh passes true; a pull that falls short never reports a finish.
        if (notifyFinish && refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    /**
     * Opens the header at its full height and holds it there as refreshing, without asking the
     * listener for a refresh: the caller has already started one.
     */
    public void showRefreshing() {
        isRefreshing = true;
        beginPull();
        animateHeaderTo(headerHeight);
    }

    /**
     * Ends a refresh: the header closes and the listener hears onfinish.
     */
    public void finishRefresh() {
        // The close and the onfinish call happen only when a refresh was running or the header is
        // still partly open; calling this with everything closed does nothing.
        boolean wasOpen = isRefreshing || headerContainer.getLayoutParams().height > 0;
        isRefreshing = false;
        if (wasOpen) {
            closeHeader(true);
        }
    }
}
