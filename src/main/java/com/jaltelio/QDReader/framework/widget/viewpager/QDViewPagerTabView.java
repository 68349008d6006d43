/*
 * A horizontally scrolling strip that mirrors a ViewPager's pages as centred text tabs and paints
 * a coloured bar under the selected tab. bindViewPager builds the tabs from the adapter's count
 * and titles and wires each tap to the pager. The strip never highlights a tab by itself:
 * selectTab recolours the texts, scrolls the chosen tab toward the middle and records the position
 * that onDraw uses for the bar. The bar's height comes from setHeightForRenderFromBottom.
 */
package com.jaltelio.QDReader.framework.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page with the page title. Tapping a tab turns the pager to
 * it; every page change is reported to the listener, which marks the tab with selectTab: its text
 * and a bar along the bottom of the tab take the given colour.
 */
public class QDViewPagerTabView extends HorizontalScrollView {
    public static final int TAB_STYLE_DEFAULT = 0;
    /**
     * Text colour of every tab that is not selected; each selectTab call sets it again on all the
     * other tabs.
     */
    private static final int NORMAL_COLOR = Color.parseColor("#838A96");

    /**
     * setCurrentItem with the page already shown fires no onPageSelected, so tapping the current
     * tab gives only onTabClicked.
     */
    public interface OnTabSelectedListener {
        /**
         * Called from the pager's onPageSelected, so swipes report here just as taps do.
         */
        void onTabSelected(int position);

        /** a tap on the tab at position, before its page is selected */
        void onTabClicked(int position);
    }

    /**
     * The scroll view's only child; child i is the tab for page i, which selectTab and onDraw both
     * rely on.
     */
    private final LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectedListener listener;
    /**
     * Stays 0 until setHeightForRenderFromBottom is called, and onDraw draws no bar while it is 0.
     */
    private int indicatorHeight;
    /**
     * -1 means that no tab is selected, so no bar is drawn.
     */
    private int selectedPosition = -1;

    public QDViewPagerTabView(Context context) {
        this(context, null);
    }

    public QDViewPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to at least the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; this turns it back on so that the bar gets painted.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * context receives the tab selections when it is an {@link OnTabSelectedListener}; each tab's
     * text view gets textViewId and is tabWidth pixels wide.
     */
    public void bindViewPager(Context context, int textViewId, final ViewPager pager, int tabWidth, int style) {
        // Replaces any listener from an earlier bind; a context that does not implement the
        // interface leaves no listener at all.
        listener = context instanceof OnTabSelectedListener ? (OnTabSelectedListener) context : null;
        tabContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Without an adapter no tabs are built.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(context);
            // Every tab gets this same id.
            tab.setId(textViewId);
            tab.setGravity(Gravity.CENTER);
            // Titles are read only here, so a later change of titles in the adapter shows only
            // after another bind.
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(NORMAL_COLOR);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClicked(position);
                    }
                    // The listener hears about the tap before the pager moves.
                    pager.setCurrentItem(position);
                }
            });
            // Every tab has the same fixed width, e.g. five tabs of 200px make a 1000px row, which
            // scrolls on a 720px strip.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // listener is read when the event arrives, so a later bind with another context
                // redirects these callbacks as well.
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }
        });
    }

    public void setHeightForRenderFromBottom(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void selectTab(int position, int color) {
        selectedPosition = position;
        indicatorPaint.setColor(color);
        // Children that are not TextViews are skipped, but bindViewPager only ever adds TextViews.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? color : NORMAL_COLOR);
            }
        }
        // getChildAt returns null for a position out of range, which skips the scroll here and the
        // bar in onDraw.
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Lines up the tab's centre with the strip's centre; e.g. a tab at left 600 and 200
            // wide in a 720px strip gives 600 - (720 - 200) / 2 = 340. Tabs near the start clamp
            // at 0, and HorizontalScrollView clamps the far end by itself.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = selectedPosition >= 0 ? tabContainer.getChildAt(selectedPosition) : null;
        if (tab != null && indicatorHeight > 0) {
            int bottom = getHeight();
            // The canvas is already shifted by the scroll position, so child coordinates place the
            // bar under its tab and the bar scrolls along with the tab.
            canvas.drawRect(tab.getLeft(), bottom - indicatorHeight, tab.getRight(), bottom, indicatorPaint);
        }
    }
}
