/*
 * Callback that refreshes an existing banner page view with an item for a given view type.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.view.View;

public interface BannerUpdater<V extends View, T> {
    void update(V view, T item, int viewType);
}
