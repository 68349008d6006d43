/*
 * Two-page layout for hourly red packets that always opens on the received page. The received view
 * loads in onCreate. The sent view loads the first time page 1 is selected, and sentLoaded keeps
 * later visits from loading it again.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.HourHongBaoReceivedView;
import com.jaltelio.QDReader.ui.view.HourHongBaoSentView;

/**
 * The user's hourly red packets: page 0 the received ones, page 1 the sent ones. Each page loads
 * when it is first shown.
 */
public class MyHourHongBaoActivity extends BaseActivity {
    /**
     * Only the page-change callback reads and sets this flag, so the sent list is fetched once per
     * activity instance.
     */
    private boolean sentLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        final HourHongBaoReceivedView receivedView = new HourHongBaoReceivedView(this);
        final HourHongBaoSentView sentView = new HourHongBaoSentView(this);
        // The views are created once and the adapter only attaches and detaches them, so a page
        // keeps its data while the user swipes.
        final View[] pages = new View[]{receivedView, sentView};
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1 && !sentLoaded) {
                    sentLoaded = true;
                    sentView.loadData();
                }
            }
        });
        setContentView(viewPager);
        setTitle(getString(R.string.zhengdianhongbao));
        receivedView.loadData();
    }
}
