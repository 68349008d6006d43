/*
 * Activity base class with a swipe-to-go-back gesture. All instances share a static stack of weak
 * references, in creation order, and each new activity gives its helper the entry below it.
 * Subclasses choose the behaviour by overriding the three boolean hooks, which onCreate reads
 * before calling init. finish and onDestroy remove the activity's entry, and finish also releases
 * the helper.
 */
package com.jaltelio.QDReader.framework.widget.swipeback;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.swipeback.core.SwipeBackHelper;
import com.jaltelio.QDReader.framework.widget.swipeback.core.SwipeBackLayout;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class SwipeBackActivity extends AppCompatActivity {

    /**
     * Weak references let destroyed activities be collected even if an entry lingers. The stack is
     * static and is not synchronized.
     */
    protected static Stack<WeakReference<Activity>> activityStack = new Stack<>();

    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This peek must come before the push below; otherwise the helper would receive this
        // activity as its own predecessor.
        WeakReference<Activity> previousActivityWeakRef = !activityStack.isEmpty() ? activityStack.peek() : null;

        swipeBackHelper = new SwipeBackHelper(previousActivityWeakRef, this);
        setSwipeBackEnabled(isSwipeBackInitiallyEnabled());
        swipeBackHelper.setFromEdge(isSwipeBackFromEdge());
        swipeBackHelper.setEnabled(isSwipeBackEnabled());

        activityStack.add(new WeakReference<Activity>(this));

        // Overriding isSwipeBackEnabled to return false turns the gesture off even though
        // isSwipeBackInitiallyEnabled was applied above.
        if (!isSwipeBackEnabled()) {
            setSwipeBackEnabled(false);
        }
        // The gesture is always off at API level 10 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            setSwipeBackEnabled(false);
        }

        // init runs last so it sees the final enabled and edge settings.
        swipeBackHelper.init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isSwipeBackFromEdge() {
        return false;
    }

    protected boolean isSwipeBackInitiallyEnabled() {
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        swipeBackHelper.onStart();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id)
    {
        T view = super.findViewById(id);
        // If the activity's own view tree has no match, the lookup falls back to the helper. A
        // call made before onCreate skips the fallback because the helper is still null.
        if (view == null && swipeBackHelper != null)
            return (T) swipeBackHelper.findViewById(id);
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackHelper.setSwipeBackEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop this activity's entry, since it can be destroyed without finish(), for example
        // when it is recreated on a configuration change.
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            if (this == iterator.next().get()) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void finish() {
        // While a swipe is in progress, finish does nothing, so the entry and the helper stay in
        // place.
        if (swipeBackHelper.isSliding()) return;

        if (!activityStack.isEmpty()) {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> entry = iterator.next();
                if (this == entry.get()) {
                    activityStack.remove(entry);
                    break;
                }
            }
        }
        // The entry is removed before the helper is released and the activity finishes.
        swipeBackHelper.release();
        super.finish();
    }

}
