/*
 * Renders the daily reading ladder of up to four reward rows plus one claim button, and claims the
 * reward for the highest reached row. bindData compares the minute count from getRemainingMinutes
 * with each row's target. It tracks the last received row in a local and the last reached but
 * unreceived row in the completedIndex field. The button targets the row after the last received
 * one, while claimReward uses completedIndex to pick the task id and token, so it depends on the
 * latest bindData. On success every row up to completedIndex is marked received and the callback's
 * onAction runs.
 */
package com.jaltelio.QDReader.ui.viewholder.newuser;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.splash.TaskDialogHelper;
import com.jaltelio.QDReader.component.api.NewUserTrainingApi;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyReadingTaskItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.customerview.SmallDotsView;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class ReadingTaskViewHolder extends BaseNewUserViewHolder {
    private TextView actionButton;
    private ArrayList<RelativeLayout> taskItemViews;
    private TextView readingTimeText;
    private TextView titleText;
    /**
     * Index of the last row whose target is met but whose reward is not yet received, or -1 until
     * bindData finds one; bindData and claimReward share it.
     */
    private int completedIndex = -1;

    public ReadingTaskViewHolder(View view, Callback callback) {
        super(view);
        questionViewHolder = callback;
    }

    @Override
    protected void findViews() {
        titleText = rootView.findViewById(R.id.textView);
        readingTimeText = rootView.findViewById(R.id.tvReadingTime);
        taskItemViews = new ArrayList<>();
        taskItemViews.add(rootView.findViewById(R.id.item1));
        taskItemViews.add(rootView.findViewById(R.id.item2));
        taskItemViews.add(rootView.findViewById(R.id.item3));
        taskItemViews.add(rootView.findViewById(R.id.item4));
        actionButton = rootView.findViewById(R.id.tvButton);

        // The button background is a fixed left-to-right gradient with rounded corners, built once
        // here rather than on each bind.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#fc5c64"), Color.parseColor("#f47249")});
        bg.setCornerRadius(DensityUtil.dip2px(2.0F));
        actionButton.setBackgroundDrawable(bg);
        actionButton.setOnClickListener(this);
    }

    public void bindData(NewUserTrainingDetailDailyReadingTaskItem detailDailyReadingTaskItem) {
        // The header and the minute label are set even when the item is null.
        String title = "<font color='#d5af75'>-   </font><font color='#272727'>" + getString(R.string.meirirenwu) + "</font><font color='#d5af75'>   -</font>";
        titleText.setText(Html.fromHtml(title));

        long readingTime = getRemainingMinutes();
        readingTimeText.setText(String.format(getString(R.string.jinriyiyuedu_fenzhong), readingTime));

        // Index of the last received row in loop order; it stays -1 if no row is received.
        int completedAwardIndex = -1;
        if (detailDailyReadingTaskItem != null) {
            int count = detailDailyReadingTaskItem.getTaskCount();
            // Rows are capped at the four inflated views, so any extra tasks are not shown.
            if (count > taskItemViews.size()) {
                count = taskItemViews.size();
            }
            for (int i = 0; i < count; i++) {
                // This local shadows the holder's rootView field and refers to the row layout.
                RelativeLayout rootView = taskItemViews.get(i);
                rootView.setVisibility(View.VISIBLE);
                View doneView = rootView.findViewById(R.id.ivDone);
                TextView awardText = rootView.findViewById(R.id.tvAward);
                TextView targetText = rootView.findViewById(R.id.tvTarget);
                View vLine = rootView.findViewById(R.id.vLine);
                SmallDotsView dotsView = rootView.findViewById(R.id.vDot);
                awardText.setText(detailDailyReadingTaskItem.getAwardAtIndex(i));
                targetText.setText(String.format("%1$d%2$s", detailDailyReadingTaskItem.getTargetAtIndex(i), getString(R.string.fenzhong)));

                // Received rows are drawn faded with the done mark, and their line and dots use
                // the gold color at half alpha.
                if (detailDailyReadingTaskItem.isAwardReceivedAtIndex(i)) {
                    completedAwardIndex = i;
                    doneView.setVisibility(View.VISIBLE);
                    awardText.setAlpha(0.5F);
                    awardText.setBackgroundResource(R.drawable.v693_icon_pop_on);
                    vLine.setAlpha(0.5F);
                    vLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8b175));
                    dotsView.setAlpha(0.5F);
                    dotsView.setDotsColor(ContextCompat.getColor(context, R.color.color_d8b175));
                } else {
                    doneView.setVisibility(View.GONE);
                    awardText.setAlpha(1.0f);
                    vLine.setAlpha(1.0F);
                    dotsView.setAlpha(1.0F);
                    if (readingTime >= detailDailyReadingTaskItem.getTargetAtIndex(i)) {
                        awardText.setBackgroundResource(R.drawable.v693_icon_pop_on);
                        // The first reached row after the last received one gets a gradient line
                        // as the transition; later reached rows get a solid gold line.
                        if (i == completedAwardIndex + 1) {
                            GradientDrawable lineGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#80d8b175"), Color.parseColor("#d8b175")});
                            vLine.setBackgroundDrawable(lineGradient);
                        } else {
                            vLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d8b175));
                        }
                        dotsView.setDotsColor(ContextCompat.getColor(context, R.color.color_d8b175));
                        completedIndex = i;
                    } else {
                        awardText.setBackgroundResource(R.drawable.v693_icon_pop_off);
                        vLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_d1d1d1));
                        dotsView.setDotsColor(ContextCompat.getColor(context, R.color.color_d1d1d1));
                    }
                }
            }
            // With a task count of 0, completedAwardIndex -1 equals count - 1, so the button shows
            // the all-claimed state; the same happens when every row is received.
            if (completedAwardIndex == count - 1) {
                actionButton.setEnabled(false);
                actionButton.setText(getString(R.string.yilingququanbujiangli_mingtianjixu));
                actionButton.setAlpha(0.5F);
            } else {
                // Example with targets 10, 30, 60 and 120, the first row received and 40 minutes
                // read: need is 30 - 40 = -10, so the button is enabled. At 20 minutes need is 10,
                // and the label shows it.
                long need = detailDailyReadingTaskItem.getTargetAtIndex(completedAwardIndex + 1) - readingTime;
                if (need <= 0) {
                    actionButton.setEnabled(true);
                    actionButton.setText(getString(R.string.lingqujiangli));
                    actionButton.setAlpha(1.0F);
                    // Only the enabled case sets the tag that onClick checks.
                    actionButton.setTag(detailDailyReadingTaskItem);
                } else {
                    actionButton.setEnabled(false);
                    actionButton.setText(String.format(getString(R.string.julijianglihaixuyuedu_fenzhong), need));
                    actionButton.setAlpha(0.5F);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click does anything only when the tag holds a daily reading item.
        if (v == actionButton && actionButton.getTag() != null && actionButton.getTag() instanceof NewUserTrainingDetailDailyReadingTaskItem) {
            NewUserTrainingDetailDailyReadingTaskItem data = (NewUserTrainingDetailDailyReadingTaskItem) actionButton.getTag();
            claimReward(data);
        }
    }

    private void claimReward(final NewUserTrainingDetailDailyReadingTaskItem data) {
        // Network and login are checked before anything else; a failure shows a toast or refreshes
        // the activity.
        if (!NetUtil.isNetworkAvailable(context)) {
            showToast(ErrorCode.getResultMessage(-10004));
            return;
        }

        if (!checkLogin()) {
            refreshActivity();
            return;
        }

        // completedIndex comes from the last bindData, so in the example above it is 1 and the
        // 30-minute row's id and token are sent. A non-positive id or a blank token returns
        // silently.
        long taskId = data.getTaskidAtIndex(completedIndex);
        String token = data.getTokenAtIndex(completedIndex);
        if (taskId <= 0 || FormatUtils.isBlank(token)) {
            return;
        }

        NewUserTrainingApi.claimDailyTaskReward(context, taskId, token, new NewUserTrainingApi.RewardCallback() {
            @Override
            public void onSuccess() {
                // Claiming one row marks it and all earlier rows as received, following the ladder
                // order.
                for (int i = 0; i <= completedIndex; i++) {
                    data.setStatusAtIndex(i, 1);
                }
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
                if (errorCode == 20000009) {
                    finishActivity();
                }
            }

            @Override
            public void onAward(final String awardDesc) {
                // Daily reading awards use dialog type 2.
                TaskDialogHelper.showTaskDialog(context, 2L, awardDesc);
            }
        });
    }
}
