/*
 * Implements AppUpdater's callbacks to drive the in-app update flow. onUpdateFound offers a
 * download. onForceUpdate shows a download dialog that updateProgress, onFailure and
 * shouldDownload then work on. onUpdateInfo offers to install an update that is already prepared.
 * Each constructor sets only its own context, so dialog and toast callbacks need the Activity
 * constructor, while onReadyToInstall and onUpdateDismissed post notifications and need the
 * Service constructor. Declining a non-forced update stores a reminder time one day ahead, and
 * declining a forced one exits the app.
 */
package com.jaltelio.QDReader.other;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltelio.QDReader.component.update.AppUpdater;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.util.AppInfoUtil;

import java.io.File;
import java.text.DecimalFormat;

public class UpdateManager implements AppUpdater.UpdateCallback {
    private Activity activity;
    private Service service;
    /**
     * The download dialog built by onForceUpdate. While it is null or hidden, updateProgress,
     * onFailure and shouldDownload return without changing anything.
     */
    private DialogHelper dialog;

    /**
     * The views inside the download dialog, assigned only when onForceUpdate inflates it and
     * reused while that dialog stays visible.
     */
    private SeekBar progressBar;
    private TextView progressText;
    private TextView sizeText;
    private TextView errorText;
    private View retryView;
    /**
     * Format string for the size label, loaded only by the Activity constructor; updateProgress
     * fills it with the total in megabytes.
     */
    private String sizeFormat;
    /**
     * Notified by onUpdateFound as soon as its dialog is shown.
     */
    public DismissCallback callback;

