/*
 * Demonstrates a tab indicator bound to a ViewPager, with a radio group choosing how many tabs to
 * show and how they look. onCreate wires the views, starts with the first two titles, and
 * registers listeners. Each checked radio button then replaces the adapter's title list, resizes
 * and restyles the indicator, and binds it to the pager again. Titles flow from the static arrays,
 * through sublists, into TabPagerAdapter, whose pages are bare TextViews. Page-change events from
 * the pager are forwarded unchanged to the indicator so its state follows swipes.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QDComponentTabActivity extends BaseActivity {

    /**
     * Holds eleven identical entries; the radio choices take sublists of the first two to eight,
     * and because every entry is equal, tabs differ only by position.
     */
    private static final String[] defaultTabTitles = new String[]{
            "标题", "标题", "标题", "标题", "标题",
            "标题", "标题", "标题", "标题", "标题",
            "标题"
    };

    /**
     * Six entries, each with an embedded newline; the rb6 case turns off the indicator's
     * single-line mode before showing them.
     */
    private static final String[] multiLineTabTitles = new String[]{
            "标题\n副标题", "标题\n副标题", "标题\n副标题", "标题\n副标题", "标题\n副标题",
            "标题\n副标题",
    };

    private QDViewPagerIndicator tabIndicator;
    private ViewPager tabViewPager;
    private QDFlowRadioGroup tabRadioGroup;

    /**
     * Fixed-size list view over defaultTabTitles; subList calls on it return views backed by this
     * list, not copies.
     */
    private List<String> tabTitles = Arrays.asList(defaultTabTitles);
    /**
     * Reassigned by the radio cases to the current sublist.
     */
    private List<String> visibleTitles = new ArrayList<>();

    /**
     * Serves one page per title, and each page is a new TextView whose text is never set, so the
     * titles appear only where getPageTitle is read.
     */
    public class TabPagerAdapter extends PagerAdapter {
        private List<String> titles;

        /**
         * Replaces the list reference, then notifyDataSetChanged makes the ViewPager recount pages
         * and query getItemPosition for each live page.
         */
        public void setTitles(List<String> titles) {
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Until setTitles is first called the list is null, so the pager sees zero pages
            // instead of throwing.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView textView = new TextView(container.getContext());
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the same TextView that instantiateItem added, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            String title = ((TextView) object).getText().toString();
            // indexOf compares with equals and returns the first match, so with repeated titles
            // every matching page maps to the first index; a page whose text is absent from the
            // list yields POSITION_NONE, and the pager destroys and recreates it.
            int index = titles.indexOf(title);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws IndexOutOfBoundsException unless position is below titles.size().
            return titles.get(position);
        }
    }

    /**
     * One adapter instance is reused for every radio choice; only its title list changes.
     */
    private TabPagerAdapter tabAdapter = new TabPagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_tab);
        tabIndicator = findViewById(R.id.qdViewPagerIndicator);
        tabViewPager = findViewById(R.id.view_pager);
        tabRadioGroup = findViewById(R.id.radio_group);

        // The adapter has no titles yet, so the pager starts with zero pages until setTitles
        // below.
        tabViewPager.setAdapter(tabAdapter);

        setTitle("分段控制");
        setSubTitle("Tabs");

        // This check happens before the listener is registered, so it does not trigger the switch;
        // the matching two-tab state is set up by hand just below.
        tabRadioGroup.check(R.id.rb0);

        visibleTitles = tabTitles.subList(0, 2);
        tabAdapter.setTitles(visibleTitles);
        // Each switch case keeps the same order: titles are set on the adapter first, then the
        // indicator is bound to the pager.
        tabIndicator.bindViewPager(tabViewPager);

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Cases rb0 to rb4 show the first two to six titles with adjust mode on; rb5 turns
                // adjust mode off; rb6 shows the two-line titles with a taller indicator and
                // smaller text.
                switch (checkedId) {
                    case R.id.rb0:
                        // subList's end index is exclusive, so subList(0, 2) covers positions 0
                        // and 1, giving two tabs.
                        visibleTitles = tabTitles.subList(0, 2);
                        // The height is written into the existing LayoutParams object; the
                        // dimension resource is converted to whole pixels.
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabIndicator.setAdjustMode(true);
                        tabAdapter.setTitles(visibleTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb1:
                        visibleTitles = tabTitles.subList(0, 3);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabIndicator.setAdjustMode(true);
                        tabAdapter.setTitles(visibleTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb2:
                        visibleTitles = tabTitles.subList(0, 4);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabIndicator.setAdjustMode(true);
                        tabAdapter.setTitles(visibleTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb3:
                        visibleTitles = tabTitles.subList(0, 5);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabIndicator.setAdjustMode(true);
                        tabAdapter.setTitles(visibleTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb4:
                        visibleTitles = tabTitles.subList(0, 6);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setAdjustMode(true);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabAdapter.setTitles(visibleTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb5:
                        visibleTitles = tabTitles.subList(0, 8);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_16));
                        tabIndicator.setAdjustMode(false);
                        tabAdapter.setTitles(tabTitles);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                    case R.id.rb6:
                        // A new fixed-size list over the six two-line titles; visibleTitles keeps
                        // its previous value in this case.
                        List<String> subList = Arrays.asList(multiLineTabTitles);
                        // With single-line off, the newline in each title can render as a second
                        // row, and the length_46 height set below is taller than the length_36
                        // used elsewhere.
                        tabIndicator.setSingleLine(false);
                        tabIndicator.setAdjustMode(true);
                        tabIndicator.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_46);
                        tabIndicator.setTextSize(getResources().getDimensionPixelOffset(R.dimen.qd_fontsize_12));
                        tabAdapter.setTitles(subList);
                        tabIndicator.bindViewPager(tabViewPager);
                        break;
                }

            }
        });

        // Every callback is passed straight through, so the indicator receives the same position,
        // offset and state values as the pager.
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabIndicator.onPageScrollStateChanged(state);
            }
        });


        withParams(this, new HashMap<>());
    }

}
