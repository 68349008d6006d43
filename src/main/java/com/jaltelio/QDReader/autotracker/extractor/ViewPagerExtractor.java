/*
 * Returns the data item for the page a ViewPager is showing when one of its children is touched,
 * provided its adapter implements ItemProvider.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.framework.widget.banner.pager.BannerPager;

public class ViewPagerExtractor extends ViewDataExtractor {
    @Override
    public Object extractData(View targetView) {
        Object data = null;
        try {
            ViewPager  viewPager = (ViewPager) targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(viewPager);
            if (touchView == null || touchView == viewPager) {
                return data;
            }

            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                return data;
            }

            // The page comes from getCurrentItem, not from the touched child, which only confirms
            // that the hit was not the pager itself.
            int index = viewPager.getCurrentItem();
            // For a BannerPager, current item 3 reads item 2, and item 0 stays 0 after the clamp.
            if (viewPager instanceof BannerPager) {
                //BannerPager的位置需要减去1
                index -= 1;
                if (index < 0) {
                    index = 0;
                }
            }

            // Other adapter types give null.
            if (adapter instanceof ItemProvider) {
                data = ((ItemProvider)adapter).get(index);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return data;
    }
}
