/*
 * Segmented tab bar built from two or three TextViews in a horizontal row. setTabText validates
 * the labels and calls refreshTabs, which creates or reuses the three tab views and applies text,
 * colors, padding, size and backgrounds. It then resets the selection to the left tab and re-adds
 * the views with click handlers. Style setters store their value and rebuild only once labels
 * exist, so they may be called before or after setTabText. Each click handler keeps exactly one
 * tab selected and reports its position to the OnTabClickListener only when the selection actually
 * changes.
 */
package com.jaltelio.QDReader.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

public class QDTabView extends LinearLayout {

    /**
     * The three tab views are null until the first refreshTabs. With two labels the center view
     * still exists but is GONE.
     */
    private TextView leftTab;
    private TextView rightTab;
    private TextView centerTab;
    private String[] tabTexts;
    private OnTabClickListener listener;
    private int horizontalPadding;
    private int verticalPadding;
    private float strokeWidth;
    private float cornerRadius;
    /**
     * selectedColor is used for the outer stroke and unselectedColor for the fill with three tabs.
     * Both are also the fallback text colors.
     */
    private int selectedColor;
    private int unselectedColor;

    private float tabTextSize;

    /**
     * R.color.transparent is the marker for "no custom text color". Both fields must be changed
     * away from it before they are used.
     */
    private int selectedTextColor = R.color.transparent;
    private int unselectedTextColor = R.color.transparent;
    /**
     * Set by setTabBackground so that refreshTabs keeps the custom tab backgrounds instead of
     * applying the default selector.
     */
    private boolean customBackground = false;

    public QDTabView(Context context) {
        super(context);
        initDefaults();
    }

