/*
 * Contract for filling an already created banner page with the item for one data position; the
 * item arrives untyped, so the binder casts it.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.view.View;

/**
 * Shows the item of the given data position in a page view.
 */
public interface BannerViewBinder {
    void bindView(View view, Object item, int position);
}
