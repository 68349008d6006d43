/*
 * Demonstrates header styles: two flow radio groups pick a left-side title style and a right-side
 * accessory. A change in either group restyles the header from both groups' current selections.
 * Both listeners read each group's checked index and call applyHeaderStyle, which applies the left
 * case first and then the right case, so the result never depends on which group fired. The
 * initial checks are made after the listeners are registered, so the first header is built by the
 * same path as later changes.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.QDFlowRadioGroup;

import java.util.HashMap;

public class QDComponentTitleActivity extends BaseActivity {
    private QDFlowRadioGroup leftGroup;
    private QDFlowRadioGroup rightGroup;
    private TextView titleView;
    private TextView moreView;
    private RelativeLayout titleContainer;
    private LinearLayout rightContainer;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private LinearLayout timeCountContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_title);

        titleView = findViewById(R.id.tvTitle);
        moreView = findViewById(R.id.tvMore);
        leftGroup = findViewById(R.id.leftGroup);
        rightGroup = findViewById(R.id.rightGroup);

        titleContainer = findViewById(R.id.titleLayout);
        timeCountContainer = findViewById(R.id.timeCountLayout);
        hoursView = findViewById(R.id.tv_hours);
        minutesView = findViewById(R.id.tv_minutes);
        secondsView = findViewById(R.id.tv_seconds);
        rightContainer = findViewById(R.id.rightLayout);

        setTitle("标题");
        setSubTitle("Title");

        leftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button indexes, not view ids, are passed, so the switch cases in
                // applyHeaderStyle follow the order of the buttons within each group.
                int leftId=leftGroup.getCheckedRadioButtonIndex();
                int rightId=rightGroup.getCheckedRadioButtonIndex();
                applyHeaderStyle(leftId, rightId);
            }
        });
        rightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int leftId=leftGroup.getCheckedRadioButtonIndex();
                int rightId=rightGroup.getCheckedRadioButtonIndex();
                applyHeaderStyle(leftId, rightId);
            }
        });
        // Made after both listeners exist, so each check runs applyHeaderStyle; if the right
        // group's index matches no case during the first call, the right-hand views are simply
        // left untouched.
        leftGroup.check(R.id.rbLeft1);
        rightGroup.check(R.id.rbRight3);

        // Applied once here; applyHeaderStyle only toggles the visibility of these views'
        // container and never changes their font.
        TextViewUtil.applyRegularFont(hoursView);
        TextViewUtil.applyRegularFont(minutesView);
        TextViewUtil.applyRegularFont(secondsView);

        withParams(this, new HashMap<>());
    }

    /**
     * Cases are button indexes: 0 to 4 on the left and 0 to 5 on the right. Neither switch has a
     * default, so an index outside those ranges leaves that half of the header as it was.
     */
    private void applyHeaderStyle(int left, int right) {

        // The params object is edited in place, so a rule set by one case stays until a later case
        // overrides it; heights on titleContainer are mutated in place the same way.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        switch (left) {
            case 0:
                // Cases 0 and 1 share height, size, colour and bold font, and differ only in
                // whether the countdown row is shown.
                titleContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_52);
                timeCountContainer.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels; without it,
                // setTextSize would treat the value as sp and scale it again.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.qd_fontsize_20));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                titleView.setText("标题");
                TextViewUtil.applyBoldFont(titleView);
                break;
            case 1:
                titleContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_52);
                timeCountContainer.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.qd_fontsize_20));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                titleView.setText("标题");
                TextViewUtil.applyBoldFont(titleView);
                break;
            case 2:
                titleContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_40);
                timeCountContainer.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.qd_fontsize_16));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                titleView.setText("标题");
                // createFromAsset loads the font on every call and throws a RuntimeException if
                // the asset path is not found.
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DFPKingGothicGB_Medium.ttf"));
                break;
            case 3:
                titleContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_38);
                timeCountContainer.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.qd_fontsize_14));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                titleView.setText("标题");
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DFPKingGothicGB_Medium.ttf"));
                break;
            case 4:
                titleContainer.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.length_36);
                timeCountContainer.setVisibility(View.GONE);
                // addRule with 0 as the anchor removes the bottom alignment that cases 0 to 3 set,
                // before centring vertically.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.qd_fontsize_12));
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));
                titleView.setText("标题");
                titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DFPKingGothicGB_Light.ttf"));
                break;
        }
        switch (right) {
            case 0:
                // Case 0 hides both views; cases 1 to 4 show moreView with different text, colour
                // and icon; case 5 shows the separate rightContainer instead.
                moreView.setVisibility(View.GONE);
                rightContainer.setVisibility(View.GONE);
                break;
            case 1:
                moreView.setVisibility(View.VISIBLE);
                rightContainer.setVisibility(View.GONE);
                moreView.setText("描述");
                moreView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                // Clears any icon left on the reused moreView by cases 2 to 4.
                moreView.setCompoundDrawables(null,null,null,null);
                break;
            case 2:
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.more_icon);
                // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the
                // drawable's own bounds, so each icon is given a 14dp square before it is
                // attached.
                drawable.setBounds(0, 0, dpToPx(14), dpToPx(14));
                moreView.setVisibility(View.VISIBLE);
                rightContainer.setVisibility(View.GONE);
                moreView.setText("更多");
                // Padding is set back to zero because case 4 sets 6dp on the same view.
                moreView.setCompoundDrawablePadding(DensityUtil.dip2px(0.0f));
                moreView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                moreView.setCompoundDrawables(null,null,drawable,null);
                break;
            case 3:
                Drawable drawable2 = ContextCompat.getDrawable(this, R.drawable.v7_ic_shuaxin_huise);
                drawable2.setBounds(0, 0, dpToPx(14), dpToPx(14));
                moreView.setVisibility(View.VISIBLE);
                rightContainer.setVisibility(View.GONE);
                // The text is cleared so only the icon shows.
                moreView.setText("");
                moreView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
                moreView.setCompoundDrawables(null,null,drawable2,null);
                break;
            case 4:
                Drawable drawable3 = ContextCompat.getDrawable(this, R.drawable.v7_ic_xiepinglun_lanse);
                drawable3.setBounds(0, 0, dpToPx(14), dpToPx(14));
                moreView.setVisibility(View.VISIBLE);
                rightContainer.setVisibility(View.GONE);
                moreView.setText("操作");
                moreView.setTextColor(ContextCompat.getColor(this, R.color.color_5d78c9));
                moreView.setCompoundDrawablePadding(DensityUtil.dip2px(6.0f));
                // The icon is placed on the left here, while cases 2 and 3 put it on the right.
                moreView.setCompoundDrawables(drawable3,null,null,null);
                break;
            case 5:
                // moreView is hidden but keeps whatever text and icon the last case gave it.
                rightContainer.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
                break;
        }

    }
}