    public QDTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    @TargetApi(11)
    public QDTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Loads sizes in pixels from dimension resources, then the default stroke and fill colors.
     */
    private void initDefaults() {
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.length_20);
        verticalPadding = getResources().getDimensionPixelSize(R.dimen.length_3);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.length_0_8);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.length_3);
        tabTextSize = getResources().getDimensionPixelSize(R.dimen.textsize_14);
        if (getContext() instanceof Activity) {
            unselectedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }
        selectedColor = ContextCompat.getColor(getContext(), R.color.color_4a4a4a);
        unselectedColor = ContextCompat.getColor(getContext(), R.color.color_d23e3b);
    }

    public void setOnTabViewClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 when the left tab is selected, 1 when the center tab is selected with three
     * labels, and 2 in every other case. Calling it before setTabText throws NullPointerException
     * on leftTab.
     */
    public int getSelectedTab() {
        if (leftTab.isSelected()) {
            return 0;
        } else if (centerTab.isSelected() && tabTexts.length == 3) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Each tab's selected flag is set to whether it matches the position. The right tab matches
     * the last index, 1 or 2. Null checks make this a no-op before the views exist.
     */
    public void setSelectedTab(int position) {
        if (leftTab != null) {
            leftTab.setSelected(position == 0);
        }
        if (centerTab != null) {
            centerTab.setSelected(position == 1);
        }
        if (rightTab != null) {
            rightTab.setSelected(position == tabTexts.length - 1);
        }
    }

    /**
     * 设置Tab内容
     *
     * @param texts tab的内容，只允许最多3项和最少2项
     */
    public void setTabText(String[] texts) {
        // Throws IllegalStateException for fewer than two or more than three labels, leaving the
        // current tabs unchanged.
        if (texts.length > 3 || texts.length < 2) {
            throw new IllegalStateException("tab页只允许有2项或3项");
        }
        tabTexts = texts;
        refreshTabs();
    }

    /**
     * 设置Tab字体大小
     */
    public void setTabTextSize(int tabTextSize) {
        // The argument is a dimension resource id, converted here to pixels. setHorizontalPadding
        // and setVerticalPadding take ids the same way.
        this.tabTextSize = getResources().getDimensionPixelSize(tabTextSize);
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置Tab选中字体颜色
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置Tab未选中字体颜色
     */
    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置Tab背景
     */
    public void setTabBackground(Drawable tabBackGround) {
        // Ignored until labels are set. The left tab gets the given drawable and the other two get
        // fresh copies from its constant state, so each tab draws its own selected state.
        if (tabTexts != null) {
            Drawable mCenterBackground = tabBackGround.getConstantState().newDrawable();
            Drawable mRightBackground = tabBackGround.getConstantState().newDrawable();
            leftTab.setBackgroundDrawable(tabBackGround);
            centerTab.setBackgroundDrawable(mCenterBackground);
            rightTab.setBackgroundDrawable(mRightBackground);
            customBackground = true;
            refreshTabs();
        }

    }

    /**
     * 设置选中色
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置未选中色
     */
    public void setUnSelectedColor(int unSelectedColor) {
        this.unselectedColor = unSelectedColor;
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置水平间的空白
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = getResources().getDimensionPixelSize(horizontalPadding);
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * 设置垂直间的空白
     */
    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = getResources().getDimensionPixelSize(verticalPadding);
        if (tabTexts != null) {
            refreshTabs();
        }
    }

    /**
     * Any exception during the rebuild is logged rather than thrown, which can leave the bar
     * partly updated.
     */
    private void refreshTabs() {
        try {
            setBackgroundDrawable(getBackGround());
            if (leftTab == null) {
                leftTab = new TextView(getContext());
            }
            if (centerTab == null) {
                centerTab = new TextView(getContext());
            }
            if (rightTab == null) {
                rightTab = new TextView(getContext());
            }
            // A single LayoutParams object with weight 1 and width 0 is shared, so the visible
            // tabs split the width equally.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            leftTab.setLayoutParams(params);
            rightTab.setLayoutParams(params);
            centerTab.setLayoutParams(params);
            leftTab.setSingleLine();
            centerTab.setSingleLine();
            rightTab.setSingleLine();
            leftTab.setText(tabTexts[0]);
            centerTab.setText(tabTexts[1]);
            // The right tab shows the last label. Example: with {"A","B"} both center and right
            // get "B", and the center is then hidden.
            rightTab.setText(tabTexts[tabTexts.length - 1]);
            leftTab.setTextColor(getTextColor());
            rightTab.setTextColor(getTextColor());
            centerTab.setTextColor(getTextColor());
            centerTab.setGravity(Gravity.CENTER);
            leftTab.setGravity(Gravity.CENTER);
            rightTab.setGravity(Gravity.CENTER);
            leftTab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            centerTab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            rightTab.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            leftTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            rightTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            centerTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

            if (!customBackground) {
                leftTab.setBackgroundResource(R.drawable.v6_interaction_tool_top_selector);
                centerTab.setBackgroundResource(R.drawable.v6_interaction_tool_top_selector);
                rightTab.setBackgroundResource(R.drawable.v6_interaction_tool_top_selector);
            }
            // Every rebuild, including one caused by a style setter, moves the selection back to
            // the left tab without calling the listener.
            leftTab.setSelected(true);
            rightTab.setSelected(false);
            centerTab.setSelected(false);
            // Clearing the children first keeps repeated rebuilds from adding the same views
            // twice.
            removeAllViews();
            addView(leftTab);
            addView(centerTab);
            if (tabTexts.length == 2) {
                centerTab.setVisibility(GONE);
            } else {
                centerTab.setVisibility(VISIBLE);
            }
            addView(rightTab);
            invalidate();

            leftTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!leftTab.isSelected()) {
                        leftTab.setSelected(true);
                        centerTab.setSelected(false);
                        rightTab.setSelected(false);
                        if (listener != null) {
                            listener.onTabClick(leftTab, 0);
                        }
                    }
                }
            });
            centerTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!centerTab.isSelected()) {
                        centerTab.setSelected(true);
                        leftTab.setSelected(false);
                        rightTab.setSelected(false);
                        if (listener != null) {
                            listener.onTabClick(centerTab, 1);
                        }
                    }
                }
            });
            rightTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!rightTab.isSelected()) {
                        rightTab.setSelected(true);
                        centerTab.setSelected(false);
                        leftTab.setSelected(false);
                        if (listener != null) {
                            // Reports 1 with two labels and 2 with three.
                            listener.onTabClick(rightTab, tabTexts.length - 1);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Rounded outline in selectedColor. The fill is unselectedColor with three tabs and
     * selectedColor with two.
     */
    private GradientDrawable getBackGround() {
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) strokeWidth, selectedColor);
        gd.setColor(tabTexts.length == 3 ? unselectedColor : selectedColor);
        gd.setCornerRadius(cornerRadius);
        return gd;
    }

    private ColorStateList getTextColor() {

        int[] mColor;
        // If either custom text color is still the marker, the pair falls back to the stroke and
        // fill colors; otherwise the custom colors are used.
        if (selectedTextColor == R.color.transparent || unselectedTextColor == R.color.transparent) {
            mColor = new int[]{unselectedColor, selectedColor};
        } else {
            mColor = new int[]{selectedTextColor, unselectedTextColor};
        }

        // ColorStateList takes the first matching row, so the selected state picks the first color
        // and any other enabled tab picks the second.
        int[][] mStatus = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
        };

        ColorStateList colorStateList = new ColorStateList(mStatus, mColor);
        return colorStateList;
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }

    public TextView getLeftTab() {
        return leftTab;
    }

    public TextView getRightTab() {
        return rightTab;
    }

    public TextView getCenterTab() {
        return centerTab;
    }

}
