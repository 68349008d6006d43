/*
 * Callbacks that report a banner's page selection, scroll progress, scroll state and data changes
 * to one observer held by the banner.
 */
package com.jaltelio.QDReader.framework.widget.banner.core;

public interface BannerPageListener {
    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onDataUpdated(int firstVisibleItem, int visibleItemCount, Object currentItem);

    void onScrollStateChanged(int state);
}
