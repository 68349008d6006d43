/*
 * Contract for building a new banner page view from the context and parent, with a view type
 * passed through so one creator can return different page layouts.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates the view of a banner page.
 */
public interface BannerViewCreator {
    View createView(Context context, ViewGroup parent, int viewType);
}
