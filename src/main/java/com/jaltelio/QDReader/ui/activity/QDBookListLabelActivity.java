/*
 * Shows three book list label pages (honor, category and sect) in a view pager with a tab strip
 * above it. onCreate inflates the layout, and initView then builds the pages, the adapter and the
 * tabs, and picks the starting page from the "listId" extra. When a tab becomes selected,
 * onTabSelected recolors the tab and calls showLabelPage. showLabelPage tells that page's view to
 * load its list with a layout type and records a tracking event. Clicking a tab records a separate
 * event for its position.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPagerTabView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookListLabelAdapter;
import com.jaltelio.QDReader.ui.view.QDBookListLabelView;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class QDBookListLabelActivity extends BaseActivity implements QDViewPagerTabView.OnTabSelectedListener {

    /**
     * The three label views are created in initViewPager, and showLabelPage dereferences them, so
     * it must not run before initViewPager.
     */
    private QDBookListLabelView categoryLabelView;
    private QDBookListLabelView sectLabelView;
    private QDBookListLabelView honorLabelView;

    /**
     * The order of this list sets the tab positions that showLabelPage and onTabClicked switch on:
     * 0 honor, 1 category, 2 sect.
     */
    private ArrayList<View> pages = new ArrayList<>();
    private QDViewPager viewPager;
    private ListPagerAdapter pagerAdapter;
    private QDViewPagerTabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(true, true);
        setContentView(R.layout.book_list_label_activity_layout);

        initView();

        withParams(this, new HashMap<String, Object>());

    }

    private void initView() {
        tabView = (QDViewPagerTabView) findViewById(R.id.viewpagerTabView);
        setTitle(getString(R.string.book_list_label));
        initViewPager();
    }

    private void initViewPager() {
        viewPager = (QDViewPager) findViewById(R.id.viewBookPager);
        honorLabelView = new QDBookListLabelView(this);
        categoryLabelView = new QDBookListLabelView(this);
        sectLabelView = new QDBookListLabelView(this);

        pages.add(honorLabelView);
        pages.add(categoryLabelView);
        pages.add(sectLabelView);

        if (pagerAdapter == null) {
            pagerAdapter = new ListPagerAdapter<>(pages);
        }
        // Titles are added in the same order as pages so that each tab label matches its page.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.book_list_label_honor));
        titles.add(getString(R.string.book_list_label_category));
        titles.add(getString(R.string.book_list_label_sect));

        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);

        int index = 0;
        Intent intent = getIntent();
        // A missing extra keeps page 0, and a value outside the tabs, such as 5, is turned back
        // into 0 by clampPageIndex.
        if (intent.hasExtra("listId")) {
            index = clampPageIndex(intent.getIntExtra("listId", 0));
        }
        tabView = (QDViewPagerTabView) findViewById(R.id.viewpagerTabView);
        // Splits the screen width evenly over the three tabs, so a 1080 px wide display gives 360
        // px per tab.
        int perTabWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
        tabView.bindViewPager(this, R.id.txvTabItem, viewPager, perTabWidth, QDViewPagerTabView.TAB_STYLE_DEFAULT);
        // Sets the height of the indicator drawn from the bottom of the tab to 3 dp, converted to
        // pixels.
        tabView.setHeightForRenderFromBottom(DensityUtil.dp2px(3.0F));
        // The start index is applied to the pager, the tab highlight and the page load directly,
        // so the opening page gets its color and its list without waiting for a tab callback.
        viewPager.setCurrentItem(index);
        tabView.selectTab(index, ContextCompat.getColor(this, R.color.color_d23e3b));
        showLabelPage(index);

    }

    // Falls back to the first page for indexes outside the three tabs.
    private int clampPageIndex(int index) {
        return (index < 0 || index > 2) ? 0 : index;
    }

    /**
     * Each position loads its own view with its own layout type: honor as lines, category as a
     * grid, sect with TYPE_EMPTY. Any other position falls back to the honor page, so an
     * unexpected index still shows content.
     */
    public void showLabelPage(int position) {
        switch (position) {
            case 0:
                honorLabelView.loadList(BookListLabelAdapter.TYPE_LINE);
                UedasUidLoader.track("qd_P_HonorLabel", false);
                Logger.e("显示荣誉标签");
                break;
            case 1:
                categoryLabelView.loadList(BookListLabelAdapter.TYPE_GRID);
                UedasUidLoader.track("qd_P_ClassLabel", false);
                Logger.e("显示分类标签");
                break;
            case 2:
                sectLabelView.loadList(BookListLabelAdapter.TYPE_EMPTY);
                UedasUidLoader.track("qd_P_LiupaiLabel", false);
                Logger.e("显示流派标签");
                break;
            default:
                honorLabelView.loadList(BookListLabelAdapter.TYPE_LINE);
                UedasUidLoader.track("qd_P_HonorLabel", false);
                Logger.e("显示荣誉标签");
                break;
        }

    }

    @Override
    public void onTabSelected(int position) {
        tabView.selectTab(position, ContextCompat.getColor(this, R.color.color_d23e3b));
        showLabelPage(position);
    }

    @Override
    public void onTabClicked(int position) {
        switch (position) {
            case 0:
                UedasUidLoader.track("qd_Q82", false);
                break;
            case 1:
                UedasUidLoader.track("qd_Q83", false);
                break;
            case 2:
                UedasUidLoader.track("qd_Q84", false);
                break;
            default:
                break;
        }
    }
}
