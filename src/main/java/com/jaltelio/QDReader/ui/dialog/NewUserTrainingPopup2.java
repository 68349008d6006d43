/*
 * Builds a dropdown popup that shows how much of the limited-free period is left, with an optional
 * button that opens the detail screen. The constructor inflates and sets up the window once and
 * works out the remaining time at that moment, so the numbers do not count down while the popup
 * stays open. show() anchors it below a view, and a click on the registered button opens the
 * detail activity and then dismisses the popup.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;

public class NewUserTrainingPopup2 implements View.OnClickListener {
    private Context context;
    private View contentView;
    private QDPopupWindow popupWindow;

    private TextView dayView;
    private TextView dayUnitView;
    private TextView hourView;
    private TextView hourUnitView;

    public NewUserTrainingPopup2(Context context, PopupWindow.OnDismissListener listener) {
        this.context = context;
        initPopup();
        // popupWindow is only created inside initPopup, so the caller's dismiss listener can be
        // attached only after it.
        popupWindow.setOnDismissListener(listener);
    }

    private void initPopup() {
        popupWindow = new QDPopupWindow(true,
                DensityUtil.dp2px(5.0f),
                DensityUtil.dp2px(2.0f));
        initContentView();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.moreAnimation);
        // On older Android versions a PopupWindow with no background does not close on outside
        // touches or the back key, so an empty drawable is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.newuser_training_detail_dialog_layout, null);
        dayView = (TextView) contentView.findViewById(R.id.tvDay);
        dayUnitView = (TextView) contentView.findViewById(R.id.tvDayUnit);
        hourView = (TextView) contentView.findViewById(R.id.tvHour);
        hourUnitView = (TextView) contentView.findViewById(R.id.tvHourUnit);

        TextViewUtil.applyRegularFont(dayView);
        TextViewUtil.applyRegularFont(hourView);

        // Remaining milliseconds until the free period ends; once the end has passed this is
        // clamped to 0, so the popup shows zero instead of a negative count.
        long leftTime = NewUserTrainingInfoItem.getInstance().getLimitedFreeEndTime() - System.currentTimeMillis();
        if (leftTime < 0) {
            leftTime = 0;
        }

        // Converted to seconds and split with integer division. For example, 93780 s gives 1 day,
        // (93780 % 86400) / 3600 = 2 hours and (93780 % 3600) / 60 = 3 minutes.
        leftTime /= 1000;
        long days = leftTime / (60 * 60 * 24);
        long hours = (leftTime % (60 * 60 * 24)) / 3600;
        long minutes = (leftTime % 3600) / 60;

        // The day slot is only turned visible when a larger unit exists; otherwise it keeps the
        // visibility it was inflated with.
        if (days > 0 || hours > 0) {
            dayView.setVisibility(View.VISIBLE);
            dayUnitView.setVisibility(View.VISIBLE);
        }

        if (days > 0) {
            dayView.setText(String.valueOf(days));
            dayUnitView.setText(getResString(R.string.tian));
            hourView.setText(String.valueOf(hours));
            hourUnitView.setText(getResString(R.string.shi));
        } else if (hours > 0) {
            dayView.setText(String.valueOf(hours));
            dayUnitView.setText(getResString(R.string.shi));
            hourView.setText(String.valueOf(minutes));
            hourUnitView.setText(getResString(R.string.fen));
        } else {
            hourView.setText(String.valueOf(minutes));
            hourUnitView.setText(getResString(R.string.fen));
        }


        TextView moreBtn = (TextView) contentView.findViewById(R.id.tvMoreBtn);
        // The button gets a listener only for free-reading users; otherwise it is hidden and
        // cannot reach onClick.
        if (CloudConfig.getInstance().isFreeReadingUser()) {
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(this);
        } else {
            moreBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMoreBtn:
                openDetailActivity();
                break;
        }

        // Runs for every view id, so the popup closes after any handled click.
        dismissPopup();
    }

    /**
     * 显示弹出菜单
     */
    public void show(View view) {
        // Shifts the popup 70dp to the left of the anchor's left edge, with no vertical offset.
        showAsDropDown(view, -DensityUtil.dp2px(70.0f), 0);
    }

    private void showAsDropDown(View view, int offsetX, int offsetY) {
        try {
            popupWindow.showAsDropDown(view, offsetX, offsetY);
        } catch (Exception ex) {
            // A failure to show is logged and not rethrown, so the popup simply does not appear.
            Logger.exception(ex);
        }
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private String getResString(int id) {
        // A null context gives an empty string instead of throwing.
        return context == null ? "" : context.getString(id);
    }

    private void openDetailActivity() {
        Intent intent = new Intent(context, NewUserTrainingDetailActivity.class);
        context.startActivity(intent);
    }
}
