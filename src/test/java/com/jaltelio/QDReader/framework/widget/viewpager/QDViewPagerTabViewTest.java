/*
 * Checks that tapping a tab in QDViewPagerTabView reports the tap and then the resulting selection
 * to the host, and moves the ViewPager to that page. A three-page adapter titled "tab 0" to "tab
 * 2" gives the tab view its tabs. The host serves both as the Context passed to bindViewPager and
 * as the listener that records the events in order.
 */
package com.jaltelio.QDReader.framework.widget.viewpager;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QDViewPagerTabViewTest {

    /** the screen that binds the tabs and hears about taps and page changes */
    static class Host extends ContextWrapper implements QDViewPagerTabView.OnTabSelectedListener {
        /**
         * Events are added in the order they arrive, so the test can check that the click comes
         * before the selection.
         */
        final List<String> events = new ArrayList<>();

        Host(Context base) {
            super(base);
        }

        @Override
        public void onTabSelected(int position) {
            events.add("selected " + position);
        }

        @Override
        public void onTabClicked(int position) {
            events.add("clicked " + position);
        }
    }

    @Test
    public void tapOnTabIsReportedAndTurnsThePage() {
        Context app = RuntimeEnvironment.getApplication();
        Host host = new Host(app);
        ViewPager pager = new ViewPager(app);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab " + position;
            }
        });
        QDViewPagerTabView tabs = new QDViewPagerTabView(app);
        // The host goes in as the first argument and is the only listener the test supplies.
        tabs.bindViewPager(host, 1, pager, 100, QDViewPagerTabView.TAB_STYLE_DEFAULT);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();

        // Tapping the third tab must give the click first and the selection second, both with
        // position 2.
        assertEquals(Arrays.asList("clicked 2", "selected 2"), host.events);
        // The tap must also turn the pager itself to page 2.
        assertEquals(2, pager.getCurrentItem());
    }
}
