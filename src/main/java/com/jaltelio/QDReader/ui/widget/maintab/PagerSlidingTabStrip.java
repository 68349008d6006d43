/*
 * Builds one equal-width tab view per TabProvider entry: an icon with an optional red dot above a
 * title. It keeps the tabs' look in step with the pager. setViewPager checks the adapter, hooks a
 * page listener that restyles the tabs on every page selection and forwards all events to the
 * delegate, then builds the tabs. notifyDataSetChanged rebuilds every tab view. updateTabStyles
 * only recolours the tabs and swaps their icons, reading each tab's TabItem back from its view
 * tag.
 */
package com.jaltelio.QDReader.ui.widget.maintab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main screen's bottom tab strip. Its tabs come from the pager's adapter, which must be a
 * TabProvider. Tabs of type 2 open no page, so a tab's page is its index among the other tabs. A
 * tap on the tab of the page already shown reports onDataForceChange instead of switching.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface TabProvider {
        TabItem getTabAt(int position);

        int getTabCount();
    }

    public interface OnDataForceChangeListener {
        void onDataForceChange(int currentIndex);
    }

    /**
     * Null until setViewPager is called; until then, rebuilds and restyles return without doing
     * anything.
     */
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnDataForceChangeListener dataForceChangeListener;
    private float textSize;
    private int selectedTextColor;
    /**
     * Title colour of unselected tabs and action tabs; only the selected colour has a setter.
     */
    private int normalTextColor = 0xff838a96;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 10sp converted to pixels, matching setTextSize, which takes pixels.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        selectedTextColor = 0xffed424b;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (!(pager.getAdapter() instanceof TabProvider)) {
            throw new IllegalStateException("ViewPager adapter must implement TabProvider");
        }
        // Each call adds one more listener to the pager. delegatePageListener is read when each
        // event arrives, so it may be set before or after this call.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs now that pager is set; without this call the strip stays empty.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnDataForceChangeListener(OnDataForceChangeListener listener) {
        this.dataForceChangeListener = listener;
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(float textSize) {
        // Before setViewPager the value is only stored, and the first rebuild applies it.
        this.textSize = textSize;
        updateTabStyles();
    }

    /**
     * Colour resource of the selected tab's title.
     */
    public void setTextColorResource(int resId) {
        this.selectedTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    /**
     * Rebuilds the tab views from the provider.
     */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        removeAllViews();
        TabProvider provider = (TabProvider) pager.getAdapter();
        // pageIndex counts only page tabs. Example: tab types 0, 2, 0, 0 give page indices 0, -1,
        // 1, 2, so the last tab opens page 2.
        int pageIndex = 0;
        for (int i = 0; i < provider.getTabCount(); i++) {
            TabItem tab = provider.getTabAt(i);
            boolean isAction = tab.getTabType() == TabItem.TYPE_ACTION;
            addTab(tab, isAction ? -1 : pageIndex);
            if (!isAction) {
                pageIndex++;
            }
        }
        updateTabStyles();
    }

    private void addTab(final TabItem tab, final int pageIndex) {
        LinearLayout tabView = new LinearLayout(getContext());
        tabView.setOrientation(VERTICAL);
        tabView.setGravity(Gravity.CENTER);
        // updateTabStyles reads the TabItem back from this tag. It relies on the child order built
        // here: the icon frame at 0 with the icon first inside it, and the title at 1.
        tabView.setTag(tab);
        FrameLayout iconLayout = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        iconLayout.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The red dot sits on the icon's top right corner while the tab's redDotState is 1.
        View redDot = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffed424b);
        redDot.setBackgroundDrawable(dot);
        int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Read only when the tab is built, so a later change to redDotState shows only after
        // notifyDataSetChanged.
        redDot.setVisibility(tab.getRedDotState() == 1 ? VISIBLE : GONE);
        iconLayout.addView(redDot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        tabView.addView(iconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        tabView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks an action tab: its own listener runs and the pager is left as it is.
                if (pageIndex < 0) {
                    if (tab.getOnClickListener() != null) {
                        tab.getOnClickListener().onClick(v);
                    }
                } else if (pager.getCurrentItem() == pageIndex) {
                    if (dataForceChangeListener != null) {
                        dataForceChangeListener.onDataForceChange(pageIndex);
                    }
                } else {
                    // Jumps without a smooth scroll; the page listener then restyles the tabs.
                    pager.setCurrentItem(pageIndex, false);
                }
            }
        });
        // Width 0 with weight 1 splits the strip equally among all tabs, action tabs included.
        addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        if (pager == null) {
            return;
        }
        int pageIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tabView = (LinearLayout) getChildAt(i);
            TabItem tab = (TabItem) tabView.getTag();
            boolean isAction = tab.getTabType() == TabItem.TYPE_ACTION;
            // Action tabs are never shown as selected. Page tabs are compared by their page index,
            // not by their position in the strip.
            boolean selected = !isAction && pageIndex == pager.getCurrentItem();
            if (!isAction) {
                pageIndex++;
            }
            ImageView icon = (ImageView) ((ViewGroup) tabView.getChildAt(0)).getChildAt(0);
            int iconRes = selected ? tab.getSelectedIcon() : tab.getNormalIcon();
            // A zero resource id leaves whatever image the icon already shows.
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            }
            TextView title = (TextView) tabView.getChildAt(1);
            title.setText(tab.getTitle());
            // A null title hides the text view, leaving only the icon in the tab.
            title.setVisibility(tab.getTitle() == null ? GONE : VISIBLE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            title.setTextColor(selected ? selectedTextColor : normalTextColor);
        }
    }
}
