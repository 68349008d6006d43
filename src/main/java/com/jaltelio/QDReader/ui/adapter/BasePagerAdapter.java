/*
 * Pager adapter that keeps fragments in one list and their integer page ids in a parallel list, so
 * each position maps to one fragment and one id. Subclasses turn a page id into a title, and
 * titles and item ids are both looked up through the id list.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaltelio.QDReader.ui.fragment.BasePagerFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter extends FragmentPagerAdapter {
    protected List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>();
    protected List<Integer> pageIds = new ArrayList<Integer>();

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        return getFragmentAt(index);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        int pageId = getPageId(position);
        return titleOf(pageId);
    }

    public abstract String titleOf(int pageId);

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getPageId(int position) {
        // An out-of-range position gives -1 instead of throwing, and getPageTitle and getItemId
        // pass that -1 on.
        return (position < 0 || position >= pageIds.size()) ? -1 : pageIds.get(position);
    }

    public int addFragment(BasePagerFragment fragment, int pageId) {
        // A duplicate page id is refused with -1 and nothing is added, which keeps both lists the
        // same length and the ids unique. Otherwise the new position is returned, e.g. 0 for the
        // first fragment.
        if (pageIds.contains(pageId)) {
            return -1;
        }

        fragments.add(fragment);
        pageIds.add(pageId);
        return fragments.size() - 1;
    }

    public BasePagerFragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to name and find its fragments, so it is the page id
        // rather than the position.
        return getPageId(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // A fragment no longer in the list reports POSITION_NONE, so the pager removes its page.
        return index < 0 ? POSITION_NONE : index;
    }
}
