/*
 * Popup that shows how long the limited free period from NewUserTrainingInfoItem has left, as
 * days, hours and minutes. It can also show a button to the training detail screen. The
 * constructor builds the window and its content once, so the countdown is computed at construction
 * and is not updated afterwards. show anchors the popup below a view. The more button opens
 * NewUserTrainingDetailActivity and then closes the popup.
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
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;
import com.jaltelio.QDReader.ui.widget.ExtendRoundImageView;

public class NewUserTrainingPopup implements View.OnClickListener {
    private QDPopupWindow popupWindow;

    private View contentView;

    private TextView dayText;
    private TextView dayUnitText;
    private TextView hourText;
    private TextView hourUnitText;

    private Context context;

    public NewUserTrainingPopup(Context context, PopupWindow.OnDismissListener listener) {
        this.context = context;
        initPopup();
        // The dismiss listener can only be attached after initPopup, because that is where
        // popupWindow is created.
        popupWindow.setOnDismissListener(listener);
    }

    private void initPopup() {
        popupWindow = new QDPopupWindow(true, DensityUtil.dp2px((float) 5),
                DensityUtil.dp2px((float) 2));
        initContentView();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Outside touches go with a non-null background, set below, so that a tap outside can
        // close the popup on platforms that need a background for that.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.moreAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.newuser_training_detail_pro_dialog_layout, null);
        dayText = (TextView) contentView.findViewById(R.id.tvDay);
        dayUnitText = (TextView) contentView.findViewById(R.id.tvDayUnit);
        hourText = (TextView) contentView.findViewById(R.id.tvHour);
        hourUnitText = (TextView) contentView.findViewById(R.id.tvHourUnit);
        TextView minuteText = (TextView) contentView.findViewById(R.id.tvMinute);
        TextView hourMinuteText = (TextView) contentView.findViewById(R.id.tvHourMinute);
        // Milliseconds left until the end time; a time already past is clamped to 0 below, which
        // shows 00 in every field.
        long diffTime = NewUserTrainingInfoItem.getInstance().getLimitedFreeEndTime() - System.currentTimeMillis();
        long diffSecondTime = (diffTime < 0 ? 0 : diffTime) / 1000;
        // Example: 93,784,000 ms is 93,784 s, which gives 1 day (86,400 s) with 7,384 s left, then
        // 2 hours with 184 s left, then 3 minutes. The fields read 01, 02 and 03.
        long diffDay = diffSecondTime / (60 * 60 * 24);
        long diffHour = (diffSecondTime - diffDay * 60 * 60 * 24) / (60 * 60);
        long diffMinute = (diffSecondTime - diffDay * 60 * 60 * 24 - diffHour * 60 * 60) / 60;
        dayUnitText.setText(getString(R.string.tian));
        hourUnitText.setText(getString(R.string.xiaoshi));
        hourMinuteText.setText(getString(R.string.fenzhong));
        dayText.setText(diffDay > 0 ? formatTime(diffDay) : "00");
        hourText.setText(diffHour > 0 ? formatTime(diffHour) : "00");
        minuteText.setText(diffMinute > 0 ? formatTime(diffMinute) : "00");

        TextView goTrainingText = (TextView) contentView.findViewById(R.id.tvMoreBtn);
        // The button is shown only to free-reading users. Only free-reading users get the click listener.
        if (CloudConfig.getInstance().isFreeReadingUser()) {
            goTrainingText.setVisibility(View.VISIBLE);
            goTrainingText.setOnClickListener(this);
        } else {
            goTrainingText.setVisibility(View.GONE);
        }

        ExtendRoundImageView rightBelowBgView = (ExtendRoundImageView) contentView.findViewById(R.id.rightBelowBgView);
        rightBelowBgView.setRoundType(1);
        rightBelowBgView.setBorderWidth(0);
        rightBelowBgView.setCornerRadius(DensityUtil.dp2px(10f));
        rightBelowBgView.setBorderPadding(0);
        rightBelowBgView.setBorderColor(context.getResources().getColor(R.color.transparent));
    }

    /**
     * Pads to two digits: 7 becomes 07 and 0 becomes 00, while 10 or more is shown as is, so 123
     * days shows 123.
     */
    private String formatTime(long time) {
        return time >= 10 ? String.valueOf(time) : (time > 0 ? ("0" + String.valueOf(time)) : "00");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMoreBtn:
                openTrainingDetail();
                break;
        }
        // Runs after every click handled here, so the popup closes after navigation has started.
        dismissPopup();
    }


    public void show(View v) {
        // Shifts the popup left from the anchor's edge by half of the width the window reports.
        int xPos = -(popupWindow.getWidth() / 2);
        showAsDropDown(v, xPos, 0);
    }


    private void showAsDropDown(View parent, int x, int y) {
        // If showing throws, the exception is logged and the popup stays hidden.
        try {
            popupWindow.showAsDropDown(parent, x, y);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }


    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private String getString(int resId) {
        // Returns an empty string when there is no context, so the unit labels stay blank.
        return context == null ? "" : context.getString(resId);
    }

    private void openTrainingDetail() {
        Intent intentPublish = new Intent(context, NewUserTrainingDetailActivity.class);
        context.startActivity(intentPublish);
    }
}
