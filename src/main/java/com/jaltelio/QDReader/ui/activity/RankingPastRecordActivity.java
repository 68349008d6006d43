/*
 * Shows a ranking's past records in a view pager with a tab indicator. It starts with one
 * RankingPastRecordView for the launch time id and loads it. When a page reports its sub items,
 * updateTabs adds one page for each further sub item and titles every page "name\ndesc". A
 * full-screen loading view stays up until the first result, and its reload action returns to page
 * 0 and loads again.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.RankingListSubItem;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.view.RankingPastRecordView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankingPastRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener, LoadingView.ReloadListener {
    private QDViewPagerIndicator pageIndicator;
    private int siteId;
    private int listId;
    private int timeId;
    private long categoryId;
    private ArrayList<String> pageTitles;
    private ArrayList<View> pageViews;
    private ListPagerAdapter pagerAdapter;
    private QDViewPager viewPager;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_ranking_past_record);

        setToolbarBackground(getColorById(R.color.app_background_white));

        showLoadingMore();
        showHeader();

        Map<String, Object> params = new HashMap<>();
        withParams(this, params);
    }


    /**
     * These extra keys are capitalised here and must match showLoadingMore.
     */
    public static void start(Context context, String title, int siteId, int listId, int timeId, long categoryId) {
        Intent intent = new Intent(context, RankingPastRecordActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("SiteId", siteId);
        intent.putExtra("ListId", listId);
        intent.putExtra("TimeId", timeId);
        intent.putExtra("CategoryId", categoryId);

        context.startActivity(intent);
    }

    private void showLoadingMore() {
        Intent intent = getIntent();
        // Missing extras default to text books, list 0, time 0 and category -1.
        if (intent != null) {
            setTitle(intent.getStringExtra("Title"));
            siteId = intent.getIntExtra("SiteId", QDBookType.TEXT.getValue());
            listId = intent.getIntExtra("ListId", 0);
            timeId = intent.getIntExtra("TimeId", 0);
            categoryId = intent.getLongExtra("CategoryId", -1);
        } else {
            finish();
        }
    }

    private void showHeader() {
        pageIndicator = (QDViewPagerIndicator)findViewById(R.id.qdViewPagerIndicator);
        viewPager = (QDViewPager)findViewById(R.id.qdViewPager);

        // The first page uses the launch timeId; pages added later use sub item ids instead.
        RankingPastRecordView recordView = new RankingPastRecordView(this, siteId, listId, timeId, categoryId);
        pageViews = new ArrayList<>();
        pageViews.add(recordView);

        pageTitles = new ArrayList<>();
        pagerAdapter = new ListPagerAdapter<>(pageViews);
        pagerAdapter.setTitles(pageTitles);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.bindViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Page 0 is already current, so setCurrentItem(0) reports no selection; onPageSelected is
        // called directly to start the first load.
        viewPager.setCurrentItem(0);
        onPageSelected(0);

        loadingView = new LoadingView(this, "", true);
        loadingView.setOnClickReloadListener(this);
        loadingView.showLoading();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every selection, revisits included, reloads that page's records. Every result hides the
        // loading view and may add tabs.
        if (position <= -1 || position >= (pageViews == null ? 0 : pageViews.size())) return;
        final RankingPastRecordView recordView = (RankingPastRecordView)pageViews.get(position);
        recordView.showLoadingView();
        recordView.loadRecords(true,new RankingPastRecordView.RecordListener() {
            @Override
            public void onRecordsLoaded(ArrayList<RankingListSubItem> subItems) {
                loadingView.hideLoading();
                recordView.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                updateTabs(subItems);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNoticeClick() {
        viewPager.setCurrentItem(0);
        onPageSelected(0);
    }

    private void updateTabs(ArrayList<RankingListSubItem> subItems) {
        int count = subItems == null ? 0 : subItems.size();
        int pageCount = pageViews.size();
        // Tabs grow only when there are more sub items than pages. For example, with 1 page and 4
        // sub items, page 0 takes subItems[0]'s title and pages 1–3 are created for
        // subItems[1..3]. When the counts are equal, titles are left unchanged.
        if (pageCount < count) {
            pageTitles.clear();
            for (int i = 0; i < pageCount; i ++) {
                RankingListSubItem subItem = subItems.get(i);
                pageTitles.add(i, subItem.getName() + "\n" + subItem.getDesc());
            }
            for (int i = pageCount; i < count; i ++) {
                RankingListSubItem subItem = subItems.get(i);
                pageViews.add(new RankingPastRecordView(this, siteId, listId, subItem.getId(), categoryId));
                pageTitles.add(subItem.getName() + "\n" + subItem.getDesc());
            }
            pagerAdapter.notifyDataSetChanged();
            // Rebinding lets the indicator pick up the new pages and titles.
            pageIndicator.bindViewPager(viewPager);
        }
    }
}
