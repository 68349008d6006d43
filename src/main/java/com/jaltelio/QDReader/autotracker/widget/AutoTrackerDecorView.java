/*
 * A FrameLayout holding a single content view that lets a TrackingWindowCallback observe every
 * touch event before normal dispatch. The callback is set through setCallbackWrapper and may stay
 * null, in which case touches pass straight to the children.
 */
package com.jaltelio.QDReader.autotracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.TrackingWindowCallback;

public class AutoTrackerDecorView extends FrameLayout {
    private TrackingWindowCallback callbackWrapper;

    public AutoTrackerDecorView(Context context) {
        super(context);
    }

    public AutoTrackerDecorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AutoTrackerDecorView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void addView(View view) {
        // Keeps at most one child: existing children are cleared, and the incoming view's current
        // parent is emptied so the view can be re-parented. Any exception is printed and the add
        // is skipped.
        try {
            removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            super.addView(view);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.callbackWrapper == null) {
            return super.dispatchTouchEvent(motionEvent);
        }
        // The callback's return value is ignored, and the event is still dispatched to the
        // children.
        this.callbackWrapper.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    public void setCallbackWrapper(TrackingWindowCallback trackingWindowCallback) {
        this.callbackWrapper = trackingWindowCallback;
    }
}
