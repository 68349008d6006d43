/*
 * A dialog builder that wraps its inflater when AutoTracker is enabled and, after each show, hooks
 * the shown dialog into AutoTracker to get a tracking delegate. withIds, withParams and
 * ignoreAutoPoint forward to that delegate, and reportPageKey sends a page impression keyed by
 * page name and class name. All of these do nothing until a show has run with tracking enabled.
 */
package com.jaltelio.QDReader.autotracker.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.AutoTrackerBinder;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.autotracker.TrackingWindowCallback;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;

import java.util.ArrayList;
import java.util.Map;

public class AutoTrackerWidget extends BaseDialogBuilder implements AutoTrackerBinder {
    protected AutoTrackerBinder delegate;
    protected String pageName;

    public AutoTrackerWidget(Context context, String str) {
        this(context);
        this.pageName = str;
    }

    public AutoTrackerWidget(Context context) {
        super(context);
        // The inflater is wrapped only if tracking is enabled at construction time.
        if (AutoTracker.isEnabled()) {
            this.inflater = AutoTrackerLayoutInflater.wrap(this.inflater);
        }
    }

    @Override
    protected View createContentView() {
        return null;
    }

    public void initDelegate() {
        // Each call replaces delegate with a new hook on the dialog currently held by
        // dialogHelper, so every show hooks the dialog again.
        this.delegate = AutoTracker.hookDialog(this.dialogHelper.getDialog(), this.pageName);
    }

    @Override
    public AutoTrackerBinder withList(String str, ArrayList<Object> arrayList) {
        return null;
    }

    @Override
    public AutoTrackerBinder withIds(int[] iArr, Object obj) {
        if (this.delegate != null) {
            this.delegate.withIds(iArr, obj);
        }
        // Returns the delegate, which is null when none exists, rather than this builder.
        return this.delegate;
    }

    @Override
    public AutoTrackerBinder withIdParams(int[] iArr, Map<String, Object> map) {
        return null;
    }

    @Override
    public AutoTrackerBinder withParams(Object obj, Map<String, Object> map) {
        if (this.delegate != null) {
            this.delegate.withParams(obj, map);
        }
        return this.delegate;
    }

    @Override
    public void ignoreAutoPoint(View view) {
        if (this.delegate != null) {
            this.delegate.ignoreAutoPoint(view);
        }
    }

    @Override
    public void show() {
        super.show();
        if (AutoTracker.isEnabled()) {
            initDelegate();
        }
    }

    @Override
    public void showFullWidth() {
        super.showFullWidth();
        if (AutoTracker.isEnabled()) {
            initDelegate();
        }
    }

    /**
     * Falls back to the Activity's simple name when pageName is empty; pageName "Shelf" on a class
     * ShareDialog gives "Shelf_ShareDialog". With no page name and a context that is not an
     * Activity, the first part formats as "null" for a null pageName or as empty for "".
     */
    protected String getPageKey() {
        Object obj = this.pageName;
        if (TextUtils.isEmpty(this.pageName) && (this.context instanceof Activity)) {
            obj = ((Activity) this.context).getClass().getSimpleName();
        }
        return String.format("%s_%s", new Object[]{obj, getSimpleClassName()});
    }

    /**
     * Uses the runtime class, so subclasses report their own name.
     */
    protected String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    protected void reportPageKey() {
        // The delegate must be a TrackingWindowCallback for this cast; a binder of another type
        // would throw ClassCastException here.
        if (this.delegate != null) {
            ((TrackingWindowCallback) this.delegate).trackPageImpression(getPageKey());
        }
    }
}
