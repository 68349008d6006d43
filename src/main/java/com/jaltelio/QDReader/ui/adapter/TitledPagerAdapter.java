/*
 * Pages through a fixed list of ready-made views, each paired with its title. A page's view is
 * added to the container when the pager asks for that page and removed again when the page is
 * destroyed. The view itself serves as the page key, and isViewFromObject compares it by identity.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TitledPagerAdapter extends PagerAdapter {
    /**
     * Pairs a page title with the view that is shown for it.
     */
    public static class TitledPage {
        public String title;
        public View view;

        public TitledPage(String title, View view) {
            this.title = title;
            this.view = view;
        }
    }

    Context context;
    List<TitledPage> pages;

    public TitledPagerAdapter(Context context, List<TitledPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A null page or a position past the end adds nothing and returns null as the key.
        if (pages != null && (position < pages.size()) && (pages.get(position) != null)) {
            container.addView(pages.get(position).view);
            view = pages.get(position).view;
        }
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for a missing page, so no title is given for it.
        return pages != null && (position < pages.size()) && (pages.get(position) != null) ? pages.get(position).title : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view for the position and ignores the object argument; the guard
        // matches the one in instantiateItem.
        if (pages != null && (position < pages.size()) && (pages.get(position) != null)) {
            container.removeView(pages.get(position).view);
        }
    }
}
