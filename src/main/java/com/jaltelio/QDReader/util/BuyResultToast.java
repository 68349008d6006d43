/*
 * Parses a JSON purchase result and, when it holds a non-empty MZTNotice array, shows the first
 * notice in a two-button TipDialog. It also records AutoTracker and UedasUidLoader impression and
 * click events. showNoticeDialog takes the title, body, button labels and one link from the notice
 * object. Either button finishes the calling activity when needFinishBookReader is set.
 */
package com.jaltelio.QDReader.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.TipDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyResultToast {
    /**
     * Returns true only once the dialog has been shown. Bad JSON is logged and gives false, and so
     * do a missing key, a null array and an empty array, so the caller can fall back to its own
     * message.
     */
    public static boolean showMztNotice(BaseActivity activity, String result, boolean needFinishBookReader) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("MZTNotice")) {
                JSONArray noticeArray = jsonObject.optJSONArray("MZTNotice");
                if (noticeArray != null && noticeArray.length() != 0) {
                    // Only the first element is used. If it is not an object, noticeObject is
                    // null, and the exception thrown in showNoticeDialog is caught below, giving
                    // false.
                    JSONObject noticeObject = noticeArray.optJSONObject(0);
                    showNoticeDialog(activity, noticeObject, needFinishBookReader);
                    activity.trackOnce("qd_O09", false);

                    AutoTracker.trackImpression(activity.getClass().getSimpleName(), null, null, null, null, "mzt", null);

                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }


    private static void showNoticeDialog(final BaseActivity activity, JSONObject noticeObject, final boolean needFinishBookReader) {
        String title = noticeObject.optString("NotifyTitle");
        String content = noticeObject.optString("NotifyContent");
        // The left button shows DirectionURL3Title and the right shows DirectionURL1Title. Only
        // DirectionURL1 is used as a link, by both buttons' tracking and by the right button's
        // navigation.
        String cancelBtnText = noticeObject.optString("DirectionURL1Title");
        String certainBtnText = noticeObject.optString("DirectionURL3Title");
        final String directionUrl = noticeObject.optString("DirectionURL1");

        TipDialog.TipDialogBuilder tipBuilder = new TipDialog.TipDialogBuilder(activity)
                .setButtonMode(1)
                .setTitle(title)
                .setSubTitle(content)
                .setLeftText(certainBtnText)
                .setRightText(cancelBtnText)
                .setLeftListener(new TipDialog.TipLeftClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The left button only records the click with the link. It does not open
                        // the link.
                        UedasUidLoader.track("qd_F196", false, new IdNamePair(20161022, directionUrl));
                        AutoTracker.trackClick(activity.getClass().getSimpleName(), null, "btnBack", null, null, null,
                                null, "mzt", null);
                        if (needFinishBookReader)
                            activity.finish();
                    }
                })
                .setRightListener(new TipDialog.TipRightClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The right button routes DirectionURL1 through DeepLinkRouter before
                        // recording the click.
                        Uri uri = Uri.parse(directionUrl);
                        DeepLinkRouter.updateConfig(activity, uri);
                        UedasUidLoader.track("qd_F194", false, new IdNamePair(20161022, directionUrl));
                        AutoTracker.trackClick(activity.getClass().getSimpleName(), null, "btnAction", null, directionUrl,
                                "5", null, "mzt", null);
                        if (needFinishBookReader)
                            activity.finish();
                    }
                })
                .setDismissListener(new TipDialog.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setWidth(DensityUtil.dp2px(290.0F));
        Dialog dialog = tipBuilder.create(false);
        dialog.show();
    }

}
