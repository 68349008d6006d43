/*
 * Factory that creates the view for a banner page of a given view type, with the container passed
 * alongside the context.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory<T extends View> {
    T create(Context context, ViewGroup container, int viewType);
}
