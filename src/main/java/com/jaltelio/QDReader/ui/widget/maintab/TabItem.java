/*
 * Holds one tab's settings for PagerSlidingTabStrip, which reads them when it builds and styles
 * the tab views. These are plain fields with getters and setters, and nothing is checked. The
 * default tabType of 0 makes a page tab.
 */
package com.jaltelio.QDReader.ui.widget.maintab;

import android.view.View;

/**
 * One tab of the main tab strip. A tab of type 2 opens no page: a tap on it runs its click
 * listener instead. scrollTopState 1 marks a tab whose page is scrolled away from its top, and
 * redDotState 1 a tab that shows the red dot.
 */
public class TabItem {
    /**
     * The strip gives a tab of this type no page index and runs the tab's click listener on a tap.
     */
    public static final int TYPE_ACTION = 2;

    private int tabType;
    /**
     * A null title hides the tab's title view.
     */
    private String title;
    /**
     * Drawable resource ids; the strip skips setting an id of 0.
     */
    private int normalIcon;
    private int selectedIcon;
    private int scrollTopState;
    private int redDotState;
    /**
     * The strip uses this only for action tabs; when it is null, a tap on the action tab does
     * nothing.
     */
    private View.OnClickListener onClickListener;

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getScrollTopState() {
        return scrollTopState;
    }

    public void setScrollTopState(int scrollTopState) {
        this.scrollTopState = scrollTopState;
    }

    public int getRedDotState() {
        return redDotState;
    }

    public void setRedDotState(int redDotState) {
        this.redDotState = redDotState;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
