/*
 * Previews combinations of title-bar styles chosen in four radio groups: background, left side,
 * right side and middle. Each group's change listener reads the checked index of all four groups
 * and passes them to applyStyles, which reapplies every part of the bar. A change in one group can
 * therefore restyle the others, since the background choice sets the tint the other three use. For
 * middle styles 4 and 5 the bar swaps its title for a QDViewPagerIndicator fed by
 * TitlePagerAdapter, whose pages are a slice of placeholder titles. The pager and indicator are
 * wired together in onCreate and bound again whenever that slice changes.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QDComponentNavigationDetailActivity extends BaseActivity {

    /**
     * Eleven identical placeholder labels; the middle styles show only the first two or the first
     * four of them as tabs.
     */
    private static final String[] placeholderTitles = {"标题", "标题", "标题", "标题", "标题", "标题", "标题", "标题", "标题", "标题", "标题"};

    private TextView backButton;
    private LinearLayout titleBar;
    private LinearLayout titleLayout;
    private ImageView leftIcon;
    private TextView leftText;
    private ImageView shareButton;
    private TextView rightText;
    private AppCompatTextView titleText;
    private AppCompatTextView subTitleText;
    private QDFlowRadioGroup bgGroup;
    private QDFlowRadioGroup leftGroup;
    private QDFlowRadioGroup rightGroup;
    private QDFlowRadioGroup middleGroup;

    private QDViewPagerIndicator indicator;
    private ViewPager viewPager;

    /**
     * Fixed-size list over placeholderTitles that the slices are cut from. subList returns a view,
     * so each slice shares these elements.
     */
    private List<String> titleList = Arrays.asList(placeholderTitles);
    /**
     * Holds the slice most recently handed to the adapter. It stays empty until a middle style of
     * 4 or 5 is applied.
     */
    private List<String> shownTitles = new ArrayList<>();
    /**
     * Starts with no titles, so the pager has zero pages until applyStyles calls setTitles.
     */
    private TitlePagerAdapter adapter = new TitlePagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_navigation_des);
        setImmersive(true);

        backButton = findViewById(R.id.tvBack);
        titleBar = findViewById(R.id.llTitlebarRoot);

        indicator = findViewById(R.id.qdViewPagerIndicator);
        viewPager = findViewById(R.id.view_pager);
        titleLayout = findViewById(R.id.titleLayout);
        titleText = findViewById(R.id.mTitleTextView);
        subTitleText = findViewById(R.id.mSubTitleTextView);
        shareButton = findViewById(R.id.btnRight1);
        rightText = findViewById(R.id.tvRight);
        leftIcon = findViewById(R.id.ivLeft);
        leftText = findViewById(R.id.btnLeft);

        bgGroup = findViewById(R.id.rab_bg);
        leftGroup = findViewById(R.id.rab_left);
        rightGroup = findViewById(R.id.rab_right);
        middleGroup = findViewById(R.id.rab_middle);

        viewPager.setAdapter(adapter);
        // Forwards every scroll, selection and scroll-state event to the indicator, so its
        // highlight follows the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        indicator.bindViewPager(viewPager);

        // All four listeners work the same way: they ignore the event's arguments and re-read the
        // checked index of every group. applyStyles therefore always receives the complete
        // selection and rebuilds each styled part of the bar from it.
        bgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyStyles(bgGroup.getCheckedRadioButtonIndex(), leftGroup.getCheckedRadioButtonIndex(), rightGroup.getCheckedRadioButtonIndex(), middleGroup.getCheckedRadioButtonIndex());
            }
        });
        leftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyStyles(bgGroup.getCheckedRadioButtonIndex(), leftGroup.getCheckedRadioButtonIndex(), rightGroup.getCheckedRadioButtonIndex(), middleGroup.getCheckedRadioButtonIndex());
            }
        });
        rightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyStyles(bgGroup.getCheckedRadioButtonIndex(), leftGroup.getCheckedRadioButtonIndex(), rightGroup.getCheckedRadioButtonIndex(), middleGroup.getCheckedRadioButtonIndex());
            }
        });
        middleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyStyles(bgGroup.getCheckedRadioButtonIndex(), leftGroup.getCheckedRadioButtonIndex(), rightGroup.getCheckedRadioButtonIndex(), middleGroup.getCheckedRadioButtonIndex());
            }
        });

        // The back view closes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These calls come only after the listeners are attached, so any change events they raise
        // reach applyStyles and give the bar its starting style.
        bgGroup.check(R.id.rbBg2);
        leftGroup.check(R.id.rbLeft2);
        rightGroup.check(R.id.rbRight2);
        middleGroup.check(R.id.rbMiddle2);

        withParams(this, new HashMap<>());
    }

    /**
     * Rebuilds the title bar from four indices, one per group, each handled by its own switch in
     * turn: background, left, right, middle. bgStyle 1, 2 or 3 makes the other parts use white
     * text and the *_baise drawables; bgStyle 0 or any other value gives color_3b3f47 text and the
     * *_heise drawables. An index with no case leaves that part as the previous call left it.
     * Example: (2, 1, 0, 1) gives a black bar, the zuojiantou_baise icon with no text on the left,
     * no right views, and one white title.
     */
    private void applyStyles(int bgStyle, int leftStyle, int rightStyle, int middleStyle) {
        // Cases 1 and 3 reset the status bar through setStatusBarStyle and call setImmersive(true)
        // again before setting the background. Cases 0 and 2 use applyStatusBarStyle instead and
        // differ only in its second argument.
        switch (bgStyle) {
            case 0:
                StatusBarUtil.applyStatusBarStyle(this, true, true);
                titleBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.white));
                break;
            case 1:
                StatusBarUtil.setStatusBarStyle(this, false);
                setImmersive(true);
                titleBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
                break;
            case 2:
                StatusBarUtil.applyStatusBarStyle(this, false, true);
                titleBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.black));
                break;
            case 3:
                StatusBarUtil.setStatusBarStyle(this, false);
                setImmersive(true);
                // Decodes the test picture again on every pass through this case and wraps it as
                // the bar background.
                Bitmap drawable = BitmapLoader.decodeResource(this, R.drawable.ic_component_top_test);
                titleBar.setBackgroundDrawable(new BitmapDrawable(drawable));
                break;
        }

        // On the left, leftText carries the main icon or label through its start compound
        // drawable. leftIcon is visible only in case 5, where it shows a second icon.
        switch (leftStyle) {
            case 0: {
                leftText.setVisibility(View.GONE);
                leftIcon.setVisibility(View.GONE);
                break;
            }
            case 1: {
                leftText.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.GONE);

                Drawable icon;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_zuojiantou_baise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_zuojiantou_heise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                // setCompoundDrawables draws with the drawable's current bounds, so they are first
                // set to its minimum size; without this the icon has empty bounds and does not
                // show. The same step comes before every other setCompoundDrawables call that
                // passes an icon.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                leftText.setCompoundDrawables(icon, null, null, null);
                // The text is cleared so that only the icon shows. Each case resets both text and
                // drawable, because the view keeps whatever an earlier call set.
                leftText.setText("");
                break;
            }
            case 2: {
                leftText.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.GONE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                // Removes any icon left by case 1, 4 or 5 on an earlier call.
                leftText.setCompoundDrawables(null, null, null, null);
                leftText.setText("按钮");
                break;
            }
            case 3: {
                leftText.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.GONE);

                // The link style uses color_5d78c9 on every background.
                leftText.setTextColor(ContextCompat.getColor(this, R.color.color_5d78c9));
                leftText.setCompoundDrawables(null, null, null, null);
                leftText.setText("链接");
                break;
            }
            case 4: {
                leftText.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.GONE);

                Drawable icon;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_shaixuan_baise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_shaixuan_heise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                leftText.setCompoundDrawables(icon, null, null, null);
                leftText.setText("筛选结果");
                break;
            }
            // Case 5 shows two controls: the shaixuan icon on leftText and the guanbi icon in
            // leftIcon. Only icon1 needs bounds, because ImageView sizes the drawable it is given.
            case 5: {
                leftText.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.VISIBLE);

                Drawable icon1;
                Drawable icon2;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    icon1 = ContextCompat.getDrawable(this, R.drawable.v7_ic_shaixuan_baise);
                    icon2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_guanbi_baise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    icon1 = ContextCompat.getDrawable(this, R.drawable.v7_ic_shaixuan_heise);
                    icon2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_guanbi_heise);
                    leftText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                leftText.setCompoundDrawables(icon1, null, null, null);
                leftIcon.setImageDrawable(icon2);
                leftText.setText("");
                break;
            }
        }

        // The right side mirrors the left: rightText carries the gengduo icon or a label, and
        // shareButton is visible only in case 2, where it shows the fenxiang icon. Cases 1 and 2
        // set no text color because they show no text.
        switch (rightStyle) {
            case 0: {
                rightText.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                break;
            }
            case 1: {
                rightText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);

                Drawable icon;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_gengduo_baise);
                } else {
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_gengduo_heise);
                }
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                rightText.setCompoundDrawables(icon, null, null, null);
                rightText.setText("");
                break;
            }
            case 2: {
                rightText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);

                Drawable icon1;
                Drawable icon2;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    icon1 = ContextCompat.getDrawable(this, R.drawable.v7_ic_gengduo_baise);
                    icon2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_fenxiang_baise);
                } else {
                    icon1 = ContextCompat.getDrawable(this, R.drawable.v7_ic_gengduo_heise);
                    icon2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_fenxiang_heise);
                }
                icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                rightText.setCompoundDrawables(icon1, null, null, null);
                rightText.setText("");
                shareButton.setImageDrawable(icon2);
                break;
            }
            case 3: {
                rightText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    rightText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    rightText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                rightText.setCompoundDrawables(null, null, null, null);
                rightText.setText("按钮");
                break;
            }
            case 4: {
                rightText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);

                // As on the left, the link label keeps color_5d78c9 whatever the background.
                rightText.setTextColor(ContextCompat.getColor(this, R.color.color_5d78c9));

                rightText.setCompoundDrawables(null, null, null, null);
                rightText.setText("链接");
                break;
            }
        }

        // Cases 1 to 3 show titleLayout and hide the indicator, cases 4 and 5 do the reverse, and
        // case 0 hides both.
        switch (middleStyle) {
            case 0: {
                indicator.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                indicator.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                subTitleText.setVisibility(View.GONE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                // Clears the end drawable that case 3 may have left on the title.
                titleText.setCompoundDrawables(null, null, null, null);

                titleText.setText("标题");
                break;
            }
            case 2: {
                indicator.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                subTitleText.setVisibility(View.VISIBLE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
                    subTitleText.setTextColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    subTitleText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                }
                titleText.setCompoundDrawables(null, null, null, null);

                titleText.setText("标题");
                subTitleText.setText("副标题");
                break;
            }
            case 3: {
                indicator.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                subTitleText.setVisibility(View.GONE);

                Drawable icon;
                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.white));
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_xiajiantou_baise);
                } else {
                    titleText.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    icon = ContextCompat.getDrawable(this, R.drawable.v7_ic_xiajiantou_heise);
                }
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                // The icon goes in the end slot, after the title text.
                titleText.setCompoundDrawables(null, null, icon, null);

                titleText.setText("标题");
                break;
            }
            case 4: {
                indicator.setVisibility(View.VISIBLE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    // With background 1, 2 or 3, unselected tabs use color_ccffffff and the
                    // selected tab and the indicator bar are white. Otherwise they use
                    // color_3b3f47 and color_ed424b.
                    indicator.setNormalColor(ContextCompat.getColor(this, R.color.color_ccffffff));
                    indicator.setSelectedColor(ContextCompat.getColor(this, R.color.white));
                    indicator.setIndicatorColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator.setNormalColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    indicator.setSelectedColor(ContextCompat.getColor(this, R.color.color_ed424b));
                    indicator.setIndicatorColor(ContextCompat.getColor(this, R.color.color_ed424b));
                }
                titleLayout.setVisibility(View.GONE);

                // Takes the first two placeholders, giving a two-page pager; case 5 takes four.
                // setTitles notifies the pager of the new count, and the indicator is then bound
                // again so it is attached after the count has changed.
                shownTitles = titleList.subList(0, 2);
                adapter.setTitles(shownTitles);
                indicator.bindViewPager(viewPager);
                break;
            }
            case 5: {
                indicator.setVisibility(View.VISIBLE);

                if (bgStyle == 1 || bgStyle == 2 || bgStyle == 3) {
                    indicator.setNormalColor(ContextCompat.getColor(this, R.color.color_ccffffff));
                    indicator.setSelectedColor(ContextCompat.getColor(this, R.color.white));
                    indicator.setIndicatorColor(ContextCompat.getColor(this, R.color.white));
                } else {
                    indicator.setNormalColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                    indicator.setSelectedColor(ContextCompat.getColor(this, R.color.color_ed424b));
                    indicator.setIndicatorColor(ContextCompat.getColor(this, R.color.color_ed424b));
                }
                titleLayout.setVisibility(View.GONE);

                shownTitles = titleList.subList(0, 4);
                adapter.setTitles(shownTitles);
                indicator.bindViewPager(viewPager);
                break;
            }
        }
    }

    /**
     * Supplies one blank TextView page per title and exposes the titles through getPageTitle.
     * Until setTitles is called the list is null, and the adapter reports zero pages.
     */
    public class TitlePagerAdapter extends PagerAdapter {
        private List<String> titles;

        /**
         * Replacing the list and then calling notifyDataSetChanged() lets the pager and indicator pick up the new
         * page count.
         */
        public void setTitles(List<String> titles) {
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, since instantiateItem returns the view it adds, so
            // comparing by identity matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page carries no text; titles are exposed only through getPageTitle.
            TextView textView = new TextView(container.getContext());
            container.addView(textView);
            return textView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the TextView that instantiateItem added for this position.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Looks the page up by its text. Pages from instantiateItem have empty text, which
            // matches no placeholder, so after each setTitles every existing page gets -2 and the
            // pager rebuilds all of them. Because all the placeholders are equal, a page whose
            // text did match would get index 0.
            String title = ((TextView) object).getText().toString();
            int index = titles.indexOf(title);
            if (index >= 0) {
                return index;
            } else {
                // -2: the page is no longer present
                return -2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads from the current slice, so valid positions run from 0 to its size minus one.
            return titles.get(position);
        }
    }
}
