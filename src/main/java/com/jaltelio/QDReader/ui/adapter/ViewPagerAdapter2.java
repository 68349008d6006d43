/*
 * Pages through a fixed list of prebuilt views, where each page's key object is its own view, so
 * isViewFromObject is an identity check. Titles come from a separate list matched by position.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter2  extends android.support.v4.view.PagerAdapter {
    private ArrayList<View> views;
    /**
     * Empty by default, so getPageTitle needs setTitles to supply an entry for every page.
     */
    private List<String> titles= new ArrayList<>();

    public ViewPagerAdapter2(ArrayList<View> views) {
        this.views = views;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null entry becomes an empty title.
        return titles.get(position) == null ? "" : titles.get(position);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views == null) return null;
        // Inserts the view at index 0 of the container. The returned view is the key that
        // destroyItem later receives.
        container.addView(views.get(position), 0);
        return views.get(position);
    }
    /**
     * Removes the page's view; expects the container to be a ViewPager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }
}
