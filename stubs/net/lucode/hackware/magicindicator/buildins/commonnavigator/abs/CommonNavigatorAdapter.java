package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): supplies the tab count, a
 * title view per tab and the indicator.
 */
public abstract class CommonNavigatorAdapter {
    /**
     * Unlike the library's adapter, there is no notifyDataSetChanged; new data shows once
     * setAdapter rebuilds the row.
     */
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
