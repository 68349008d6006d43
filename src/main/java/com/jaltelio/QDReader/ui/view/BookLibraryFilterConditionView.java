/*
 * Shows the book-library filter as a vertical stack of rows, one inflated row per
 * BookLibraryFilterLineItem, each holding a primary GroupLayout of RadioButtons and a secondary
 * GroupLayout that appears only when the chosen primary item carries its own line. setFilterData
 * must come first: it stores the site type and rows, matches the number of row views to the data,
 * then bindItems builds the buttons and preselects. Checking a button records its index in the
 * line item and in the group's tag, restyles the row, shows or hides the secondary row and
 * notifies the listener. Those stored selected indices are the shared state that getSelectionIds
 * turns into a query string and getSelectionNames into a display label.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jaltelio.QDReader.component.entity.BookLibraryFilterItem;
import com.jaltelio.QDReader.component.entity.BookLibraryFilterLineItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 筛选条件
 */
public class BookLibraryFilterConditionView extends LinearLayout {

    public interface FilterSelectionListener {
        void onSelectionChanged(String str);
        void onSiteTypeSelected(long siteId);
    }

    private int screenWidth;

    private int smallMargin;
    private int mediumMargin;
    private int largeMargin;

    /**
     * Only used by bindItems to decide which item of the first row starts out selected.
     */
    private int siteTypeId = QDBookType.TEXT_BOY.getValue();
    /**
     * Starts false and is only changed around the preselection in fillRadioGroup, so no listener
     * call is made until some preselected button has been checked; from then on it stays true.
     */
    private boolean callbackEnabled;
    private ArrayList<BookLibraryFilterLineItem> lineItems;
    private FilterSelectionListener selectionListener;

    public BookLibraryFilterConditionView(Context context) {
        super(context);
        initView();
    }

    public BookLibraryFilterConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookLibraryFilterConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(LinearLayout.SHOW_DIVIDER_END);
        setDividerDrawable(loadDrawable(R.drawable.v7_divider_line_shape));

