/*
 * Asks the user to turn on push notifications, opens a settings screen when they accept, and
 * reports the outcome through a callback. showFirstOpenDialog limits the prompt to once per user
 * token id, and only while notifications are off. showNotificationDialog builds the TipDialog and
 * logs its impression and button clicks through AutoTracker. Accepting launches the settings
 * screen and then stores the callback in NotificationCallbackManager. Any dismissal reports the
 * current notification state.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.NotificationSettingTransparentActivity;
import com.jaltelio.QDReader.ui.widget.TipDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {

  /**
   * A null context counts as enabled, which also stops showFirstOpenDialog from prompting.
   */
  public static boolean areNotificationsEnabled(Context context) {
    if (context != null) {
      return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    } else {
      return true;
    }
  }

  public static void showNotificationDialog(Activity activity, String pdt, List<TipDialog.DeclareInfo> declareInfos, NotificationCallbackManager.DialogCallback dialogCallback) {
    if (activity != null) {
      // Nothing is shown when activity is null. A null declareInfos is replaced with an empty list
      // so the builder always gets a list.
      if (declareInfos == null) {
        declareInfos = new ArrayList<>();
      }
      TipDialog.TipDialogBuilder builder = new TipDialog.TipDialogBuilder(activity)
              .setButtonMode(0)
              .setIconRes(R.drawable.v7_pic_tixing)
              .setTitle(activity.getString(R.string.kaiqituisongtongzhi))
              .setOkText(activity.getString(R.string.kaiqi))
              .setDeclareInfos(declareInfos)
              .setOkListener((dialog, which) -> {
                openNotificationSettings(activity);
                NotificationCallbackManager.getInstance().setCallback(dialogCallback);
                AutoTrackerItem atItem = new AutoTrackerItem();
                atItem.setEvent("click");
                atItem.setPn(activity.getClass().getSimpleName());
                atItem.setEventType(3);
                atItem.setButton("btnOK");
                atItem.setCol("pushtanchuang");
                AutoTracker.trackItem(atItem);

              })
              .setDismissListener(dialog -> {
                // Fires on every dismissal, whichever button closed the dialog. The state is read
                // at that moment and the second argument is always true.
                if (dialogCallback != null) {
                  dialogCallback.onResult(areNotificationsEnabled(activity), true);
                }
              })
              .setCancelListener(new TipDialog.TipCancelListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  AutoTrackerItem item = new AutoTrackerItem();
                  item.setEvent("click");
                  item.setPn(activity.getClass().getSimpleName());
                  item.setEventType(3);
                  item.setButton("btnCancel");
                  item.setCol("pushtanchuang");
                  AutoTracker.trackItem(item);

                }
              })
              .setWidth(DensityUtil.dp2px(290.0F));
      Dialog cd = builder.build();
      cd.show();

      // The impression is recorded right after show, once per call.
      AutoTrackerItem item = new AutoTrackerItem();
      item.setEvent("impression");
      item.setPn(activity.getClass().getSimpleName());
      item.setEventType(2);
      item.setCol("pushtanchuang");
      AutoTracker.trackItem(item);
    }

  }

  public static boolean showFirstOpenDialog(Context context, NotificationCallbackManager.DialogCallback dialogCallback) {
    long uid = AppConfig.getInstance().getUserTokenId();
    // The key includes the user token id, so each account has its own once-only flag. For example,
    // uid 42 uses SettingOpenNotifyDialog42.
    if (PreferenceUtil.getBoolean(context, "SettingOpenNotifyDialog" + uid, false) || areNotificationsEnabled(context)) {
      return false;
    } else {
      // The flag is stored before the Activity check. It is therefore set even when a non-Activity
      // context leads to no dialog and a false result.
      PreferenceUtil.putBoolean(context, "SettingOpenNotifyDialog" + uid, true);

      List<TipDialog.DeclareInfo> declareInfos = new ArrayList<>();
      declareInfos.add(new TipDialog.DeclareInfo(R.drawable.v7_ic_xuanzhong_hongse, context.getString(R.string.zuopinggengxin))); // 作品更新
      declareInfos.add(new TipDialog.DeclareInfo(R.drawable.v7_ic_xuanzhong_hongse, context.getString(R.string.jincaihuodong)));  // 精彩活动

      if (context instanceof Activity) {
        showNotificationDialog((Activity)context, "first_open_app", declareInfos, dialogCallback);
        return true;
      } else {
        return false;
      }
    }
  }

  private static void openNotificationSettings(Activity activity) {
    Intent intent = new Intent(activity, NotificationSettingTransparentActivity.class);

    // Request code 20001 marks this launch in the activity's onActivityResult.
    activity.startActivityForResult(intent, 20001);
  }
}
