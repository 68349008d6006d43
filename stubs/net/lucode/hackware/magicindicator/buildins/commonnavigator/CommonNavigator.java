package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): a row of tab titles from an
 * adapter, with the adapter's indicator drawn over them; the selected title follows the pager.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titleViews = new ArrayList<>();
    private int selectedIndex = -1;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (titleContainer != null) {
            build();
        }
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    @Override
    public void onAttachToMagicIndicator() {
        build();
    }

    private void build() {
        removeAllViews();
        titleViews.clear();
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Titles sit in a plain frame, so a row wider than the view is clipped and never scrolls;
        // the library puts them in a HorizontalScrollView unless adjustMode is set.
        addView(titleContainer, new FrameLayout.LayoutParams(adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            titleViews.add(titleView);
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) titleView, lp);
                views.add((View) titleView);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicator.setTitleViews(views);
            addView((View) indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int selected = selectedIndex < 0 ? 0 : selectedIndex;
        selectedIndex = -1;
        onPageSelected(selected);
    }

    /**
     * Only the indicator follows the scroll; the library also tells title views how far they enter
     * or leave, so here their look changes only on selection.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = titleViews.size();
        if (position == selectedIndex || position < 0 || position >= count) {
            selectedIndex = position;
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < count) {
            titleViews.get(selectedIndex).onDeselected(selectedIndex, count);
        }
        titleViews.get(position).onSelected(position, count);
        selectedIndex = position;
        onPageScrolled(position, 0f, 0);
    }

    /**
     * Ignores the scroll state; the library passes it on to the indicator.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
