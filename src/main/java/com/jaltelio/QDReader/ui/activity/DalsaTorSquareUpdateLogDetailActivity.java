/*
 * Shows one tab per weekday, with today's tab last, and each tab is backed by its own
 * ComicSquareUpdateLogDetailView page. onCreate builds the tab titles with getTabTitles first,
 * because onNoticeClick sizes the page list from them. onNoticeClick creates every page up front,
 * connects a PagerAdapter over that list to the ViewPager and the TabLayout, gives each tab a
 * custom text view, and selects the last page. Selecting a page makes it load its data, and
 * selecting a tab restyles that tab's text view.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.ComicSquareUpdateLogDetailView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 漫画 社区 更新日志
 */

public class DalsaTorSquareUpdateLogDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * All pages, created once in onNoticeClick and kept for the life of the activity. The adapter
     * adds and removes these same instances.
     */
    private ArrayList<View> views;
    /**
     * Tab titles in display order, one per entry in views; index i gives the title of page i.
     */
    private List<String> titles;

    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, DalsaTorSquareUpdateLogDetailActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_comic_square_updatelog);
        trackEvent("qd_P_comicsquare_gengxinlog_more", false);
        titles = getTabTitles(this);
        onNoticeClick();
        withParams(this, new HashMap<String, Object>());
    }

    private void onNoticeClick() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabView);
        setTitle(R.string.comic_updatelog);
        views = new ArrayList<>();
        int size = titles.size();
        for (int i = 0; i < size; i++) {
            // The constructor argument counts down toward the last page. With 7 titles, page 0
            // gets 6 and page 6, today's tab, gets 0.
            ComicSquareUpdateLogDetailView template = new ComicSquareUpdateLogDetailView(this, size - 1 - i);
            views.add(template);
        }

        // 关联ViewPager，配置适配器
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page object is the view itself, so instantiateItem returns the view it
                // adds, and an identity check decides whether they match.
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view from the container. The instance stays in views and is
                // added again when the pager brings that page back.
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager creates one tab per page and takes each tab's text from here.
                return titles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // 关联ViewPager和TabLayout
        tabLayout.setupWithViewPager(viewPager);
        // In fixed mode all tabs share the bar's width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);// 设置为固定模式


        // 指定Tab的布局
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Replaces each tab's default label with an inflated text view, which the tab
            // listeners later find by the id comicUpdateLogTabTv. Every tab starts out in the
            // unselected style.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView tabTv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_comic_updatelog_tabitem, null)
                    .findViewById(R.id.comicUpdateLogTabTv);
            tabTv.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
            tabTv.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_corners_stoker_comic_tab_normal));
            tabTv.setText(titles.get(i));
            if (tab != null) {
                tab.setCustomView(tabTv);
            }
        }

        // The listeners are added before setCurrentItem. That way, moving to the last page fires
        // onPageSelected, which loads today's page, and the matching tab change runs
        // onTabSelected, which styles today's tab.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(titles.size() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
        }
    }


    /**
     * Maps Calendar.DAY_OF_WEEK, which runs from 1 (SUNDAY) to 7, to array[day - 1], so the array
     * must hold seven entries.
     */
    private String getWeekdayTitle(String[] array) {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String weekDay = "";
        switch (day) {
            case 1:
                weekDay = array[0];
                break;
            case 2:
                weekDay = array[1];
                break;
            case 3:
                weekDay = array[2];
                break;
            case 4:
                weekDay = array[3];
                break;
            case 5:
                weekDay = array[4];
                break;
            case 6:
                weekDay = array[5];
                break;
            case 7:
                weekDay = array[6];
                break;
        }
        return weekDay;
    }

    // 始终把今天放最后
    private List<String> getTabTitles(Context context) {
        // Index 0 must match DAY_OF_WEEK 1, so the order of this array has to follow
        // getWeekdayTitle's mapping.
        String[] weekdays = new String[]{context.getResources().getString(R.string.ri_comic_updatelog),
                context.getResources().getString(R.string.yi_comic_updatelog),
                context.getResources().getString(R.string.er_comic_updatelog),
                context.getResources().getString(R.string.san_comic_updatelog),
                context.getResources().getString(R.string.si_comic_updatelog),
                context.getResources().getString(R.string.wu_comic_updatelog),
                context.getResources().getString(R.string.liu_comic_updatelog),};
        String weekday = getWeekdayTitle(weekdays);

        // Today's entry is found by string comparison. It is replaced with the today title, and
        // its index is kept in dayIndex.
        int dayIndex = 0;
        for (int i = 0; i < weekdays.length; i++) {
            if (weekdays[i].equals(weekday)) {
                weekdays[i] = getResources().getString(R.string.jin_comic_updatelog);
                dayIndex = i;
            }
        }
        List<String> dayList = new ArrayList<>();
        List<String> afterDayList = new ArrayList<>();
        // Splits the list at dayIndex and puts the later days first. Example: DAY_OF_WEEK 4 gives
        // dayIndex 3, so the result is entries 4, 5 and 6, then 0, 1 and 2, then today's title
        // last.
        for (int i = 0; i < weekdays.length; i++) {
            String streekDay = weekdays[i];
            if (i <= dayIndex) {
                dayList.add(streekDay);
            } else {
                afterDayList.add(streekDay);
            }
        }
        afterDayList.addAll(dayList);
        return afterDayList;
    }

    /**
     * Sets white text at once and applies the selected background in a Runnable posted to the text
     * view, so the background is set after the current message finishes. The event records the
     * pager's current item at that moment, plus 1.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                final TextView tabTv = (TextView) customView.findViewById(R.id.comicUpdateLogTabTv);
                if (tabTv != null) {
                    UedasUidLoader.track("qd_C_comicsquare_gengxinlog_more_click", false
                            , new IdNamePair(20162018, String.valueOf(viewPager.getCurrentItem() + 1)));
                    tabTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                    tabTv.post(new Runnable() {
                        @Override
                        public void run() {
                            tabTv.setBackgroundDrawable(ContextCompat.getDrawable(DalsaTorSquareUpdateLogDetailActivity.this, R.drawable.bg_corners_stoker_comic_tab));
                        }
                    });
                }
            }
        }
    }

    /**
     * Puts a tab back into the unselected text color and background.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tabTv = (TextView) customView.findViewById(R.id.comicUpdateLogTabTv);
                if (tabTv != null) {
                    tabTv.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                    tabTv.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_corners_stoker_comic_tab_normal));
                }
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Each time a page becomes selected, its view reloads with loadData(true, true), so going back
     * to a tab loads it again.
     */
    @Override
    public void onPageSelected(int position) {
        ComicSquareUpdateLogDetailView detailView = (ComicSquareUpdateLogDetailView) views.get(position);
        if (detailView != null) {
            detailView.loadData(true, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
