/*
 * Renders one freshman task row and handles its single action button. bindData shows or hides the
 * whole row and draws a header only above the first task. It fills the icon and texts and, for
 * reading tasks, recomputes the status from the minute count before choosing the button style. The
 * bound item is stored as the button's tag, so onClick and claimTask act on whatever bindData last
 * attached. A successful claim sets the item's status to 1 and notifies the callback through
 * onAction.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.splash.TaskDialogHelper;
import com.jaltelio.QDReader.component.api.NewUserTrainingApi;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailFreshmanTaskItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.traditional.R;

public class FreshmanTaskViewHolder extends BaseNewUserViewHolder {
    private View headerLayout;
    private View dividerView;
    private ImageView iconView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView actionButton;

    /**
     * The callback is assigned after super(view) rather than passed to it; questionViewHolder is
     * the inherited field that claimTask notifies on success.
     */
    public FreshmanTaskViewHolder(View view, Callback questionViewHolder) {
        super(view);
        this.questionViewHolder = questionViewHolder;
    }

    @Override
    protected void findViews() {
        headerLayout = rootView.findViewById(R.id.layoutHeader);
        dividerView = rootView.findViewById(R.id.viewItemDivider);
        iconView = rootView.findViewById(R.id.ivIcon);
        titleText = rootView.findViewById(R.id.tvTitle);
        subtitleText = rootView.findViewById(R.id.tvSubTitle);
        actionButton = rootView.findViewById(R.id.tvButton);
        actionButton.setOnClickListener(this);
    }

    public void bindData(NewUserTrainingDetailFreshmanTaskItem detailFreshmanTaskItem) {
        // A null item hides the row, and a non-null one makes it visible again, which matters when
        // a recycled holder was hidden by an earlier bind.
        if (detailFreshmanTaskItem != null) {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
            }

            // Index 0 gets the section header instead of the divider, so the header appears once
            // above the list of tasks.
            if (detailFreshmanTaskItem.getIndex() == 0) {
                headerLayout.setVisibility(View.VISIBLE);
                TextView headerText = headerLayout.findViewById(R.id.textView);
                String headerTitle = "<font color='#d5af75'>-  </font><font color='#272727'>" + getString(R.string.xinrenrenwu) + "</font><font color='#d5af75'>  -</font>";
                headerText.setText(Html.fromHtml(headerTitle));
                dividerView.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            }
            ImageLoader.load(iconView, detailFreshmanTaskItem.getIconUrl());
            titleText.setText(detailFreshmanTaskItem.getTitle());
            // Subtitle and award are joined into one HTML string so Html.fromHtml can give them
            // different colors in a single TextView.
            String subTitle = "<font color='#4a4a4a'>" + detailFreshmanTaskItem.getSubTitle() + "</font><font color='#fc5c64'>" + detailFreshmanTaskItem.getAward() + "</font>";
            subtitleText.setText(Html.fromHtml(subTitle));

            // Reading tasks derive their status locally unless it is already 1, and the result is
            // written back into the item. With a target of 30, a count of 45 gives 0 (claimable)
            // and a count of 10 gives -1.
            if (detailFreshmanTaskItem.isReadingTask() && detailFreshmanTaskItem.getStatus() != 1) {
                long readingTime = getRemainingMinutes();
                if (readingTime >= detailFreshmanTaskItem.getTarget()) {
                    detailFreshmanTaskItem.setStatus(0);
                } else {
                    detailFreshmanTaskItem.setStatus(-1);
                }
            }

            // Status -1 and status 0 each enable the button with their own label and color; any
            // other value, such as 1, disables it with a grey border.
            if (detailFreshmanTaskItem.getStatus() == -1) {
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.quwancheng));
                int textColor = Color.parseColor("#D8B175");
                actionButton.setBackgroundDrawable(new RoundBorderDrawable(textColor, 1.0F, textColor, DensityUtil.dip2px(2.0F)));
            } else if (detailFreshmanTaskItem.getStatus() == 0) {
                actionButton.setEnabled(true);
                actionButton.setText(getString(R.string.lingjiangli));
                int textColor = Color.parseColor("#FC5C64");
                actionButton.setBackgroundDrawable(new RoundBorderDrawable(textColor, 1.0F, textColor, DensityUtil.dip2px(2.0F)));
            } else {
                actionButton.setEnabled(false);
                actionButton.setText(getString(R.string.yiwancheng));
                int textColor = Color.parseColor("#D1D1D1");
                actionButton.setBackgroundDrawable(new RoundBorderDrawable(textColor, 1.0F, textColor, DensityUtil.dip2px(2.0F)));
            }
            // onClick reads the item back from this tag rather than from a field.
            actionButton.setTag(detailFreshmanTaskItem);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvButton:
                // Status -1 sends the user to do the task: the main screen for reading tasks, the
                // book category otherwise. Any other status attempts a claim, which can only be 0
                // here because other values leave the button disabled.
                if (v.getTag() != null && v.getTag() instanceof NewUserTrainingDetailFreshmanTaskItem) {
                    NewUserTrainingDetailFreshmanTaskItem data = (NewUserTrainingDetailFreshmanTaskItem) v.getTag();
                    if (data.getStatus() == -1) {
                        if (data.isReadingTask()) {
                            openMainScreen();
                        } else {
                            openBookCategory();
                        }
                    } else {
                        claimTask(data);
                    }
                }
                break;
        }
    }

    private void claimTask(final NewUserTrainingDetailFreshmanTaskItem data) {
        // Both checks run before any request. No network shows a toast, and a failed login check
        // refreshes the activity instead of claiming.
        if (!NetUtil.isNetworkAvailable(context)) {
            showToast(ErrorCode.getResultMessage(-10004));
            return;
        }

        if (!checkLogin()) {
            refreshActivity();
            return;
        }

        NewUserTrainingApi.claimFreshmanTaskReward(context, data.getTaskId(), data.getToken(), new NewUserTrainingApi.RewardCallback() {
            @Override
            public void onSuccess() {
                data.setStatus(1);
                if (questionViewHolder != null) {
                    questionViewHolder.onAction();
                }
            }

            @Override
            public void onNoNetwork() {
                refreshActivity();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showToast(errorMsg);
                // This particular error code also finishes the activity after the toast.
                if (errorCode == 20000009) {
                    finishActivity();
                }
            }

            @Override
            public void onAward(String awardDesc) {
                // The dialog type is 2 for reading tasks and 1 for other freshman tasks.
                TaskDialogHelper.showTaskDialog(context, data.isReadingTask() ? 2L : 1L, awardDesc);
            }
        });
    }
}
