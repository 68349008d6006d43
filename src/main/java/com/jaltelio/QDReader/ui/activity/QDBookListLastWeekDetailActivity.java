/*
 * Shows last week's three rank lists (best works, favorites and rewards) in a view pager with an
 * indicator, starting at the page given by the "listId" extra. onCreate reads and clamps that
 * index before initView, so initViewPager can open and load the right page. Later page changes
 * reach onPageSelected, which calls showPage to load that page's rank list and then records
 * tracking events. A tip banner appears on the first page until the user dismisses it. The
 * dismissal is stored in QDReaderUserSetting, so the tip stays hidden afterwards.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDBookListLastWeekDetailView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class QDBookListLastWeekDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private QDViewPagerIndicator tabIndicator;
    private QDBookListLastWeekDetailView bestWorksView;
    private QDBookListLastWeekDetailView favoriteView;
    private QDBookListLastWeekDetailView rewardView;
    private ArrayList<View> pages = new ArrayList<>();
    private ListPagerAdapter pagerAdapter;
    /**
     * Starting page, set from the intent before initView runs; it stays 0 when the extra is
     * missing.
     */
    private int index = 0;
    /**
     * Tip banner above the pages; showPage shows or hides it for each page, and the clear button
     * hides it.
     */
    private View toastLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.book_list_last_week_detail_activity);

        Intent intent = getIntent();
        if (intent.hasExtra("listId")) {
            // This must happen before initView, because initViewPager uses index to select and
            // load the first page.
            index = clampPageIndex(intent.getIntExtra("listId", 0));
        }

        initView();
        withParams(this, new HashMap<String, Object>());
    }

    private void initView() {
        setTitle(getString(R.string.main_shudan_qushi));
        tabIndicator = (QDViewPagerIndicator) findViewById(R.id.viewpagerTabView);
        initViewPager();
    }

    private void initViewPager() {
        toastLayout = findViewById(R.id.tvTopToastLayout);
        View clearIV = findViewById(R.id.clearIV);
        QDViewPager viewPager = (QDViewPager) findViewById(R.id.viewBookPager);
        bestWorksView = new QDBookListLastWeekDetailView(this);
        favoriteView = new QDBookListLastWeekDetailView(this);
        rewardView = new QDBookListLastWeekDetailView(this);
        pages.add(bestWorksView);
        pages.add(favoriteView);
        pages.add(rewardView);

        if (pagerAdapter == null) {
            pagerAdapter = new ListPagerAdapter<>(pages);
        }
        // Titles follow the order of pages, so tab 0 is best works, tab 1 favorites and tab 2
        // rewards.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.rank_zj));
        titles.add(getString(R.string.shoucang));
        titles.add(getString(R.string.rank_ds));

        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.bindViewPager(viewPager);

        // The listener is added only after setCurrentItem, so this call cannot trigger
        // onPageSelected. The starting page is therefore loaded once, by showPage, and no tab
        // event is recorded for it.
        viewPager.setCurrentItem(index);
        showPage(index);
        viewPager.addOnPageChangeListener(this);

        // Dismissing the tip hides it and remembers that it was seen.
        clearIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the tip is visible and not yet marked as seen. Storing 1 is the
                // value showPage checks, so page 0 keeps the tip hidden from then on.
                if(toastLayout.getVisibility() == View.VISIBLE && QDReaderUserSetting.getInstance().getRecomBookListLastWeekTips() != 1) {
                    QDReaderUserSetting.getInstance().setRecomBookListLastWeekTips(1);
                    toastLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    // Falls back to the first page for indexes outside the three tabs.
    private int clampPageIndex(int index) {
        return (index < 0 || index > 2) ? 0 : index;
    }

    /**
     * Each page loads the rank list whose type is position + 1, so page 0 asks for 1, page 1 for 2
     * and page 2 for 3. The default case loads into bestWorksView with position + 1 as well, so
     * position 4 would request 5.
     */
    public void showPage(int position) {
        switch (position) {
            case 0:
                // The tip is shown on the best works page unless the setting already holds 1;
                // every other page hides it.
                if(QDReaderUserSetting.getInstance().getRecomBookListLastWeekTips() != 1) {
                    toastLayout.setVisibility(View.VISIBLE);
                } else {
                    toastLayout.setVisibility(View.GONE);
                }
                bestWorksView.loadRankList(position + 1);
                UedasUidLoader.track("qd_P_Trend_zuopingbang", false);
                Logger.e("显示最佳榜");
                break;
            case 1:
                toastLayout.setVisibility(View.GONE);
                favoriteView.loadRankList(position + 1);
                UedasUidLoader.track("qd_P_Trend_guanzhubang", false);
                Logger.e("显示收藏榜");
                break;
            case 2:
                toastLayout.setVisibility(View.GONE);
                rewardView.loadRankList(position + 1);
                UedasUidLoader.track("qd_P_Trend_dashangbang", false);
                Logger.e("显示打赏榜");
                break;
            default:
                toastLayout.setVisibility(View.GONE);
                bestWorksView.loadRankList(position + 1);
                UedasUidLoader.track("qd_P_Trend_zuopingbang", false);
                Logger.e("显示最佳榜");
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
        Logger.e("onTabClicked", String.valueOf(position));
        switch (position) {
            case 0:
                UedasUidLoader.track("qd_Q66", false);
                break;
            case 1:
                UedasUidLoader.track("qd_Q65", false);
                break;
            case 2:
                UedasUidLoader.track("qd_Q64", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
