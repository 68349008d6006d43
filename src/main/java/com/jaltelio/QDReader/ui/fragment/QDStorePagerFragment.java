/*
 * Builds a four-tab store screen: a view pager holds a male book page (site 0), a female book page
 * (site 1), a comic page and an audio page, with a tab indicator, a shaded header and a search
 * button. onCreate makes the four page fragments, and initViews builds the adapter, which may swap
 * them for instances the child fragment manager restored. initViews then wires the pager,
 * indicator, header margins and search. The public methods act on the page at the pager's current
 * position, so positions 0 to 3 must keep matching the adapter's list order. View fields stay null
 * until initViews runs.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.firebase.FirebaseUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class QDStorePagerFragment extends BasePagerFragment {

    private QDViewPagerIndicator tabIndicator;
    private QDViewPager viewPager;
    private RelativeLayout indicatorLayout;
    private ImageView searchButton;
    private StorePagerAdapter pagerAdapter;
    /**
     * Page fragments shared with StorePagerAdapter, whose constructor may overwrite them;
     * refreshCurrentPage, resumeCurrentPage and onActivityResult reach the pages through these
     * fields.
     */
    private QDBookStorePagerFragment maleBookFragment;
    private QDBookStorePagerFragment femaleBookFragment;
    private DalsaTorStorePagerFragment comicFragment;
    private QDAudioStorePagerFragment audioFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two book pages share one class and differ only by site id, 0 for the male page and 1
        // for the female page.
        maleBookFragment = new QDBookStorePagerFragment();
        maleBookFragment.setSiteId(0);
        femaleBookFragment = new QDBookStorePagerFragment();
        femaleBookFragment.setSiteId(1);
        comicFragment = new DalsaTorStorePagerFragment();
        audioFragment = new QDAudioStorePagerFragment();
    }


    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        super.onActivityResult(requestCode , resultCode , data);
        // Only the audio page gets activity results forwarded from here.
        if (audioFragment != null)
            audioFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store;
    }

    /**
     * Does nothing before initViews has created the pager.
     */
    public void selectPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    public void refreshCurrentPage() {
        if (viewPager != null) {
            // Sets the current item back to itself, then marks only the page at that position
            // visible. For example, pos 2 hints the comic fragment and leaves the other three
            // untouched.
            int pos = viewPager.getCurrentItem();
            viewPager.setCurrentItem(pos);
            switch (pos) {
                case 0:
                    if (maleBookFragment != null) {
                        maleBookFragment.setUserVisibleHint(true);
                    }
                    break;
                case 1:
                    if (femaleBookFragment != null) {
                        femaleBookFragment.setUserVisibleHint(true);
                    }

                    break;
                case 2:
                    if (comicFragment != null) {
                        comicFragment.setUserVisibleHint(true);
                    }
                    break;

                case 3:
                    if (audioFragment != null) {
                        audioFragment.setUserVisibleHint(true);
                    }
                    break;

                default:
                    break;
            }


        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabIndicator = (QDViewPagerIndicator) contentView.findViewById(R.id.tabLayout);
        // When isProReadingUi() is true, the indicator, normal and selected colors are all black;
        // otherwise they are white, color_ccffffff and white.
        tabIndicator.setIndicatorColor(FirebaseUtil.isProReadingUi() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
        tabIndicator.setNormalColor(FirebaseUtil.isProReadingUi() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.color_ccffffff));
        tabIndicator.setSelectedColor(FirebaseUtil.isProReadingUi() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
        viewPager = (QDViewPager) contentView.findViewById(R.id.viewPager);
        indicatorLayout = (RelativeLayout) contentView.findViewById(R.id.indicatorLayout);
        searchButton = (ImageView) contentView.findViewById(R.id.search);
        // Uses the child fragment manager so the pages are nested in this fragment; building the
        // adapter may replace the four page fields.
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Bound after setAdapter so the indicator can read the adapter's titles and count.
        tabIndicator.bindViewPager(viewPager);
        searchButton.setImageResource(FirebaseUtil.isProReadingUi() ? R.drawable.book_shelf_search_dark : R.drawable.v7_ic_search_white);
        indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, FirebaseUtil.isProReadingUi() ? R.drawable.bg_white_shade : R.drawable.bg_read_shade));
        // Top padding equal to the status bar height keeps the tabs below the status bar.
        indicatorLayout.setPadding(0 , StatusBarUtil.getStatusBarHeight((Context) activity) , 0 , 0);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        // Pager top margin is the length_44 dimension plus the status bar height, so pages start
        // below the header. The same sum is reapplied in the scroll listener and in
        // setHeaderOverlay(false).
        layoutParams.setMargins(0, activity.getResources().getDimensionPixelOffset(R.dimen.length_44) + StatusBarUtil.getStatusBarHeight((Context) activity) , 0 , 0);
        viewPager.setLayoutParams(layoutParams);
        // With four pages, a limit of 4 keeps every page attached once it has been created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 2 is ViewPager.SCROLL_STATE_SETTLING. On idle (0) or dragging (1), the
                // header background and pager margin are reset to the non-overlay layout, which
                // undoes setHeaderOverlay(true).
                if (state != 2) {
                    indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, FirebaseUtil.isProReadingUi() ? R.drawable.bg_white_shade : R.drawable.bg_read_shade));
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                    layoutParams.setMargins(0 , activity.getResources().getDimensionPixelOffset(R.dimen.length_44) + StatusBarUtil.getStatusBarHeight((Context) activity) , 0 , 0);
                    viewPager.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The search type follows the current tab: both book tabs send 1, comic sends
                    // 2 and audio sends 3. Any other position starts the search activity without
                    // the extra.
                    int pos = viewPager.getCurrentItem();
                    Intent intent = new Intent();
                    intent.setClass(activity, QDSearchActivity.class);
                    if (pos == 0 || pos == 1) {
                        intent.putExtra("SearchContentType" , 1);
                    } else if (pos == 2) {
                        intent.putExtra("SearchContentType" , 2);
                    } else if (pos == 3) {
                        intent.putExtra("SearchContentType" , 3);
                    }
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    // A failure while building or starting the intent is only logged, so the click
                    // has no effect.
                    Logger.exception(ex);
                }
            }
        });

        // A stored SettingSiteTypeId of "1" opens the female tab instead of the first one; a
        // missing setting counts as "0" and leaves tab 0 selected.
        if ("1".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"))) {
            selectPage(1);
        }
        activity.withIds(new int[]{R.id.search}, null);

    }

    @Override
    public void onFragmentVisibilityChanged(boolean isVisible , boolean isFirst) {
        // Only a first-time hide is forwarded to the current page, and only when that page's isResumed()
        // check passes.
        if (!isVisible && isFirst) {
            // viewPager and pagerAdapter are used without null checks, so this path expects
            // initViews to have run.
            int pos = viewPager.getCurrentItem();
            BasePagerFragment basePagerFragment = pagerAdapter.getFragment(pos);
            if (basePagerFragment.isResumed()) {
                basePagerFragment.onFragmentVisibilityChanged(isVisible, isFirst);
            }
        }

        FragmentActivity qdActivity = getActivity();
        // Inside MainGroupActivity, the base class is told (false, false) whenever this fragment
        // is not that activity's current one, whatever arguments were passed.
        if (qdActivity != null && qdActivity instanceof MainGroupActivity) {
            MainGroupActivity groupActivity = (MainGroupActivity) qdActivity;
            if (!groupActivity.isFragmentCurrent(this)) {
                super.onFragmentVisibilityChanged(false, false);
            } else {
                super.onFragmentVisibilityChanged(isVisible, isFirst);
            }
        } else {
            super.onFragmentVisibilityChanged(isVisible, isFirst);
        }
    }

    /**
     * True removes the pager's top margin so pages draw under the header, which gets the mask
     * background. False restores the margin and uses bg_read_shade whatever isProReadingUi()
     * returns.
     */
    public void setHeaderOverlay(boolean isHeaderOverLay) {
        if (isHeaderOverLay) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            layoutParams.setMargins(0 , 0 , 0 , 0);
            viewPager.setLayoutParams(layoutParams);
            indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_store_head_mask));
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            layoutParams.setMargins(0 , activity.getResources().getDimensionPixelOffset(R.dimen.length_44) + StatusBarUtil.getStatusBarHeight((Context) activity) , 0 , 0);
            viewPager.setLayoutParams(layoutParams);
            indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_read_shade));
        }
    }

    /**
     * Changes only the header background; pager margins are left as they are.
     */
    public void setHeaderShade(boolean isHeaderShade) {
        if (isHeaderShade) {
            indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_read_shade));
        } else {
            indicatorLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.bg_store_head_mask));
        }
    }

    /**
     * Each page type has its own reload call: the book pages call loadData(true, true), comic
     * calls onPageSelected(true) and audio calls refresh(true).
     */
    public void resumeCurrentPage() {
        if (viewPager != null) {
            int pos = viewPager.getCurrentItem();
            if (pos == 0) {
                if (maleBookFragment != null) {
                    maleBookFragment.loadData(true , true);
                }
            } else if (pos == 1) {
                if (femaleBookFragment != null) {
                    femaleBookFragment.loadData(true , true);
                }
            } else if (pos == 2) {
                if (comicFragment != null) {
                    comicFragment.onPageSelected(true);
                }
            } else if (pos == 3) {
                if (audioFragment != null) {
                    audioFragment.refresh(true);
                }
            }
        }
    }

    /**
     * Page order is fixed at male books, female books, comic and audio, matching the positions
     * used throughout the outer fragment.
     */
    class StorePagerAdapter extends FragmentPagerAdapter {
        public StorePagerAdapter(FragmentManager fm) {
            super(fm);
            // Reuse fragments restored by the fragment manager instead of the freshly created ones
            List<Fragment> fragmentList = fm.getFragments();
            // Restored fragments are used only when the manager holds more than three, and the
            // first four are taken in page order. Site ids are set again because these instances
            // were not set up by onCreate.
            if (fragmentList != null && fragmentList.size() > 3) {
                maleBookFragment = (QDBookStorePagerFragment) fragmentList.get(0);
                maleBookFragment.setSiteId(0);
                femaleBookFragment = (QDBookStorePagerFragment) fragmentList.get(1);
                femaleBookFragment.setSiteId(1);
                comicFragment = (DalsaTorStorePagerFragment) fragmentList.get(2);
                audioFragment = (QDAudioStorePagerFragment) fragmentList.get(3);
            }

            // The page count comes from this list, so only fragments added here become pages.
            fragments.add(maleBookFragment);
            fragments.add(femaleBookFragment);
            fragments.add(comicFragment);
            fragments.add(audioFragment);
        }

        /**
         * Field initializers run after super(fm) and before the rest of the constructor body, so
         * this list already exists when the constructor adds to it.
         */
        private List<BasePagerFragment> fragments = new ArrayList();

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 get an empty title.
            String state = "";
            switch (position) {
                case 0:
                    state = activity.getString(R.string.nansheng);
                    break;
                case 1:
                    state = activity.getString(R.string.nvsheng);
                    break;
                case 2:
                    state = activity.getString(R.string.comic);
                    break;
                case 3:
                    state = activity.getString(R.string.yousheng);
                    break;
            }
            return state;
        }

        /**
         * Returns the pre-built instance from the list; a position outside 0 to 3 throws
         * IndexOutOfBoundsException.
         */
        public BasePagerFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager has no fragment tagged for
            // that position, so a restored page is not replaced by this instance.
            return getFragment(position);
        }

        @Override
        public int getCount() {
            // Tab count equals the number of fragments in the list, currently four.
            return fragments.size();
        }
    }

}
