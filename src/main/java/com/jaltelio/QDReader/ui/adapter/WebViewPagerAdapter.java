/*
 * Pages a fixed list of web-view pages in a ViewPager, using each page view itself as the page's
 * key object. instantiateItem adds the view at a position to the container and returns that same
 * view, so isViewFromObject can compare by identity. destroyItem removes the view for the position
 * again. The list is held by reference, so its size decides the page count.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.ui.view.webview.WebViewFragmentView;

import java.util.ArrayList;

public class WebViewPagerAdapter extends PagerAdapter {
    ArrayList<WebViewFragmentView> pages;

    public WebViewPagerAdapter(ArrayList<WebViewFragmentView> pages){
        this.pages = pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity holds because instantiateItem returns the page view itself as the key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position, so the list must not change while pages are on screen.
        container.removeView(pages.get(position));
    }
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegates to PagerAdapter, whose default reports every page as unchanged, so pages are
        // not rebuilt on notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        // The same view is added and returned, so the key object and the page view are one object.
        return pages.get(position);
    }
}
