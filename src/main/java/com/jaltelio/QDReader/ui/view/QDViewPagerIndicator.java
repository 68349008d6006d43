/*
 * Tab strip for a ViewPager, built on MagicIndicator's CommonNavigator with line-underline
 * indicators. Colors, text size, title width, underline shape and layout flags come from XML
 * attributes or built-in defaults, and setters can change them. adjustMode, centerTitle and
 * showDivider are read only when bindViewPager runs, while the navigator adapter reads the colors
 * and sizes whenever it builds titles and the indicator. Titles come from the pager adapter's page
 * titles, and tapping one switches the pager to that page.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.pagerindicator.BasePagerIndicator;
import com.jaltelio.QDReader.res.StyleableAttrs;
import com.jaltelio.QDReader.traditional.R;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class QDViewPagerIndicator extends BasePagerIndicator {
    private int normalColor;
    private int selectedColor;

    private int indicatorColor;
    /**
     * Passed as-is to LinePagerIndicator.setMode; the default is 2.
     */
    private int mode;
    /**
     * 0 leaves the indicator's own line width in place.
     */
    private int lineWidth;
    private int lineHeight;

    /**
     * 0 leaves each title view's width unset.
     */
    private int titleWidth;
    private boolean adjustMode;
    private int textSize;
    private boolean centerTitle;
    private int yOffset;
    private boolean singleLine;
    private boolean showDivider;

    public QDViewPagerIndicator(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public QDViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
    }

    /**
     * Without attrs, as with the one-argument constructor, the same defaults are used as the
     * attribute fallbacks below. With attrs, indexes 0 to 12 of
     * StyleableAttrs.QDViewPagerIndicator are read: adjustMode at 0, the three colors at 1 to 3,
     * and the rest in field order. If reading throws, the exception is logged and any field not
     * yet read keeps Java's default of 0 or false.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            normalColor = ContextCompat.getColor(context, R.color.color_838a96);
            selectedColor = ContextCompat.getColor(context, R.color.color_ed424b);
            indicatorColor = ContextCompat.getColor(context, R.color.color_ed424b);
            mode = 2;
            lineWidth = 0;
            lineHeight = getResources().getDimensionPixelSize(R.dimen.length_2);
            titleWidth = 0;
            adjustMode = false;
            textSize = getResources().getDimensionPixelSize(R.dimen.textsize_15);
            centerTitle = false;
            yOffset = getResources().getDimensionPixelSize(R.dimen.length_6);
            singleLine = true;
            showDivider = false;
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.QDViewPagerIndicator);
        if (a != null) {
            try {
                normalColor = a.getColor(1, ContextCompat.getColor(context, R.color.color_838a96));
                selectedColor = a.getColor(2, ContextCompat.getColor(context, R.color.color_ed424b));
                indicatorColor = a.getColor(3, ContextCompat.getColor(context, R.color.color_ed424b));
                mode = a.getInt(4, 2);
                lineWidth = a.getDimensionPixelSize(5, 0);
                lineHeight = a.getDimensionPixelSize(6, getResources().getDimensionPixelSize(R.dimen.length_2));
                titleWidth = a.getDimensionPixelSize(7, 0);
                adjustMode = a.getBoolean(0, false);
                textSize = a.getDimensionPixelSize(8, getResources().getDimensionPixelSize(R.dimen.textsize_15));
                centerTitle = a.getBoolean(9, false);
                yOffset = a.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.length_6));
                singleLine = a.getBoolean(11, true);
                showDivider = a.getBoolean(12, false);
            } catch (Exception e) {
                Logger.exception(e);
            } finally {
                // Recycling in finally returns the TypedArray even when a read failed.
                a.recycle();
            }
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setShowDividerLine(boolean show) {
        this.showDivider = show;
    }

    public void setTitleViewWidth(int width) {
        this.titleWidth = width;
    }

    /**
     * Each call builds a new navigator and, when showDivider is set, adds another divider view to
     * this layout.
     */
    public void bindViewPager(final ViewPager pager, int defaultSelectedPosition) {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(adjustMode);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null pager or a pager without an adapter reports zero tabs.
                return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Only an index inside the page count gets colors, text and a click handler; any
                // other index gets a bare title view.
                if (pager.getAdapter() == null || index < pager.getAdapter().getCount()) {
                    simplePagerTitleView = createTitleView(context);
                    // Every title view gets the same id, R.id.layoutTitle.
                    simplePagerTitleView.setId(R.id.layoutTitle);
                    simplePagerTitleView.setNormalColor(normalColor);
                    simplePagerTitleView.setSelectedColor(selectedColor);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching textSize being read with
                    // getDimensionPixelSize.
                    simplePagerTitleView.setTextSize(0, textSize);
                    simplePagerTitleView.setSingleLine(singleLine);
                    if (titleWidth != 0) {
                        simplePagerTitleView.setWidth(titleWidth);
                    }
                    if (pager != null && pager.getAdapter() != null)
                    simplePagerTitleView.setText(pager.getAdapter().getPageTitle(index));
                    simplePagerTitleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pager != null) {
                                pager.setCurrentItem(index);
                            }
                        }
                    });
                } else {
                    simplePagerTitleView = createTitleView(context);
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(mode);
                if (lineWidth != 0) {
                    indicator.setLineWidth(lineWidth);
                }
                indicator.setLineHeight(lineHeight);
                indicator.setYOffset(yOffset);
                indicator.setColors(indicatorColor);
                return indicator;
            }
        });

        setNavigator(commonNavigator);

        if (centerTitle) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commonNavigator.getLayoutParams();
            // The navigator shrinks to its content width and is centered in this layout.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
        }
        if (showDivider) {
            // A 1-pixel-tall divider, pinned to the bottom, with WRAP_CONTENT width.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params2.gravity = Gravity.BOTTOM;
            View line = new View(getContext());
            line.setBackgroundResource(R.color.color_d5d9e0);
            addView(line, params2);
        }

        // ViewPagerHelper.bind forwards the pager's scroll and selection events to this indicator.
        ViewPagerHelper.bind(this, pager);
        // Selects the starting tab at once, without waiting for a pager event.
        onPageSelected(defaultSelectedPosition);
    }

    /**
     * Binds with the first tab selected.
     */
    public void bindViewPager(final ViewPager pager) {
        bindViewPager(pager, 0);
    }

    /**
     * Public and non-final, so a subclass can override it to change the title view used for every
     * tab.
     */
    public SimplePagerTitleView createTitleView(Context context) {
        TabTitleView titleView = new TabTitleView(context);
        return titleView;
    }
}
