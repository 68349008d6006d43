/*
 * Wires a SwipeBackLayout into an activity's lifecycle. init must run before onPostCreate: it
 * saves the decor view's background and makes the window transparent. onPostCreate then moves the
 * content into the layout and gives its first child the saved background. onStart enables the
 * gesture only when swipe back is on and the previous-activity reference still holds an activity.
 */
package com.jaltelio.QDReader.framework.widget.swipeback.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Gives an activity its {@link SwipeBackLayout}: the window turns translucent so the activity
 * below shows through while the content is dragged away.
 */
public class SwipeBackHelper {
    /**
     * A weak reference, so it does not keep the previous activity alive; release drops it.
     */
    private WeakReference<Activity> previousActivity;
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;
    private boolean swipeBackEnabled = true;

    public SwipeBackHelper(WeakReference<Activity> previousActivity, Activity activity) {
        this.previousActivity = previousActivity;
        this.activity = activity;
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    private Drawable windowBackground;

    /**
     * Takes the window background over for the content, so the window itself can show the
     * activity below while the content is dragged.
     */
    public void init() {
        windowBackground = activity.getWindow().getDecorView().getBackground();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
        if (swipeBackLayout.getChildCount() > 0 && windowBackground != null) {
            // The first child is the moved content, so the saved background now paints behind the
            // content and moves with it.
            swipeBackLayout.getChildAt(0).setBackgroundDrawable(windowBackground);
        }
    }

    public void onStart() {
        // With no previous activity there is nothing to reveal, so the drag stays off.
        swipeBackLayout.setEnableGesture(swipeBackEnabled && previousActivity != null && previousActivity.get() != null);
    }

    public View findViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
        // Takes effect immediately, without the previous-activity check; the next onStart applies
        // that check again.
        swipeBackLayout.setEnableGesture(enabled);
    }

    public void setEnabled(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    public void setFromEdge(boolean fromEdge) {
        swipeBackLayout.setFromEdge(fromEdge);
    }

    public boolean isSliding() {
        return swipeBackLayout.isSliding();
    }

    public void release() {
        swipeBackLayout.release();
        previousActivity = null;
    }
}
