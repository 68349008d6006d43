package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): the mark drawn under the tab
 * titles, which follows the pager.
 */
public interface IPagerIndicator {
    /**
     * The title views, in tab order, whose bounds the indicator follows.
     */
    void setTitleViews(List<View> titleViews);

    /**
     * The library's indicator takes title positions as PositionData and also gets selection and
     * scroll-state events.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
