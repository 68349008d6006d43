/*
 * Shows a two-tab pager of SanJiangPagerFragment pages; PAGE_SITE decides each page's group id and
 * the first tab's title, and TAB_INDEX decides which tab opens first. start() packs both extras,
 * and onCreate reads them before it builds the adapter, because the inner adapter reads the
 * activity's pageSite in its constructor and in getPageTitle. The indicator is bound to the pager
 * and asks the adapter for each tab title.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.pagerindicator.PagerTitleProvider;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.SanJiangPagerFragment;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDSanJiangActivity extends BaseActivity {

    private AppCompatImageView backButton;
    private QDViewPagerIndicator tabIndicator;
    private QDViewPager viewPager;

    private SanJiangPagerAdapter pagerAdapter;

    private int pageSite;
    private int tabIndex;

    /**
     * The only place shown that sets both extras; when either is missing, onCreate reads it as 0.
     */
    public static void start(Context context,int pageSite,int tabIndex){
        Intent intent = new Intent(context, QDSanJiangActivity.class);
        intent.putExtra("PAGE_SITE", pageSite);
        intent.putExtra("TAB_INDEX", tabIndex);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sanjiang);

        Intent intent = getIntent();
        if (intent != null) {
            pageSite = intent.getIntExtra("PAGE_SITE",0);
            tabIndex = intent.getIntExtra("TAB_INDEX",0);
        }

        backButton = (AppCompatImageView) findViewById(R.id.ivBack);
        tabIndicator = (QDViewPagerIndicator) findViewById(R.id.tabLayout);
        viewPager = (QDViewPager) findViewById(R.id.viewPager);

        // Must follow the intent read above, because the adapter's constructor branches on
        // pageSite.
        pagerAdapter = new SanJiangPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // The adapter holds at most two pages, so a limit of 2 keeps every page attached while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.bindViewPager(viewPager);
        tabIndicator.setAdapter(new PagerTitleProvider() {
            @Override
            public Object getTitle(int position) {
                return pagerAdapter.getPageTitle(position);
            }
        });

        viewPager.setCurrentItem(tabIndex);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        withParams(this, new HashMap<>());
    }

    /**
     * Keeps its own list of fragment instances, so getItem returns the same object for a position
     * on every call.
     */
    class SanJiangPagerAdapter extends FragmentPagerAdapter{

        private List<Fragment> fragments = new ArrayList<>();
        private Context context;

        public SanJiangPagerAdapter(FragmentManager fm,Context context) {
            super(fm);
            this.context = context;

            // When the fragment manager already holds at least two fragments, as after the
            // framework restores the activity, it reuses the first two and gives them group ids
            // again. FragmentPagerAdapter reattaches restored fragments by tag, so new instances
            // would not be shown.
            List<Fragment> fragmentsList=fm.getFragments();
            if(fragmentsList!=null&&fragmentsList.size()>1){
                SanJiangPagerFragment fragment1 = (SanJiangPagerFragment) fragmentsList.get(0);
                SanJiangPagerFragment fragment2 = (SanJiangPagerFragment) fragmentsList.get(1);

                // On the reuse path, pageSite 0 gives group ids 1 and 4, and any other value gives
                // 2 and 3.
                if(pageSite == 0){
                    fragment1.setGroupId(1);
                    fragment2.setGroupId(4);
                }else{
                    fragment1.setGroupId(2);
                    fragment2.setGroupId(3);
                }

                fragments.add(fragment1);
                fragments.add(fragment2);
            }else{
                // On a fresh start only pageSite 0 or 1 builds pages, using the same id pairs as
                // the reuse path; for any other value the list stays empty and getCount returns 0.
                if(pageSite == 0){
                    SanJiangPagerFragment fragment1 = new SanJiangPagerFragment();
                    fragment1.setGroupId(1);
                    fragments.add(fragment1);
                    SanJiangPagerFragment fragment2 = new SanJiangPagerFragment();
                    fragment2.setGroupId(4);
                    fragments.add(fragment2);
                }else if(pageSite == 1){
                    SanJiangPagerFragment fragment1 = new SanJiangPagerFragment();
                    fragment1.setGroupId(2);
                    fragments.add(fragment1);
                    SanJiangPagerFragment fragment2 = new SanJiangPagerFragment();
                    fragment2.setGroupId(3);
                    fragments.add(fragment2);
                }
            }

        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Position 0's title depends on pageSite, with any value other than 1 sharing pageSite 0's
         * string; position 1 is fixed, and any other position gets an empty string.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position){
                case 0:
                    if(pageSite == 0){
                        title=context.getString(R.string.sanjiangtuijian);
                    }else if(pageSite == 1){
                        title=context.getString(R.string.qingyuntuijian);
                    }else{
                        title=context.getString(R.string.sanjiangtuijian);
                    }

                    break;
                case 1:
                    title=context.getString(R.string.xinshutuijian);
                    break;
            }
            return title;
        }
    }
}
