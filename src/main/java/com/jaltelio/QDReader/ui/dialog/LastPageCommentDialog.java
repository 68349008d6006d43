/*
 * Builds and shows a two-button TipDialog from the constructor, so creating the object is enough
 * to prompt the user. Each button and the cancel path write their answer through saveAnswer, which
 * always writes the PachageInfoOldCode setting with it. After saving, the left answer opens
 * feedback and the right answer opens the market page.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.FeedbackHelper;

/**
 * Rating prompt on the book's last page, shown at once by the constructor. "Like" opens the app's
 * market page and "unlike" the feedback page, each stored under its QDConfig key; closing it counts
 * one more "next time" (nextsay). Every answer stores the current version under PachageInfoOldCode,
 * so the prompt does not come back in this version.
 */
public class LastPageCommentDialog {
    private final Activity activity;

    public LastPageCommentDialog(Activity activity) {
        this.activity = activity;
        // The width of 290 dp is converted to pixels for the device, e.g. 580 px at a density of
        // 2.
        new TipDialog.TipDialogBuilder(activity)
                .setButtonMode(1)
                .setTitle(activity.getString(R.string.last_page_comment_title))
                .setLeftText(activity.getString(R.string.last_page_comment_unlike))
                .setRightText(activity.getString(R.string.last_page_comment_like))
                .setLeftListener(new TipDialog.TipLeftClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer("unlike", "1");
                        FeedbackHelper.openFeedback(LastPageCommentDialog.this.activity);
                    }
                })
                .setRightListener(new TipDialog.TipRightClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAnswer("like", "1");
                        openMarket();
                    }
                })
                .setCancelListener(new TipDialog.TipCancelListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored count defaults to "1" when it was never set, so the first
                        // cancel stores "2", the next "3", and so on.
                        int nextSay = Integer.parseInt(QDConfig.getInstance().GetSetting("nextsay", "1"));
                        saveAnswer("nextsay", String.valueOf(nextSay + 1));
                    }
                })
                .setWidth(DensityUtil.dpToPx(290.0F))
                .build()
                .show();
    }

    /**
     * Writes the answer and, in the same call, AppConfig's user agent suffix under
     * PachageInfoOldCode, so every path records both together.
     */
    private void saveAnswer(String key, String value) {
        QDConfig.getInstance().SetSetting(key, value);
        QDConfig.getInstance().SetSetting("PachageInfoOldCode", String.valueOf(AppConfig.getInstance().getUserAgentSuffix()));
    }

    private void openMarket() {
        // The market: scheme with the app's own package name lets a store app open this app's
        // page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            QDToast.show(activity, activity.getString(R.string.meiyou_yingyongshichang), Toast.LENGTH_SHORT);
        }
    }
}
