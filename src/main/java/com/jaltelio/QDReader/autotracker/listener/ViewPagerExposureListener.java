/*
 * Reports pager items as their pages get selected. On each selection the page callback hears the
 * new position first. The item at that position is then added once to an accumulating list, and
 * the whole list is passed to the ExposureListener.
 */
package com.jaltelio.QDReader.autotracker.listener;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;

import java.util.ArrayList;

public class ViewPagerExposureListener implements ViewPager.OnPageChangeListener{
    private ExposureListener callback;
    private PageChangeCallback pageListener;
    private ArrayList<Object> exposedItems = new ArrayList();
    private ViewPager viewPager;

    public ViewPagerExposureListener(ViewPager viewPager, ExposureListener listener, PageChangeCallback pageListener){
        this.viewPager = viewPager;
        this.callback = listener;
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if(pageListener != null) {
            pageListener.onPageChanged(position);
        }
        reportPageExposure(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void reportPageExposure(int position){
        if (!AutoTracker.isEnabled()){
            return;
        }

        try{
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                ItemProvider itemProvider = (ItemProvider) adapter;
                // The last two pages are never reported: with 5 pages only positions 0 to 2 pass.
                // An adapter that is not an ItemProvider throws a ClassCastException, which is
                // logged.
                if (position >= 0 && position < adapter.getCount() - 2) {
                    Object item = itemProvider.get(position);
                    // Duplicates are judged by equals. The callback gets this same list object, so
                    // it holds every item seen so far, and any change the callback makes to it
                    // stays.
                    if (!exposedItems.contains(item)){
                        exposedItems.add(item);
                    }

                    if (callback != null){
                        callback.onItemsExposed(exposedItems);
                    }
                }
            }
        }catch (Exception exception){
            Logger.exception(exception);
        }

    }

    public interface PageChangeCallback{void onPageChanged(int position);}
}
