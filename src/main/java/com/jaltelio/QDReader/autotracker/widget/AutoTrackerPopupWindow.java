/*
 * A QDPopupWindow that inflates through AutoTrackerLayoutInflater when AutoTracker is enabled and
 * can attach a tracking delegate obtained from AutoTracker.hookPopupWindow. Every constructor
 * records the context and picks the inflater. initTracker passes pageName when it creates the
 * delegate, so the page name must be set before it is called. withIds and ignoreAutoPoint forward
 * to the delegate when one exists, while the other binder methods do nothing and return null.
 */
package com.jaltelio.QDReader.autotracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;

import java.util.ArrayList;
import java.util.Map;

public class AutoTrackerPopupWindow extends QDPopupWindow implements AutoTrackerBinder {
    protected AutoTrackerBinder delegate;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected String pageName;

    public AutoTrackerPopupWindow(Context context) {
        super(context);
        this.context = context;
        initInflater();
    }

    public AutoTrackerPopupWindow(View view) {
        super(view);
        this.context = view.getContext();
        initInflater();
    }

    /**
     * Runs the single-view constructor first, so pageName is assigned after the inflater is
     * chosen; it is not read until initTracker.
     */
    public AutoTrackerPopupWindow(View view, String pageName) {
        this(view);
        this.pageName = pageName;
    }

    public AutoTrackerPopupWindow(View view, int width, int height) {
        super(view, width, height);
        this.context = view.getContext();
        initInflater();
    }

    public AutoTrackerPopupWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initInflater();
    }

    public AutoTrackerPopupWindow(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initInflater();
    }

    /**
     * The inflater is chosen once at construction; enabling tracking later does not replace it.
     */
    private void initInflater() {
        if (AutoTracker.isEnabled()) {
            this.layoutInflater = AutoTrackerLayoutInflater.from(this.context);
        } else {
            this.layoutInflater = LayoutInflater.from(this.context);
        }
    }

    /**
     * Does nothing while tracking is disabled, which leaves delegate null and turns the forwarding
     * methods into no-ops.
     */
    public void initTracker() {
        if (AutoTracker.isEnabled()) {
            this.delegate = AutoTracker.hookPopupWindow(this, this.pageName);
        }
    }

    @Override
    public AutoTrackerBinder withList(String listKey, ArrayList<Object> listData) {
        return null;
    }

    @Override
    public AutoTrackerBinder withParams(Object pageName, Map<String, Object> params) {
        return null;
    }

    /**
     * Returns this rather than the delegate, so chained calls stay on the popup.
     */
    @Override
    public AutoTrackerBinder withIds(int[] viewIdArray, Object params) {
        if (this.delegate != null) {
            this.delegate.withIds(viewIdArray, params);
        }
        return this;
    }

    @Override
    public AutoTrackerBinder withIdParams(int[] viewIdArray, Map<String, Object> params) {
        return null;
    }

    @Override
    public void ignoreAutoPoint(View view) {
        if (this.delegate != null) {
            this.delegate.ignoreAutoPoint(view);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
