/*
 * Shows a horizontal bar of text buttons in a popup with an arrow, and reports the index of the
 * button tapped. setItems rebuilds one TextView per string inside the container; each tap passes
 * that button's index to the listener and dismisses the popup. The two show methods measure the
 * container, center the bar horizontally on the screen, and align it vertically with the anchor,
 * assuming a bar height of 43 dp. Neither show method does anything while the popup is already
 * showing. Call setItems before showing, so that the measured width includes the buttons.
 */
package com.jaltelio.QDReader.ui.actionsheet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class OperateBarPopup extends QDPopupWindow {

    private Context context;
    View contentView;
    private LinearLayout container;
    private ArrayList<String> items;
    private int selectedIndex;

    public OperateBarPopup(Context cxt) {
        super(cxt);
        this.context = cxt;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_horizontal_operate_bar_layout, null);
        container = (LinearLayout) contentView.findViewById(R.id.llButtonContainer);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setArrow(3, R.drawable.v7_ic_arraw_bottom, R.drawable.v7_ic_arraw_bottom);
        setArrowMargin(DensityUtil.dp2px(4f), 1);
        setShowArrow(true);
        setOutsideTouchable(true);
        // Setting a background drawable is what lets the outside-touch setting dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.PopupAlphaAnimation);
    }

    /**
     * Each call first removes the previous buttons. Each new button has white text, 16-unit
     * horizontal padding, wrap-content width and match-parent height. The loop copies the index
     * into a final variable so each click handler reports its own position. A null listener only
     * dismisses.
     */
    public void setItems(ArrayList<String> items, int selectedIndex, final OperateItemListener listener){
        this.items = items;
        this.selectedIndex = selectedIndex;
        container.removeAllViews();
        for(int i=0; i< items.size(); i++){
            final String item = items.get(i);
            final int index = i;
            TextView tvBuyBook = new TextView(context);
            tvBuyBook.setTextColor(ContextCompat.getColor(context, R.color.white));
            // The pixel size from the dimension resource is applied with COMPLEX_UNIT_PX, so it is
            // not scaled a second time.
            tvBuyBook.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.qd_fontsize_14));
            tvBuyBook.setPadding(context.getResources().getDimensionPixelSize(R.dimen.length_16), 0, context.getResources().getDimensionPixelSize(R.dimen.length_16), 0);

            tvBuyBook.setText(item);
            tvBuyBook.setBackgroundResource(R.drawable.item_bg_transparent);
            tvBuyBook.setGravity(Gravity.CENTER);
            tvBuyBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(index);
                    }
                    dismiss();
                }
            });

            container.addView(tvBuyBook, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    public void showNearAnchor(final View anchor){
        // measure(0, 0) passes UNSPECIFIED specs, which gives the bar's natural size from its
        // buttons.
        container.measure(0, 0);
        int popWidth = container.getMeasuredWidth();
        int popHeight = container.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorHeight = anchor.getMeasuredHeight();
        int popRecommendHeightValue = DensityUtil.dp2px(43f);

        int x = (ScreenUtil.getScreenWidth() - popWidth) / 2;
        // Centers a bar of popRecommendHeightValue on the anchor. Example: anchor top 500, anchor
        // height 120 and 43 dp = 129 px give 500 + (-9)/2 = 500 - 4 = 496, because integer
        // division truncates toward zero.
        int y = location[1] + (anchorHeight - popRecommendHeightValue) / 2;

        // Clamps y between the status bar height and the last position at which a full 43 dp bar
        // still ends above the navigation bar.
        if (y < ScreenUtil.getStatusBarHeight()) {
            y = ScreenUtil.getStatusBarHeight();
        } else if (y > ScreenUtil.getScreenHeight()- ScreenUtil.getNavigationBarHeight() - popRecommendHeightValue){
            y = ScreenUtil.getScreenHeight()- ScreenUtil.getNavigationBarHeight() - popRecommendHeightValue;
        }
        if (!isShowing()) {
            // The popup is made focusable just before showing, so it takes key events while it is
            // open.
            setFocusable(true);
            showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

    }

    /**
     * Uses the same centering as showNearAnchor, plus the caller's vertical offset. It does not
     * clamp to the screen, positions relative to parent, and leaves focusability unchanged.
     */
    public void showAtOffset(View parent, final View anchor, int verticalOffset){
        container.measure(0, 0);
        int popWidth = container.getMeasuredWidth();
        int popHeight = container.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorHeight = anchor.getMeasuredHeight();
        int popRecommendHeightValue = DensityUtil.dp2px(43f);

        int x = (ScreenUtil.getScreenWidth() - popWidth) / 2;
        int y = location[1] + (anchorHeight - popRecommendHeightValue) / 2 + verticalOffset;

        if (!isShowing()) {
            showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }

    }



    public interface OperateItemListener{
        void onItemClick(int index);
    }
}
