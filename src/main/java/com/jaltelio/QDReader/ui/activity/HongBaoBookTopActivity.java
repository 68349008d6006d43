/*
 * Shows a two-tab pager of HongBaoBookTopView pages under a tab indicator, with a back button that
 * finishes the activity. The first tab loads with type 1 and the second with type 2. The starting
 * tab comes from the "listId" extra, clamped to 0 or 1. refreshPage loads a tab and records its
 * page event, both at startup and on every later page selection. onNoticeClick binds the views
 * that showLoadingMore then uses to build the pager.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.HongBaoBookTopView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class HongBaoBookTopActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ArrayList<View> pageViews;

    private QDViewPagerIndicator tabIndicator;
    private QDViewPager viewPager;
    private TextView backButton;
    private TextView titleView;
    private ListPagerAdapter pagerAdapter;

    private HongBaoBookTopView weekView;
    private HongBaoBookTopView allView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hongbao_book_top);
        onNoticeClick();
        showLoadingMore();
        withParams(this, new HashMap());
    }

    private void onNoticeClick() {
        backButton = (TextView) findViewById(R.id.tvBackBtn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tabIndicator = (QDViewPagerIndicator) findViewById(R.id.viewpagerTabView);
        viewPager = (QDViewPager) findViewById(R.id.viewpager);
        titleView.setText(getResources().getString(R.string.title_book_top));
        backButton.setOnClickListener(this);
    }

    private void showLoadingMore() {
        weekView = new HongBaoBookTopView(this);
        allView = new HongBaoBookTopView(this);

        pageViews = new ArrayList<View>();
        pageViews.add(weekView);
        pageViews.add(allView);

        // The adapter is built once, and the page titles follow pageViews order.
        if (pagerAdapter == null) {
            pagerAdapter = new ListPagerAdapter<>(pageViews);
        }

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.week_top));
        titles.add(getString(R.string.all_top));

        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        int choiceIndex = 0;
        Intent intent = getIntent();
        // Only an explicit extra changes the tab: listId 1 opens the second tab, and 7 falls back
        // to the first.
        if (intent.hasExtra("listId")) {
            choiceIndex = clampTabIndex(intent.getIntExtra("listId", 0));
        }
        // The listener is added after setCurrentItem, so the starting tab is loaded by the
        // explicit refreshPage call below, not by onPageSelected.
        viewPager.setCurrentItem(choiceIndex);
        viewPager.addOnPageChangeListener(this);
        tabIndicator.bindViewPager(viewPager);
        refreshPage(choiceIndex);
    }

    private void refreshPage(int position) {
        // Any position other than 1 loads the first tab, including out-of-range values.
        switch (position) {
            case 0:
                weekView.loadByType(1);
                UedasUidLoader.track("qd_P_zuoping_zhoubang", false);
                break;
            case 1:
                allView.loadByType(2);
                UedasUidLoader.track("qd_P_zuoping_zongbang", false);
                break;
            default:
                weekView.loadByType(1);
                UedasUidLoader.track("qd_P_zuoping_zhoubang", false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every selection calls loadByType again, even for a tab visited before.
        refreshPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
        }
    }

    private int clampTabIndex(int inIndex) {
        // Values outside 0..1 map to 0, so -1 and 2 both give 0.
        if (inIndex < 0 || inIndex > 1) {
            return 0;
        }
        return inIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
