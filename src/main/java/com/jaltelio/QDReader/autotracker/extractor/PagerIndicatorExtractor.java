/*
 * Finds which tab of a BasePagerIndicator was touched and returns its title wrapped in a
 * SingleTrackerItem. It walks from the indicator to its CommonNavigator, then to the title
 * container that holds the tab views, and asks the indicator's PagerTitleProvider for the title at
 * the touched child's index.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.pagerindicator.BasePagerIndicator;
import com.jaltelio.QDReader.framework.widget.pagerindicator.PagerTitleProvider;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class PagerIndicatorExtractor extends ViewDataExtractor {

    @Override
    public Object extractData(View targetView) {

        SingleTrackerItem data = null;

        try {
            BasePagerIndicator pagerIndicator = (BasePagerIndicator) targetView;

            // The cast expects the navigator to be a CommonNavigator; any other type throws, and
            // the catch below logs it and returns null.
            CommonNavigator commonNavigator = (CommonNavigator) pagerIndicator.getNavigator();
            if (commonNavigator == null) {
                return data;
            }

            ViewGroup tabLayout = commonNavigator.getTitleContainer();
            if (tabLayout == null) {
                return data;
            }

            View touchView = TouchTargetHelper.findFirstTouchView(tabLayout);
            int index = tabLayout.indexOfChild(touchView);

            PagerTitleProvider adapter = pagerIndicator.getAdapter();
            if (adapter == null) {
                return data;
            }

            String rawData = (String) adapter.getTitle(index);
            // A null or empty title gives null rather than an item with an empty id.
            if (!TextUtils.isEmpty(rawData)) {
                data = new SingleTrackerItem(rawData);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return data;
    }

}
