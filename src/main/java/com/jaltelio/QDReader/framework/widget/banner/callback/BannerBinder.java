/*
 * Callback that fills a banner page view with one data item and its position.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.view.View;

public interface BannerBinder<V extends View, T> {
    void bind(V view, T item, int position);
}
