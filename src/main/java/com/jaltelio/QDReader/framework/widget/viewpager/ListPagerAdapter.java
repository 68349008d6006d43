/*
 * Serves the ViewPager pre-built views from a list, one page per element, and uses each view
 * itself as its page key. Titles come from a separate, optional list set later, and setting it
 * refreshes the pager through notifyDataSetChanged.
 */
package com.jaltelio.QDReader.framework.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views.
 */
public class ListPagerAdapter<T extends View> extends PagerAdapter {
    /**
     * Kept by reference, so the adapter sees later changes to the caller's list, but the pager
     * only picks them up after notifyDataSetChanged.
     */
    private List<T> views;
    private List<String> titles;

    public ListPagerAdapter(List<T> views) {
        this.views = views;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    // Other names the callers use for setTitles.
    public void setPageTitles(List<String> titles) {
        setTitles(titles);
    }

    public void setItems(List<String> titles) {
        setTitles(titles);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page beyond the end of the title list, or any page while titles is null, gets a null
        // title.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager instead of a NullPointerException.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = views.get(position);
        // A view that already has a parent is returned without being added, since addView throws
        // IllegalStateException for a view that is still attached elsewhere.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list and instantiateItem adds it again when the
        // page comes back.
        container.removeView((View) object);
    }
}
