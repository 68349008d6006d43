/*
 * Renders a horizontally scrolling tab strip bound to a ViewPager, with an indicator drawable
 * behind the selected tab. setViewPager checks the tab layout and indicator resources, installs
 * the page listener and builds one inflated tab per adapter page. Each page title is split on '#'
 * into a time text and a description text. As the pager scrolls, the listener records the page and
 * offset, scrolls the strip to keep the indicator away from its edges, and invalidates.
 * dispatchDraw then paints a background, the indicator interpolated between tabs, and the tabs on
 * top. setTxvWidth must be called before setViewPager to affect the tabs it builds.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.R2;
import com.jaltelio.QDReader.framework.widget.tab.SecondKillTabItem;
import com.jaltelio.QDReader.traditional.R;

public class QDViewPagerSecondKillTabView extends HorizontalScrollView {


    /**
     * Indication interface for outer callbacks.
     */
    public interface OnTabChangeListener {

        /**
         * Called from onPageSelected whenever the pager selects a new page.
         */
        void onTabPageChanged(int position);

        /**
         * Called after the click has already moved the pager to that tab's page.
         */
        void onTabClicked(int position);
    }

    private final PageChangeListener pageChangeListener = new PageChangeListener();
    private OnTabChangeListener tabListener;
    /**
     * Set from onPageScrolled's position, which is the leftmost visible page; it is the tab the
     * indicator starts from, and positionOffset is the fraction moved toward the next tab.
     */
    private int selectedIndex = 0;
    //数据参数
    private float positionOffset = 0;
    private int tabCount;

    private int indicatorColor;
    private int indicatorTextColor= 0;
    private int timeTextColor= 0;
    private int descTextColor= 0;
    private int tabBackgroundColor=0;
    private int scrollPosition = 0;
    private int indicatorDrawableId = 0;
    private int tabLayoutId = 0;
    private int textViewId = 0;
    private int textWidth = 0;

    private Paint bgPaint;
    private Drawable backgroundDrawable;
    private ViewPager viewPager;

    private LinearLayout tabContainer;
    private LayoutInflater inflater;
    private SecondKillTabItem[] tabViews;
    private LinearLayout.LayoutParams tabLayoutParams;
    private Rect tabRect;
    private Rect clipRect;

    /**
     * Given in dp here and converted to pixels in the constructor; scrolling tries to keep the
     * indicator at least this far inside either visible edge.
     */
    private int scrollMargin = 100;

    /**
     * Height left unpainted at the bottom of the background rectangle, applied only when an
     * indicator drawable is loaded.
     */
    private int indicatorTipAngleHeight = 0;

    public QDViewPagerSecondKillTabView(final Context context) {
        this(context, null);
    }

    public QDViewPagerSecondKillTabView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDViewPagerSecondKillTabView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(context, attrs);

        inflater = LayoutInflater.from(context);
        tabViews = new SecondKillTabItem[3];
        for(int i = 0;i<tabViews.length;i++){
            tabViews[i] = new SecondKillTabItem(getContext());
        }
        tabRect = new Rect();
        clipRect= new Rect();
        // Stretches the tab container to at least the view's width when the tabs are narrower.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        addView(tabContainer);

        // With a display density of 2, the 100dp margin becomes 200 pixels.
        scrollMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollMargin, getResources().getDisplayMetrics());
        tabLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(indicatorColor);
        bgPaint.setStyle(Paint.Style.FILL);

    }

    public void setIndicatorTipAngleHeight(int height){
        indicatorTipAngleHeight = height;
    }

    public void setIndicatorTextColor(int color){
        indicatorTextColor = color;
    }

    private void setTextViewIdInTabItem(int resId)
    {
        textViewId = resId;
    }

    // Width applied to both text views of every tab
    public void setTxvWidth(int width)
    {
        textWidth = width;
    }

    private void initAttrs(final Context context, final AttributeSet attrs)
    {
        // Index 0 is the tab layout, 1 the indicator drawable and 2 the background paint color.
        final TypedArray a = obtainAttributes(context, attrs, R2.Styleable.QDViewPagerTabView);

        if (a != null)
        {
            try
            {
                tabLayoutId = a.getResourceId(0, 0);
                indicatorDrawableId = a.getResourceId(1, 0);
                indicatorColor = a.getColor(2, 0xFF0000);
            }
            finally
            {
                a.recycle();
            }
        }

    }
    /**
     * Obtains the styled attributes; subclasses may override.
     */
    protected TypedArray obtainAttributes(final Context context, final AttributeSet attrs, final int[] styleable)
    {
        return context.obtainStyledAttributes(attrs, styleable, 0, 0);
    }
    /**
     * Set the ViewPager instance for binding
     */

    public void setViewPager(final ViewPager pager)
    {

        // Without both resources, the pager is not bound and no tabs are built; nothing reports
        // this.
        if (tabLayoutId == 0 || indicatorDrawableId == 0)
        {
            return;
        }

        try
        {
            backgroundDrawable = ContextCompat.getDrawable(getContext(), indicatorDrawableId);
            // The inflated view is discarded; it only checks that the layout inflates. A failing
            // drawable or layout returns before the pager is stored.
            final ViewGroup dummy = (ViewGroup) inflater.inflate(tabLayoutId, this, false);
        }
        catch (Exception ex)
        {
            // no logging here
            return;
        }

        this.viewPager = pager;
        // The pager is already stored when this throws, but no listener or tabs have been set up.
        if (pager.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.setOnPageChangeListener(pageChangeListener);
        populateTabs();
    }

    /**
     * Add tabs to this view by the bound ViewPager
     */
    public void populateTabs()
    {
        // Rebuilds every tab from the adapter, so it can be called again after the page count or
        // titles change; a pager must already be bound.
        tabContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();

        for (int ix = 0; ix < tabCount; ix++) {
            // use the ViewPager adapter to get titles
            final String cs = viewPager.getAdapter().getPageTitle(ix).toString();
            // A title such as '10:00#Open' gives the time '10:00' and the description 'Open'. A
            // title without '#' gives one part, and both texts keep the layout's own text. Each
            // title must be non-null.
            final String []arrs = cs.split("#");
            final View tabItem = createTabView(arrs);
            addTab(ix, tabItem);
        }
    }

    /**
     * Provide a View instance for the tab
     */
    private View createTabView(String [] arrs)
    {
        final View tabItem = View.inflate(getContext(), tabLayoutId, null);

        final TextView txvTab = (TextView) tabItem.findViewById(R.id.tv_item_tab_time);
        final TextView txvTab2 = (TextView) tabItem.findViewById(R.id.tv_item_tab_desc);
        // The width applies only when positive, so zero keeps the layout's own widths.
        if (textWidth > 0) {
            ViewGroup.LayoutParams params = txvTab.getLayoutParams();
            ViewGroup.LayoutParams params2 = txvTab2.getLayoutParams();
            params.width = textWidth;
            params2.width  = textWidth;
            txvTab.setLayoutParams(params);
            txvTab2.setLayoutParams(params2);
        }

        // These fields are overwritten for each tab created, so they end up holding the last tab's
        // values.
        timeTextColor = txvTab.getCurrentTextColor();
        descTextColor = txvTab2.getCurrentTextColor();

        tabBackgroundColor = tabItem.getDrawingCacheBackgroundColor();

        indicatorTextColor = timeTextColor;

        if(arrs.length>1) {
            txvTab.setText(arrs[0]);
            txvTab2.setText(arrs[1]);
            txvTab.setGravity(Gravity.CENTER);
            txvTab2.setGravity(Gravity.CENTER);
        }

        return tabItem;
    }
    public void setParent(OnTabChangeListener listener){
        tabListener = listener;
    }
    /**
     * Add a tab with the bound view
     */
    private void addTab(final int position, final View tabView)
    {
        tabView.setFocusable(true);

        tabView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                viewPager.setCurrentItem(position);
                if (tabListener != null)
                {
                    tabListener.onTabClicked(position);
                }
            }
        });
        // Every tab shares one wrap-content layout params object and is inserted at its page
        // index.
        tabContainer.addView(tabView, position, tabLayoutParams);
    }
    private void computeIndicatorRect(final Rect rect)
    {
        // The indicator spans the description text view, not the whole tab. Its left edge is the
        // tab's left plus the text's left inside the tab, and the view's left padding is added at
        // the end.
        final ViewGroup tabView = (ViewGroup)tabContainer.getChildAt(selectedIndex);
        final TextView timeTab = (TextView) tabView.findViewById(R.id.tv_item_tab_desc);
        float left = tabView.getLeft() + timeTab.getLeft();
        float right = left + timeTab.getWidth();

        if (positionOffset > 0 && selectedIndex < tabCount -1)
        {
            final ViewGroup nextTabView = (ViewGroup)tabContainer.getChildAt(selectedIndex + 1);
            final TextView nextTimeTab = (TextView) nextTabView.findViewById(R.id.tv_item_tab_desc);

            float nextLeft = nextTabView.getLeft() + nextTimeTab.getLeft();
            float nextRight = nextLeft + nextTimeTab.getWidth();

            // Linear blend toward the next tab; with offset 0.25, left 100 and next left 300, left
            // becomes 150.
            left = left * (1f - positionOffset) + nextLeft * positionOffset;
            right = right * (1f - positionOffset) + nextRight * positionOffset;
        }

        // Vertically the rectangle spans the tab, extended by the top and bottom padding.
        rect.set(
                (int)left + getPaddingLeft(),
                tabView.getTop() - getPaddingTop(),
                (int)right+getPaddingLeft(),
                tabView.getBottom() + getPaddingBottom()
        );
    }
    private int getScrollRange()
    {
        // Content width beyond the visible width, never below zero.
        return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
    }
    private void scrollToTab(int tabIndex, int positionOffset) {

        if (tabCount == 0)
        {
            return;
        }

        computeIndicatorRect(tabRect);

        int nextScrollPosition = scrollPosition;

        // Scrolls only when the indicator enters a margin zone. With scrollX 0, margin 200 and
        // indicator left 150, the target is -50; HorizontalScrollView's scrollTo clamps that to 0,
        // while scrollPosition keeps -50.
        if (tabRect.left < getScrollX() + scrollMargin)
        {
            // scroll to show tab at the left
            nextScrollPosition = tabRect.left - scrollMargin;
        }
        else if (tabRect.right > getScrollX() + getWidth() - scrollMargin)
        {
            // scroll to show tab at the right
            nextScrollPosition = tabRect.right - getWidth() + scrollMargin;
        }

        if (nextScrollPosition != scrollPosition)
        {
            scrollPosition = nextScrollPosition;
            scrollTo(scrollPosition, 0);
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {


        clipRect.set(0,-getPaddingTop(),getWidth(),getHeight()-(backgroundDrawable==null?0:indicatorTipAngleHeight));
        canvas.drawRect(clipRect,bgPaint);
        if (tabCount == 0)
        {
            return;
        }

        // The indicator is painted before super.dispatchDraw, so the tab views are drawn over it.
        computeIndicatorRect(tabRect);
        if (backgroundDrawable != null)
        {
            backgroundDrawable.setBounds(tabRect);
            backgroundDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
        {
            selectedIndex = position;
            QDViewPagerSecondKillTabView.this.positionOffset = positionOffset;

            scrollToTab(position, (int)((tabContainer.getChildAt(position).getWidth()) * positionOffset));

            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(final int state)
        {
            // When scrolling stops, the first page snaps the strip to its start and the last page
            // to its end. Any other page scrolls only as much as the margins require.
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                if(viewPager.getCurrentItem() == 0){
                    scrollTo(0,0);
                }else if(viewPager.getCurrentItem() == tabCount - 1){
                    scrollTo(getScrollRange(),0);
                }else{
                    scrollToTab(viewPager.getCurrentItem(), 0);
                }

            }
        }

        @Override
        public void onPageSelected(final int position) {
            if (tabListener != null)
            {
                tabListener.onTabPageChanged(position);
            }
        }
    }
}
