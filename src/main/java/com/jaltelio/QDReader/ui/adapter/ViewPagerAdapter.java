/*
 * Serves a list of prebuilt page views to a ViewPager. A page's view is added when the page is
 * instantiated and removed when it is destroyed. Each view is its own key object, so
 * isViewFromObject is an identity check.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to PagerAdapter's default, which reports POSITION_UNCHANGED, so
        // notifyDataSetChanged does not replace pages that already exist.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View view, int position) {
        ((ViewPager) view).addView(pages.get(position));
        // Returning the view itself as the key is what lets isViewFromObject match it by identity.
        return pages.get(position);
    }
}
