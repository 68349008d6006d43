/*
 * Indeterminate ProgressBar that installs a ThreeBounceDrawable at construction and keeps its own
 * reference to it, so start, stop and setColor can drive that drawable directly. A drawable set
 * while the view is visible starts animating at once.
 */
package com.jaltelio.QDReader.framework.widget.threebounce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress view drawn by a ThreeBounceDrawable.
 */
public class SpinKitView extends ProgressBar {
    /**
     * Last drawable passed to setIndeterminateDrawable(ThreeBounceDrawable); the ProgressBar
     * setter that takes a plain Drawable does not update it, so these methods would still act on
     * the old one.
     */
    private ThreeBounceDrawable drawable;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new ThreeBounceDrawable());
    }

    public void setIndeterminateDrawable(ThreeBounceDrawable d) {
        super.setIndeterminateDrawable(d);
        drawable = d;
        // The View constructor has already applied any visibility from XML, so a view declared
        // invisible or gone does not start here.
        if (getVisibility() == VISIBLE) {
            d.start();
        }
    }

    public void start() {
        if (drawable != null) {
            drawable.start();
        }
    }

    public void stop() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    // Other names the callers use for start and stop.
    public void startSpin() {
        start();
    }

    public void stopAnimation() {
        stop();
    }

    public void setColor(int color) {
        if (drawable != null) {
            drawable.setColor(color);
        }
    }
}
