/*
 * Shows a weekly comic update log as a ViewPager of day pages switched by custom tabs in a
 * TabLayout. The constructor builds seven tab labels, rotated so that today's label comes last,
 * and sizes the pager from the screen width. bindData builds one ComicSquareUpdateLogItemView per
 * entry in the item's SparseArray, and after the last page setupViewPager wires the adapter, tabs
 * and listeners. Selecting a tab restyles its text, and paging disables the outer RecyclerView
 * until the pager is idle.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorSquareUpdateLogDetailActivity;
import com.jaltelio.QDReader.ui.view.ComicSquareUpdateLogItemView;

import java.util.ArrayList;
import java.util.Calendar;

public class ComicUpdateLogViewHolder extends ComicBaseHolder implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener
{
    private Context context;
    private TextView titleView;
    private TextView moreView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerAdapter pagerAdapter;
    /**
     * Pages are kept here in SparseArray order and handed to ListPagerAdapter when it is first
     * created.
     */
    private final ArrayList<View> updateLogViews = new ArrayList<View>();
    private final ArrayList<View> tabViews = new ArrayList<View>();
    /**
     * Indexed like Calendar.DAY_OF_WEEK minus one, so index 0 matches Sunday. buildTabTitles
     * overwrites today's entry in place.
     */
    private String[] weekdayTitles;
    private final ArrayList<String> tabTitles;
    private View titleLayout;
    private View listView;
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * The last bound SparseArray, compared by reference to tell whether a rebind brings new data.
     */
    private SparseArray<ArrayList<ComicBookItem>> boundItems;

    public ComicUpdateLogViewHolder(Context context, View itemView, View listView, String source)
    {
        super(itemView, source);
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.group_title);
        moreView = (TextView) itemView.findViewById(R.id.more);
        viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) itemView.findViewById(R.id.tabView);
        titleLayout = itemView.findViewById(R.id.titleLayout);

        this.listView = listView;
        weekdayTitles = new String[]{this.context.getResources().getString(R.string.ri_comic_updatelog),
                this.context.getResources().getString(R.string.yi_comic_updatelog),
                this.context.getResources().getString(R.string.er_comic_updatelog),
                this.context.getResources().getString(R.string.san_comic_updatelog),
                this.context.getResources().getString(R.string.si_comic_updatelog),
                this.context.getResources().getString(R.string.wu_comic_updatelog),
                this.context.getResources().getString(R.string.liu_comic_updatelog)};
        tabTitles = buildTabTitles();

        // When AppConfig reports no width, the width is read from ScreenUtil instead.
        int screenWidth = AppConfig.getInstance().getScreenWidth();
        if (screenWidth <= 0)
        {
            screenWidth = ScreenUtil.getScreenWidth();
        }
        int grapWidth = context.getResources().getDimensionPixelSize(R.dimen.length_16);
        int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.length_58);
        // The height fits two rows of items, each a 3:4 box plus a fixed height, in a third of the
        // width less four gaps. For example, a 1080 px screen with 48 px gaps and 174 px gives
        // (1080-192)/3 = 296, then (394+174)*2 = 1136.
        int itemWidth = (screenWidth - grapWidth * 4) / 3;
        int boxHeight = (itemWidth * 4 / 3 + itemHeight) * 2;
        viewPager.getLayoutParams().height = boxHeight;
    }

    @Override
    public void bindData()
    {
        if (item != null)
        {
            titleView.setText(item.getName());
            TextViewUtil.applyRegularFont(titleView);

            SparseArray<ArrayList<ComicBookItem>> items = item.getComicSquareUpdateItems();
            if (items != null && items.size() > 0)
            {
                int size = items.size();
                // Compares the number of days in the SparseArray with item.total to decide whether
                // the more label shows.
                if (size == item.total)
                {
                    moreView.setVisibility(View.INVISIBLE);
                    itemView.setEnabled(false);
                }
                else
                {
                    moreView.setVisibility(View.VISIBLE);
                    itemView.setEnabled(true);
                }

                // Pages are rebuilt when the day count or the bound update data changes; a rebind
                // with the same data keeps the old pages.
                if (updateLogViews.size() != size || boundItems != items)
                {
                    boundItems = items;
                    updateLogViews.clear();
                    for (int i = 0; i < size; i++)
                    {
                        // valueAt walks the SparseArray in ascending key order, so the pages
                        // follow key order. The last page is the one the pager opens on, to match
                        // today's tab at the end of the tab row.
                        ArrayList<ComicBookItem> itemList = items.valueAt(i);
                        ComicSquareUpdateLogItemView itemView = new ComicSquareUpdateLogItemView(context, itemList, item.getId());

                        if (recycledViewPool != null) {
                            itemView.recyclerView.setRecycledViewPool(recycledViewPool);
                        }

                        updateLogViews.add(itemView);
                        // The pager is wired only once every page of this rebuild has been added.
                        if (i == size -1) {
                            setupViewPager();
                        }
                    }

                }
            }
        }
    }

    private void setupViewPager()
    {
        // The adapter is created on the first rebuild only. Later rebuilds reuse it and set it on
        // the pager again.
        if (pagerAdapter == null)
        {
            pagerAdapter = new ListPagerAdapter<>(updateLogViews);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, android.R.color.transparent));
        // Custom tab views are rebuilt only when the tab count changes. tabTitles always has seven
        // entries, so more than seven pages would make get(i) throw.
        int tabSize = tabLayout.getTabCount();
        if (tabViews.size() != tabSize)
        {
            tabViews.clear();
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                View tab = LayoutInflater.from(context).inflate(R.layout.item_comic_updatelog_tabitem, null);
                TextView titleTv = (TextView) tab.findViewById(R.id.comicUpdateLogTabTv);
                // Every tab starts in the unselected style, and onTabSelected and onTabUnselected
                // switch it afterwards.
                titleTv.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
                titleTv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_comic_tab_normal));
                titleTv.setText(tabTitles.get(i));
                if (tabItem != null)
                {
                    tabItem.setCustomView(tab);
                }
            }
        }
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        // select the last tab, which is today
        viewPager.setCurrentItem(updateLogViews.size() - 1);
        viewPager.setCurrentItem(updateLogViews.size() - 1);
        // The title row logs a click and opens the full update log screen, but only while an item
        // is bound.
        titleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item != null)
                {
                    UedasUidLoader.track("qd_C_comicsquare_column_more",false, new IdNamePair(20162018, item.getId()+""));
                    DalsaTorSquareUpdateLogDetailActivity.start(context);
                }
            }
        });
    }


    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6. The array must hold
     * seven entries.
     */
    private String getTodayTitle(String[] weeks)
    {
        Calendar cal = Calendar.getInstance();
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weeks[weekDay];
    }

    private ArrayList<String> buildTabTitles()
    {
        // Worked example: if today is Wednesday, index 3 becomes the today label. The former list
        // is indices 0 to 3 and the later list is 4 to 6, so the result is 4,5,6,0,1,2,3 and today
        // comes last.
        String todayTitle = getTodayTitle(weekdayTitles);
        int todayPos = 0;
        for (int i = 0; i < weekdayTitles.length; i++)
        {
            if (weekdayTitles[i].equals(todayTitle))
            {
                String todayLabel = context.getResources().getString(R.string.jin_comic_updatelog);
                weekdayTitles[i] = todayLabel;
                todayPos = i;
            }
        }
        ArrayList<String> tempFormerTabTitles = new ArrayList<String>();
        ArrayList<String> tempLaterTabTitles = new ArrayList<String>();
        for (int i = 0; i < weekdayTitles.length; i++)
        {
            String title = weekdayTitles[i];
            if (i <= todayPos)
            {
                tempFormerTabTitles.add(title);
            }
            else
            {
                tempLaterTabTitles.add(title);
            }
        }
        tempLaterTabTitles.addAll(tempFormerTabTitles);
        return tempLaterTabTitles;
    }

    @Override
    public void onTabSelected(TabLayout.Tab e)
    {
        if ((e == null) || (e.getCustomView() == null))
            return;
        View tab = e.getCustomView();
        final TextView tv = (TextView) tab.findViewById(R.id.comicUpdateLogTabTv);
        if (tv == null)
            return;
        // Logs the current page as a 1-based number.
        UedasUidLoader.track("qd_C_comicsquare_gengxinlog_more_click",false, new IdNamePair(20162018, viewPager.getCurrentItem() + 1 + ""));
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        // The text color changes at once, but the selected background is applied in a posted
        // Runnable. That Runnable runs after the current event handling finishes on the view's
        // thread.
        tv.post(new Runnable() {
            @Override
            public void run() {
                tv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_comic_tab));
            }
        });

    }

    @Override
    public void onTabUnselected(TabLayout.Tab e)
    {
        if ((e == null) || (e.getCustomView() == null))
            return;
        View tab = e.getCustomView();
        TextView tv = (TextView) tab.findViewById(R.id.comicUpdateLogTabTv);
        if (tv == null)
            return;
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
        tv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_corners_stoker_comic_tab_normal));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabLayout)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // State 0 is ViewPager.SCROLL_STATE_IDLE. The outer list is disabled while the pager is
        // dragged or settling and enabled again once the pager is idle, and nothing happens when
        // listView is null or not a RecyclerView.
        if (listView != null && listView instanceof RecyclerView) {
            listView.setEnabled(state == 0);
        }
    }
}
