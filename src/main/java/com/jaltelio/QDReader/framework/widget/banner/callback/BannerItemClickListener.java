/*
 * Contract for reacting to a tap on a banner page, giving the tapped page view, its item and the
 * item's data position.
 */
package com.jaltelio.QDReader.framework.widget.banner.callback;

import android.view.View;

/**
 * Hears a click on a banner page, with the item and its data position.
 */
public interface BannerItemClickListener<V extends View, T> {
    void onItemClick(V view, T item, int position);
}
