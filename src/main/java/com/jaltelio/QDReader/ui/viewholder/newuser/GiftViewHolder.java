/*
 * Renders the new-user gift card and claims it through NewUserTrainingApi.receiveGift. bindData
 * picks the button label, color and enabled state from isAvailable and stores the item as the
 * button's tag. On success the callback reads that tag back, sets status 1 and calls onAction on
 * the callback.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.splash.TaskDialogHelper;
import com.jaltelio.QDReader.component.api.NewUserTrainingApi;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailGiftItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.traditional.R;

public class GiftViewHolder extends BaseNewUserViewHolder {
    private TextView actionButton;
    private TextView subtitleText;
    private TextView titleText;

    /**
     * The callback is handed straight to the superclass constructor, unlike the freshman task
     * holder.
     */
    public GiftViewHolder(View view, Callback callback) {
        super(view, callback);
    }

    @Override
    protected void findViews() {
        titleText = rootView.findViewById(R.id.tvTitle);
        subtitleText = rootView.findViewById(R.id.tvSubTitle);
        actionButton = rootView.findViewById(R.id.tvButton);
        actionButton.setOnClickListener(this);
    }

    public void bindData(NewUserTrainingDetailGiftItem detailGiftItem) {
        if (detailGiftItem != null) {
            titleText.setText(detailGiftItem.getTitle());
            subtitleText.setText(detailGiftItem.getSubTitle());
            // An unavailable gift keeps the same red with an 0x80 alpha prefix, about half
            // opacity, and its button is disabled.
            if (!detailGiftItem.isAvailable()) {
                actionButton.setText(R.string.yilingqu);
                actionButton.setTextColor(Color.parseColor("#80Ef4E45"));
                actionButton.setEnabled(false);
            } else {
                actionButton.setText(R.string.lijilingqu);
                actionButton.setTextColor(Color.parseColor("#Ef4E45"));
                actionButton.setEnabled(true);
            }
            actionButton.setTag(detailGiftItem);
        } else {
            // A null item hides the whole card.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvButton:
                // There is no tag check here, because the request carries no item; the tag is
                // consulted only in onSuccess.
                claimGift();
                break;
        }
    }

    private void claimGift() {
        // Network and login are checked first, and either failure returns without sending a
        // request.
        if (!NetUtil.isNetworkAvailable(context)) {
            showToast(ErrorCode.getResultMessage(-10004));
            return;
        }

        if (!checkLogin()) {
            refreshActivity();
            return;
        }

        // The gift request sends no id or token, unlike the task claims.
        NewUserTrainingApi.receiveGift(context, new NewUserTrainingApi.RewardCallback() {
            @Override
            public void onSuccess() {
                // The status is updated, and the callback fired, only if the tag still holds a
                // gift item.
                if (actionButton != null && actionButton.getTag() != null && actionButton.getTag() instanceof NewUserTrainingDetailGiftItem) {
                    ((NewUserTrainingDetailGiftItem) actionButton.getTag()).setStatus(1);
                    if (questionViewHolder != null) {
                        questionViewHolder.onAction();
                    }
                }
            }

            @Override
            public void onNoNetwork() {
                refreshActivity();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showToast(errorMsg);
                if (errorCode == 20000009) {
                    finishActivity();
                }
            }

            @Override
            public void onAward(final String awardDesc) {
                // Gift awards use dialog type 0.
                TaskDialogHelper.showTaskDialog(context, 0L, awardDesc);
            }
        });
    }
}
