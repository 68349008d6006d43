/*
 * Provides two pages of SpecialColumnSquareFragment, one with sortType 0 and one with sortType 1,
 * titled home and latest. When the fragment manager already holds at least two fragments, its
 * first two are reused in that order instead of new ones being made. Both fragments get fresh
 * arguments either way.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.SpecialColumnSquareFragment;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnPagerAdapter extends FragmentPagerAdapter {

    List<SpecialColumnSquareFragment> fragments = new ArrayList<>();

    Context context;

    SpecialColumnSquareFragment homeFragment, latestFragment;

    public SpecialColumnPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        // The casts require the manager's first two fragments to be SpecialColumnSquareFragment
        // instances, with the home page first.
        List<Fragment> fList = fm.getFragments();
        if (fList != null && fList.size() > 1) {
            homeFragment = (SpecialColumnSquareFragment) fList.get(0);
            latestFragment = (SpecialColumnSquareFragment) fList.get(1);
        } else {
            homeFragment = new SpecialColumnSquareFragment();
            latestFragment = new SpecialColumnSquareFragment();
        }

        // sortType 0 goes to the home page and 1 to the latest page; each fragment gets its own
        // Bundle.
        Bundle bd = new Bundle();
        bd.putInt("sortType", 0);
        homeFragment.setArguments(bd);

        bd = new Bundle();
        bd.putInt("sortType", 1);
        latestFragment.setArguments(bd);

        fragments.add(homeFragment);
        fragments.add(latestFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end returns null.
        return fragments != null && (position < fragments.size()) ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 and 1; any other position gets an empty string.
        return position == 0 ? context.getString(R.string.main_shouye) : (position == 1 ? context.getString(R.string.zuixin) : "");
    }


}