        screenWidth = ScreenUtil.getScreenWidth();
        smallMargin = DensityUtil.dp2px(4f);
        mediumMargin = smallMargin * 2;
        largeMargin = mediumMargin * 2;
    }

    private Drawable loadDrawable(int drawableId) {
        return ContextCompat.getDrawable(getContext(), drawableId);
    }

    private String loadString(int stringId) {
        return getContext().getString(stringId);
    }

    public void setCheckedChangedListener(FilterSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only groups that are currently visible are touched, so a hidden secondary row keeps its
        // old enabled state.
        for (int i = 0; i < getChildCount(); i++) {
            //一级筛选
            LinearLayout primaryClassifyGroup = (LinearLayout) getChildAt(i).findViewById(R.id.primaryRadioGroup);
            if (primaryClassifyGroup != null && primaryClassifyGroup.getVisibility() == View.VISIBLE) {
                setGroupEnabled(primaryClassifyGroup, enabled);
            }
            //二级筛选
            LinearLayout secondaryClassifyGroup = (LinearLayout) getChildAt(i).findViewById(R.id.secondaryRadioGroup);
            if (secondaryClassifyGroup != null && secondaryClassifyGroup.getVisibility() == View.VISIBLE) {
                secondaryClassifyGroup.setMinimumWidth(screenWidth);
                setGroupEnabled(secondaryClassifyGroup, enabled);
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Each button is enabled or disabled individually as well as the group itself.
     */
    private void setGroupEnabled(LinearLayout radioGroupLayout, boolean enabled) {
        int size = radioGroupLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            radioGroupLayout.getChildAt(i).setEnabled(enabled);
        }
        radioGroupLayout.setEnabled(enabled);
    }

    public void setFilterData(int siteTypeId, ArrayList<BookLibraryFilterLineItem> lineItems) {
        this.siteTypeId = siteTypeId;
        this.lineItems = lineItems;
        // Row views are synced before binding so that bindItems finds one row for each line item.
        syncChildViews(getChildCount(), getDataSize());
        bindItems();
    }

    /**
     * Example: with 5 rows and 3 items, the rows at positions 3 and 4 are removed; with 2 rows and
     * 4 items, two new rows are inflated at full width and wrapped height. Any exception is logged
     * and leaves the rows as far as they got.
     */
    private void syncChildViews(final int currCount, final int newCount) {
        try {
            if (currCount > newCount) {
                removeViews(newCount, currCount - newCount);
            } else {
                int loopSize = newCount - currCount;
                int i = 0;
                while (i < loopSize) {
                    addView(LayoutInflater.from(getContext()).inflate(R.layout.item_booklibrary_filterline, null), -1, -2);
                    i++;
                }
            }

            int childCount = getChildCount();
            // Every row's bottom margin is rewritten, so a row that was last before loses its 8dp
            // margin and only the new last row has it.
            for (int i = 0; i < childCount; i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                params.setMargins(0, 0, 0, i == childCount - 1 ? DensityUtil.dp2px(8f) : 0);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 根据数据设置子项
     */
    private void bindItems() {
        // Binds only as many rows as both views and data exist for.
        int minLoop = Math.min(getChildCount(), getDataSize());
        for (int i = 0; i < minLoop; i++) {
            //一级筛选
            final GroupLayout primaryRadioGroup = (GroupLayout) getChildAt(i).findViewById(R.id.primaryRadioGroup);
            //二级筛选
            final GroupLayout secondaryRadioGroup = (GroupLayout) getChildAt(i).findViewById(R.id.secondaryRadioGroup);
            if (secondaryRadioGroup != null) {
                secondaryRadioGroup.setMinimumWidth(screenWidth);
            }

            if (lineItems != null && lineItems.size() > i) {
                final BookLibraryFilterLineItem lineItem = lineItems.get(i);
                // The first row is treated as the region row: its selection is reset to the first
                // item whose id equals siteTypeId, or to 0 if none match. Example: siteTypeId 2
                // with item ids 1, 2, 3 selects index 1.
                if (i == 0 && lineItem != null) {
                    //区域
                    int checkIndex = 0;
                    for (int innerIndex = 0; innerIndex < lineItem.getSize(); innerIndex++) {
                        BookLibraryFilterItem item = lineItem.getFilterItemAt(innerIndex);
                        if (item != null && siteTypeId == item.getId()) {
                            checkIndex = innerIndex;
                            break;
                        }
                    }
                    lineItem.setSelectedIndex(checkIndex);
                }
                fillRadioGroup(primaryRadioGroup, secondaryRadioGroup, lineItem);
            }
        }
        // Sent with an empty key, so a listener that is enabled gets onSelectionChanged with the
        // current names rather than a site-type callback.
        notifySelectionChanged("");
    }


    /**
     * 设置筛选地一级数据
     *
     * @param primaryRadioGroup 第一级
     * @param lineItem          第一级数据
     */
    private void fillRadioGroup(final GroupLayout primaryRadioGroup, final GroupLayout secondaryRadioGroup, final BookLibraryFilterLineItem lineItem) {
        // Rebuilds the row from scratch; it is used for primary rows and, through
        // showSecondaryGroup, for secondary rows, which are passed no further secondary group.
        if (primaryRadioGroup != null && lineItem != null) {
            primaryRadioGroup.removeAllViews();
            // Resets the row's horizontal scroll to the start once the new buttons have been laid
            // out.
            scrollChildIntoView(primaryRadioGroup, null);
            for (int innerIndex = 0; innerIndex < lineItem.getSize(); innerIndex++) {
                final RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_booklibrary_filter, primaryRadioGroup, false);
                final BookLibraryFilterItem item = lineItem.getFilterItemAt(innerIndex);
                // A null item gets no button, but innerIndex still advances, so margins and
                // selection still follow data positions.
                if (item != null) {
                    radioButton.setText(item.getName());
                    primaryRadioGroup.addView(radioButton);
                    LayoutParams layoutParams = (LayoutParams) radioButton.getLayoutParams();
                    // With a 4dp small margin, medium is 8dp and large 16dp: the first button gets
                    // 16dp on its left, the last 16dp on its right, the rest 4dp at each side. A
                    // row of one item only takes the first branch.
                    if (innerIndex == 0) {
                        layoutParams.setMargins(largeMargin, mediumMargin, smallMargin, mediumMargin);
                    } else if (innerIndex == lineItem.getSize() - 1) {
                        layoutParams.setMargins(smallMargin, mediumMargin, largeMargin, mediumMargin);
                    } else {
                        layoutParams.setMargins(smallMargin, mediumMargin, smallMargin, mediumMargin);
                    }
                    radioButton.setLayoutParams(layoutParams);
                    // Captured so the listener records the data index of this button, not whatever
                    // position it has when clicked.
                    final int index = innerIndex;
                    final String key = lineItem.getKey();
                    lineItem.getLevel();
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            RadioButton radioButton = (RadioButton) compoundButton;
                            // Unchecking (b false) does nothing here; the new selection does all
                            // the work.
                            if (b) {
                                // Must run before setTag, because clearChecks reads the tag to
                                // find and uncheck the previously checked button.
                                clearChecks(primaryRadioGroup);
                                //当前选中索引
                                primaryRadioGroup.setTag(index);
                                //记录选中项索引
                                lineItem.setSelectedIndex(index);

                                //显示二级目录
                                boolean isShow = showSecondaryGroup(secondaryRadioGroup, lineItem);
                                // Styled after the secondary row is decided, since the bottom
                                // margin depends on whether that row is shown.
                                styleButton(radioButton, true, isShow);
                                //筛选改变，通知
                                notifySelectionChanged(key);
                                scrollChildIntoView(primaryRadioGroup, radioButton);
                            }
                        }
                    });
                    //RadioButton点击处理事件
                    radioButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((RadioButton) v).isChecked()) {
                                showSecondaryGroup(secondaryRadioGroup, lineItem);
                            }
                        }
                    });
                    // Checking the preselected button still runs the check listener, so styling,
                    // tag, secondary row and scrolling are applied; only the listener notification
                    // is suppressed.
                    if (innerIndex == lineItem.getSelectedIndex()) {
                        callbackEnabled = false; //默认选中，不回调
                        radioButton.setChecked(true);
                        callbackEnabled = true;
                    }
                }
            }

            try {
                //设置筛选数据
                primaryRadioGroup.setAdapter(new GroupAdapter() {
                    @Override
                    public Object getItem(int index) {
                        // Positions outside the row's items return null.
                        if (index > -1 && index < (lineItem == null ? 0 : lineItem.getSize())) {
                            return lineItem.getFilterItemAt(index);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * RadioButton移动到最好显示
     *
     * @param primaryRadioGroup 一级筛选
     * @param checkedChild      选中的子项
     */
    private void scrollChildIntoView(final LinearLayout primaryRadioGroup, final View checkedChild) {
        // Posted so it runs after layout, when the child's left and right edges are valid; a
        // parent that is not a HorizontalScrollView fails the cast, which is caught and logged.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    HorizontalScrollView scrollView = (HorizontalScrollView) primaryRadioGroup.getParent();
                    if (checkedChild == null) {
                        scrollView.scrollTo(0, 0);
                    } else {
                        int scrollX = scrollView.getScrollX();
                        int left = checkedChild.getLeft();
                        int right = checkedChild.getRight();
                        // With screenWidth 1080, mediumMargin 8, scrollX 300 and left 200 it
                        // scrolls to 192; with scrollX 0 and right 1200 it scrolls to 128. A child
                        // already fully on screen causes no scroll.
                        if (left < scrollX) {
                            scrollView.scrollTo(Math.max(0, left - mediumMargin), 0);
                        } else if (right > scrollX + screenWidth) {
                            scrollView.scrollTo(Math.max(0, right + mediumMargin - screenWidth), 0);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * 清除所有RadioButton的选中状态
     *
     * @param radioGroupLayout 一级筛选项
     */
    private void clearChecks(LinearLayout radioGroupLayout) {
        if (radioGroupLayout != null) {
            // Stays -1 when there is no tag or the tag is not an int, in which case every button
            // is restyled but none is unchecked.
            int oldBtnIndex = -1;
            try {
                oldBtnIndex = radioGroupLayout.getTag() == null ? -1 : (int) radioGroupLayout.getTag();
            } catch (Exception e) {
                Logger.exception(e);
            }

            int childCount = radioGroupLayout.getChildCount();
            // Every child is assumed to be a RadioButton; unchecking the old one fires its
            // listener with false, which does nothing.
            for (int i = 0; i < childCount; i++) {
                RadioButton button = (RadioButton) radioGroupLayout.getChildAt(i);
                styleButton(button, false, false);
                if (i == oldBtnIndex) {
                    button.setChecked(false);
                }
            }
        }
    }

    /**
     * 设置RadioButton样格式
     *
     * @param radioButton RadioButton
     * @param isSelected  是否选中当前选项
     * @param isShow      是否显示二级目录
     */
    private void styleButton(RadioButton radioButton, boolean isSelected, boolean isShow) {
        LayoutParams layoutParams = (LayoutParams) radioButton.getLayoutParams();
        // A selected button over a visible secondary row loses its bottom margin so it sits
        // against that row; every other case keeps medium top and bottom margins.
        if (isSelected && isShow) {
            layoutParams.topMargin = mediumMargin;
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.topMargin = mediumMargin;
            layoutParams.bottomMargin = mediumMargin;
        }
        radioButton.setLayoutParams(layoutParams);
        // Selected buttons get bold text, the red text color and the tinted rounded background;
        // unselected ones get the dark text color and a transparent background.
        radioButton.getPaint().setFakeBoldText(isSelected);
        radioButton.setTextColor(ContextCompat.getColor(getContext(), isSelected ? R.color.color_ed424b : R.color.color_3b3f47));
        radioButton.setBackgroundDrawable(loadDrawable(isSelected ? R.drawable.rectangle_solid_fff5f5_radius_3_shape : R.drawable.transparent));
    }

    /**
     * 选中某项时，根据数据决定是否显示二级目录
     *
     * @param radioGroupLayout 二级筛选项
     * @param lineItem         选中的一级筛选数据项
     * @return 是否显示二级筛选项
     */
    private boolean showSecondaryGroup(GroupLayout radioGroupLayout, BookLibraryFilterLineItem lineItem) {
        // Returns false when no secondary group is passed, which is why buttons inside a secondary
        // row never open a further row.
        boolean hasChild = false;
        if (radioGroupLayout != null) {
            //获取选中的二级数据项
            BookLibraryFilterLineItem secondaryItem = lineItem == null ? null : lineItem.getSelectedSecondaryLineItem();
            if (secondaryItem != null) {
                radioGroupLayout.setVisibility(VISIBLE);
                //绑定二级筛选数据
                fillRadioGroup(radioGroupLayout, null, secondaryItem);
                hasChild = true;
            } else {
                radioGroupLayout.setVisibility(GONE);
            }
        }
        return hasChild;
    }

    /**
     * 拼装筛选条件
     *
     * @return 拼装好的筛选参数
     */
    public String getSelectionIds() {
        // Example: rows SiteType id 2, Orders id 3, Category id 5 with a selected secondary Sub id
        // 7 give "siteId=2&filters=" plus the encoded "Category=5,Sub=7" plus "&order=3". Without
        // SiteType or Orders rows, siteId falls back to the TEXT_BOY value and order to 0.
        StringBuilder finalKeys = new StringBuilder();
        long siteId = QDBookType.TEXT_BOY.getValue();
        long order = 0;
        for (int i = 0, size = lineItems == null ? 0 : lineItems.size(); i < size; i++) {
            BookLibraryFilterLineItem filterItem = lineItems.get(i);
            if (filterItem != null) {
                //当前选中的一级key
                String key = filterItem.getKey();
                //当前选中的一级项
                BookLibraryFilterItem filterItem1 = filterItem.getSelectedItem();
                if (!FormatUtils.isBlank(key) && filterItem1 != null) {
                    // The SiteType and Orders keys go into their own parameters and never into the
                    // filters list; keys are compared ignoring case here.
                    if ("SiteType".equalsIgnoreCase(key)) {
                        //区域
                        siteId = filterItem1.getId();
                    } else if ("Orders".equalsIgnoreCase(key)) {
                        //排序
                        order = filterItem1.getId();
                    } else if (!FormatUtils.isBlank(key) && filterItem1.getId() != 0) {
                        if (finalKeys.length() > 0) {
                            finalKeys.append(",");
                        }
                        finalKeys.append(key).append("=").append(filterItem1.getId());
                    }
                }
                //二级筛选项
                BookLibraryFilterLineItem lineItem2 = filterItem.getSelectedSecondaryLineItem();
                // The secondary selection is read for every row, whatever the primary key, and is
                // also skipped when its id is 0 or its key is blank.
                if (lineItem2 != null) {
                    String key2 = lineItem2.getKey();
                    //二级筛选项选中项
                    BookLibraryFilterItem filterItem2 = lineItem2.getSelectedItem();
                    long id2 = filterItem2 == null ? 0 : filterItem2.getId();
                    if (!FormatUtils.isBlank(key2) && id2 != 0) {
                        if (finalKeys.length() > 0) {
                            finalKeys.append(",");
                        }
                        finalKeys.append(key2).append("=").append(filterItem2.getId());
                    }
                }
            }
        }
        // URLEncoder percent-encodes the "=" and "," of the filters list so the whole list stays
        // one query value.
        return String.format("siteId=%1$d&filters=%2$s&order=%3$d", siteId, URLEncoder.encode(finalKeys.toString()), order);
    }

    /**
     * 筛选名称拼装，由一级key对应的数据拼装
     *
     * @return 筛选名称
     */
    public String getSelectionNames() {
        // Example: selected "Fantasy" with secondary "Eastern" selected at an index above 0 gives
        // "Fantasy·Eastern"; primary names starting with the R.string.quanbu text and secondary
        // selections at index 0 are left out.
        StringBuilder filterNames = new StringBuilder();
        for (int i = 0; i < getDataSize(); i++) {
            BookLibraryFilterLineItem filterLineItem = lineItems.get(i);
            if (filterLineItem != null) {
                BookLibraryFilterItem filterItem = filterLineItem.getSelectedItem();
                if (filterItem != null && !filterItem.getName().startsWith(loadString(R.string.quanbu))) {
                    if (filterNames.length() > 0) {
                        filterNames.append("·");
                    }
                    filterNames.append(filterItem.getName());
                }

                BookLibraryFilterLineItem secondaryFilterLineItem = filterLineItem.getSelectedSecondaryLineItem();
                if (secondaryFilterLineItem != null && secondaryFilterLineItem.getSelectedIndex() > 0) {
                    if (filterNames.length() > 0) {
                        filterNames.append("·");
                    }
                    filterNames.append(secondaryFilterLineItem.getSelectedItem().getName());
                }
            }
        }
        return filterNames.toString();
    }

    /**
     * 筛选项改变，通知显示条件
     */
    private void notifySelectionChanged(String changedType) {
        // Here the key must match "SiteType" exactly, and the site id comes from the first row's
        // selected item, narrowed to int before being passed on as a long.
        if (callbackEnabled && selectionListener != null) {
            if ("SiteType".equals(changedType)) {
                selectionListener.onSiteTypeSelected((int) lineItems.get(0).getSelectedItem().getId());
            } else {
                selectionListener.onSelectionChanged(getSelectionNames());
            }
        }
    }

    public int getDataSize() {
        return lineItems == null ? 0 : lineItems.size();
    }
}