    /**
     * Use this constructor for the dialog and toast callbacks. service stays null here, so the
     * notification callbacks need a separate Service-based instance.
     */
    public UpdateManager(Activity activity) {
        this.activity = activity;
        sizeFormat = activity.getString(R.string.wenjian_daxiao);
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    /**
     * Use this constructor for the notification callbacks. activity and sizeFormat stay null here,
     * so the dialog and toast callbacks need an Activity-based instance.
     */
    public UpdateManager(Service service) {
        this.service = service;
    }

    public void onDestroy() {
    }

    @Override
    public void onDownloadProgress(long max, long progress) {
        updateProgress(max, progress);
    }

    /**
     * Offers to install an update that is already prepared: the positive button calls
     * AppUpdater.installPendingUpdate with this manager as the callback. Back and the negative
     * button follow one rule: a forced upgrade exits the app, and otherwise the dialog closes and
     * the next reminder is pushed back.
     */
    @Override
    public void onUpdateInfo(String desc, final boolean forceUpgrade) {
        DialogHelper helper = new DialogHelper(activity);
        helper.setTitle(R.string.yijingzhunbeihao_gengxin);
        // Returning true for every key consumes all key events, so back never runs the dialog's
        // default cancel and only this handler decides the outcome.
        helper.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (forceUpgrade) {
                        exitApp();
                    } else {
                        // postpone the next reminder by one day
                        long tomorrow = System.currentTimeMillis() + 24 * 60 * 60
                                * 1000;
                        // The int product 86,400,000 fits easily and widens when added to the long
                        // timestamp; the result is stored as decimal text under
                        // SettingUpdateVersionNotifyTime.
                        QDConfig.getInstance().SetSetting(
                                "SettingUpdateVersionNotifyTime",
                                String.valueOf(tomorrow));
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });
        helper.setPositiveButton(R.string.ling_liuliang_gengxin,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUpdater.installPendingUpdate(UpdateManager.this);
                        dialog.dismiss();
                    }
                });
        // Both the label and the action depend on forceUpgrade, so a forced upgrade can only be
        // accepted or end with the app exiting.
        helper.setNegativeButton(forceUpgrade ? R.string.tuichu
                : R.string.yihou_zaishuo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forceUpgrade) {
                    exitApp();
                } else {
                    long tomorrow = System.currentTimeMillis()
                            + 24 * 60 * 60 * 1000;
                    QDConfig.getInstance().SetSetting(
                            "SettingUpdateVersionNotifyTime",
                            String.valueOf(tomorrow));
                    dialog.dismiss();
                }
            }
        });
        helper.setDesc(desc);
        helper.setCanceledOnTouchOutside(false);
        helper.showCentered();

        // For a forced upgrade the close button is hidden, which leaves the two buttons and the
        // back key as the only ways out.
        if (forceUpgrade) {
            helper.hideCloseButton();
        }
    }

    /**
     * Follows the same decline rules as onUpdateInfo, but the positive button calls
     * AppUpdater.startUpdateCheck with the given context and this manager as the callback.
     */
    @Override
    public void onUpdateFound(final Context context, String desc,
                              final boolean forceUpgrade) {
        DialogHelper helper = new DialogHelper(activity);
        helper.setTitle(R.string.jiancedao_xinbanben);
        helper.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (forceUpgrade) {
                        exitApp();
                    } else {
                        long tomorrow = System.currentTimeMillis() + 24 * 60 * 60
                                * 1000;
                        QDConfig.getInstance().SetSetting(
                                "SettingUpdateVersionNotifyTime",
                                String.valueOf(tomorrow));
                        dialog.dismiss();
                    }
                }
                return true;
            }
        });
        helper.setPositiveButton(R.string.liji_xiazai,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUpdater.startUpdateCheck(context,
                                UpdateManager.this);
                        dialog.dismiss();
                    }
                });
        helper.setNegativeButton(forceUpgrade ? R.string.tuichu
                : R.string.yihou_zaishuo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forceUpgrade) {
                    exitApp();
                } else {
                    long tomorrow = System.currentTimeMillis()
                            + 24 * 60 * 60 * 1000;
                    QDConfig.getInstance().SetSetting(
                            "SettingUpdateVersionNotifyTime",
                            String.valueOf(tomorrow));
                    dialog.dismiss();
                }
            }
        });
        helper.setDesc(desc);
        helper.setCanceledOnTouchOutside(false);
        helper.showCentered();
        // The callback fires right after the dialog is shown, before the user has picked a button.
        if (callback != null) {
            callback.onDismiss();
        }
        if (forceUpgrade) {
            helper.hideCloseButton();
        }

    }

    @Override
    public void onForceUpdate(final boolean isForceUpdate) {
        // Builds the download dialog only when none is showing. If one is already visible, the
        // size label and the bar are reset to 0, so a repeated call restarts the display without
        // stacking a second dialog. isForceUpdate decides whether cancelling also exits the app.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new DialogHelper(activity);
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.update_apk_download, null);
            progressBar = (SeekBar) view.findViewById(R.id.progressBar);
            errorText = (TextView) view.findViewById(R.id.error_msg);
            progressBar.setEnabled(false);
            sizeText = (TextView) view.findViewById(R.id.size);
            retryView = view.findViewById(R.id.retry);
            // Retry hides the error row and restarts the check with the activity; the dialog stays
            // open, so later progress lands in the same views.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorText.setVisibility(View.GONE);
                    retryView.setVisibility(View.GONE);
                    AppUpdater.startUpdateCheck(activity, UpdateManager.this);
                }
            });
            TextView canceText = (TextView) view.findViewById(R.id.cancel);
            canceText.setText(isForceUpdate ? R.string.tuichu
                    : R.string.quxiao);
            canceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download is cancelled before the dialog closes, and the app exits
                    // afterwards only for a forced update.
                    AppUpdater.cancelDownload();
                    dialog.dismiss();
                    if (isForceUpdate) {
                        exitApp();
                    }
                }
            });
            progressText = (TextView) view.findViewById(R.id.progress);

            sizeText.setText(String.format(activity.getString(R.string.wenjian_daxiao), 0 + ""));
            // A max of 0 never equals the KB total of a file of at least 1 KB, so the first
            // progress report with a real size makes updateProgress rewrite both the bar max and
            // the size label.
            progressBar.setMax(0);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(activity.getString(R.string.download_new_version));
            dialog.addCustomView(view);
            // Back closes the dialog and also exits the app for a forced update; every other key
            // is consumed as well.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        if (isForceUpdate) {
                            exitApp();
                        }
                    }
                    return true;
                }
            });
            dialog.show();
        } else {
            if (sizeText != null) {
                sizeText.setText(String.format(
                        activity.getString(R.string.wenjian_daxiao), 0 + ""));
            }
            if (progressBar != null) {
                progressBar.setMax(0);
                progressBar.setProgress(0);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String reason) {
        // Acts only while the download dialog is visible, and the reason is dropped otherwise. It
        // shows the reason and the retry view, which the retry click hides again.
        if (dialog == null || !dialog.isShowing() || errorText == null
                || retryView == null) {
            return;
        }
        retryView.setVisibility(View.VISIBLE);
        errorText.setText(reason);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldDownload() {
        // Returns true only when it has just closed a visible download dialog; with no visible
        // dialog it returns false and changes nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onInvalidApk() {
        // These three outcomes are reported only by a toast on the activity, so they need the
        // Activity constructor.
        QDToast.show(activity, activity.getString(R.string.apk_jiexi_fail), 1);
    }

    @Override
    public void onUpToDate() {
        QDToast.show(activity, activity.getString(R.string.gengxinshibai), 1);
    }

    @Override
    public void onNoUpdate() {
        QDToast.show(activity, activity.getString(R.string.niyijing_shizuixinbanben), 1);
    }

    /**
     * Converts byte counts to KB for the int-based SeekBar. For example, a max of 5,242,880 bytes
     * gives a bar max of 5120 and a size label of "5.00" MB. Progress of 2,621,440 then sets the
     * bar to 2560 and the text to 2621440*100/5242880 = 50%.
     */
    private void updateProgress(long maxValue, long progressValue) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // the bar works in KB so the values fit into an int
        if (progressBar.getMax() != (int) (maxValue / 1024)) {
            // The max and the size label are rewritten only when the KB total changes, so repeated
            // reports of the same size do not reformat the label.
            progressBar.setMax((int) (maxValue / 1024));
            DecimalFormat df = new DecimalFormat("##0.00");
            String size = df.format(maxValue / 1024f / 1024f);
            sizeText.setText(String.format(sizeFormat, size));
        }

        // maxValue > 0 prevents division by zero, and progressValue <= maxValue keeps the
        // percentage at 100 or below. The multiplication is done in long, so large files do not
        // overflow before the division.
        if (maxValue > 0 && progressValue <= maxValue) {
            progressBar.setProgress((int) (progressValue / 1024));
            int pro = (int) (progressValue * 100 / maxValue);
            progressText.setText(pro + "%");
        }
    }

    @Override
    public void onReadyToInstall(final String desc) {
        File file = new File(StoragePaths.getUpdateApkPath());
        PackageManager pm = AppContext.getContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_ACTIVITIES);

        if (packageInfo == null) {
            file.delete();
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = AppContext.getContext().getPackageName() + ".provider";
                Uri contentUri = FileProvider.getUriForFile(AppContext.getContext(), authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                    intent, 0);
            NotificationManager mNotificationManager = (NotificationManager) service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            builder.setContentTitle(getNotificationTitle(service))
                    .setContentText(String.format(
                            service.getString(R.string.shengjizhi_anzhuang),
                            desc)).setContentIntent(contentIntent).setSmallIcon(R.drawable.icon_notification)
                    .setAutoCancel(true).setTicker(getNotificationTitle(service))
                    .setLargeIcon(BitmapFactory.decodeResource(service.getResources(),
                            R.mipmap.icon));
            Notification notification = builder.build();
            // Notification id 3 is also used by onUpdateDismissed, so either notification replaces
            // the other.
            mNotificationManager.notify(3, notification);
        }
    }

    @Override
    public void onUpdateDismissed(final String desc) {
        Intent intent = new Intent(service, MainGroupActivity.class);
        intent.putExtra("checkUpdate", true);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                intent, 0);
        NotificationManager mNotificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setContentTitle(getNotificationTitle(service))
                .setContentText(String.format(
                        service.getString(R.string.shengjizhi_xiazai),
                        desc)).setContentIntent(contentIntent).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true)
                .setTicker(getNotificationTitle(service))
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.icon));
        Notification notification = builder.build();
        mNotificationManager.notify(3, notification);
    }

    private void exitApp() {
        ToastUtil.exitApp();
    }

    /**
     * Formats the title string with the app's display name; the notifications use the result for
     * both the title and the ticker.
     */
    private String getNotificationTitle(Context context) {
        return String.format(context.getString(R.string.jiancedaoxinbanben),
                AppInfoUtil.getAppName(context));
    }

    /**
     * Implemented by callers that need to know when onUpdateFound has put its dialog on screen.
     */
    public static interface DismissCallback {
        void onDismiss();
    }
}
