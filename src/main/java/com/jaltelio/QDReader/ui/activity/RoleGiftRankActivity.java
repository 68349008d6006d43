/*
 * Shows a role's gift ranking in two tabs titled by the week_top and all_top strings. Each tab is
 * a RoleGiftRankPagerFragment bound to the book id, the role id and a rank type of 1 or 2. launch
 * passes these values as intent extras, and onCreate reads them and wires the adapter to the pager
 * and its title indicator. After recreation the adapter reuses the fragments the fragment manager
 * already holds, giving each its page and fresh rank parameters.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaltelio.QDReader.framework.widget.pagerindicator.PagerTitleProvider;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.RoleGiftRankPagerFragment;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoleGiftRankActivity extends BaseActivity {
    private QDViewPager viewPager;
    private QDViewPagerIndicator tabIndicator;
    private RoleGiftRankPagerAdapter pagerAdapter;
    private int initialTab;
    private long bookId;
    private long roleId;

    /**
     * tab is 1-based: 1 opens the first tab and 2 the second, while 0 or less also opens the
     * first.
     */
    public static void launch(Context context, long bookId, long roleId, int tab) {
        Intent intent = new Intent(context, RoleGiftRankActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("ROLE_ID", roleId);
        intent.putExtra("TAB_INDEX", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarEnabled(true);
        setContentView(R.layout.activity_gift_rank);
        setWhiteToolbarBackground();

        setTitle(getString(R.string.songlibang));

        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getLongExtra("BOOK_ID", 0);
            roleId = intent.getLongExtra("ROLE_ID", 0);
            initialTab = intent.getIntExtra("TAB_INDEX", 0);
        }

        tabIndicator = (QDViewPagerIndicator) findViewById(R.id.tabLayout);
        viewPager = (QDViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new RoleGiftRankPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild either list.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.bindViewPager(viewPager);
        tabIndicator.setAdapter(new PagerTitleProvider() {
            @Override
            public Object getTitle(int index) {
                return pagerAdapter.getPageTitle(index);
            }
        });
        // Converts the 1-based tab to a page index: TAB_INDEX 2 gives page 1, while 0 or a missing
        // extra gives page 0.
        viewPager.setCurrentItem(initialTab > 0 ? initialTab - 1 : 0);
        withParams(this, new HashMap<>());
    }

    class RoleGiftRankPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private Context context;

        public RoleGiftRankPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            List<Fragment> fragmentList = fm.getFragments();

            // With two or more fragments already in the manager, the first two are taken as the
            // restored rank pages. FragmentPagerAdapter tags end in the item id, so a first tag
            // ending in ":1" means list entry 1 holds page 0. Example: tags ending ":1" then ":0"
            // give first = 1, so entry 1 gets rank type 1 and goes to position 0.
            if (fragmentList != null && fragmentList.size() > 1) {
                String firstTag = fragmentList.get(0).getTag();
                int first = firstTag != null && firstTag.endsWith(":1") ? 1 : 0;
                RoleGiftRankPagerFragment giftRankPagerFragment = (RoleGiftRankPagerFragment) fragmentList.get(first);
                giftRankPagerFragment.setRankParams(bookId, roleId, 1);

                giftRankPagerFragment = (RoleGiftRankPagerFragment) fragmentList.get(1 - first);
                giftRankPagerFragment.setRankParams(bookId, roleId, 2);

                fragments.add(fragmentList.get(first));
                fragments.add(fragmentList.get(1 - first));
            } else {
                RoleGiftRankPagerFragment giftRankPagerFragment = new RoleGiftRankPagerFragment();
                giftRankPagerFragment.setRankParams(bookId, roleId, 1);
                fragments.add(giftRankPagerFragment);
                giftRankPagerFragment = new RoleGiftRankPagerFragment();
                giftRankPagerFragment.setRankParams(bookId, roleId, 2);
                fragments.add(giftRankPagerFragment);
            }
        }

        // fragment shown for the given page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // tab title for the given page
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gives the week_top string and 1 the all_top string; any other position
            // gives an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = context.getString(R.string.week_top);
                    break;
                case 1:
                    title = context.getString(R.string.all_top);
                    break;
                default:
                    break;
            }
            return title;
        }

        // number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
