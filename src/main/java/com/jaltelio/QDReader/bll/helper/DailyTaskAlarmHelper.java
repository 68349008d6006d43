/*
 * Schedules wall-clock alarms that start DailyWorksService with a given action string, and posts
 * local push notifications built from NotifyTaskItem values. Each alarm is keyed only by its
 * action. scheduleOneTime and scheduleRepeating both call cancelAlarm first, which rebuilds an
 * equal PendingIntent (same service, action and request code 0) so that AlarmManager drops the
 * earlier registration before a new one is set. showNotification is independent of the alarms: it
 * replaces any notification with the same numeric id, registers the channel on Android O and
 * later, posts the notification, then records two tracking events.
 */
package com.jaltelio.QDReader.bll.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.NotifyTaskItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.service.DailyWorksService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DailyTaskAlarmHelper {

    private static DailyTaskAlarmHelper instance;

    public static DailyTaskAlarmHelper getInstance() {
        if (instance == null) {
            instance = new DailyTaskAlarmHelper();
        }
        return instance;
    }

    /**
     * Does nothing when action or calendar is null. A calendar time that is not strictly after now
     * only logs, but the earlier alarm for the action has already been cancelled by then, so
     * passing a past time clears that action's schedule.
     */
    public void scheduleOneTime(Context context, AlarmManager alarmManager, String action, Calendar calendar) {
        if (action != null && calendar != null) {
            this.cancelAlarm(context, alarmManager, action);
            if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                Logger.e("一次性任务未过期,需执行");
                Intent intent = new Intent(context, DailyWorksService.class);
                intent.setAction(action);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                Logger.e("执行时间 calendar.getTimeInMillis()", Long.toString(calendar.getTimeInMillis()));
                Logger.e("执行时间 TaskSystemHelp init:" + action + " OneTimeAlarm at:" + this.formatDate(calendar.getTime(), 1));
                // Type 1 is AlarmManager.RTC, a wall-clock trigger that does not wake the device
                // and is delivered when the device next wakes.
                alarmManager.set(1, calendar.getTimeInMillis(), pendingIntent);
            } else {
                Logger.e("一次性无需执行, 时间calendar.getTimeInMillis()", Long.toString(calendar.getTimeInMillis()));
                Logger.e("一次性无需执行, 时间TaskSystemHelp init:" + action + " OneTimeAlarm at:" + this.formatDate(calendar.getTime(), 1));
            }
        }

    }

    /**
     * Unlike scheduleOneTime, a past start time is moved forward instead of skipped, and that move
     * changes the caller's own Calendar object.
     */
    public void scheduleRepeating(Context context, AlarmManager alarmMgr, String action, Calendar cal, long interval) {
        if (action != null && cal != null) {
            this.cancelAlarm(context, alarmMgr, action);

            Logger.e("TaskSystemHelp init:" + action + " RepeatAlarm at:" + this.formatDate(cal.getTime(), 1) + "repeat: " + Long.toString(interval));
            if (System.currentTimeMillis() < cal.getTimeInMillis()) {
                Logger.e("每天任务首次执行时间未过期,需执行");
            } else {
                Logger.e("每天任务首次执行时间已过期,需增加一天,明天开始执行");
                // Example: called at 10:00 with cal at 08:00 today, the first trigger becomes
                // 08:00 tomorrow, and later triggers follow every interval milliseconds.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                Logger.e("new RepeatAlarm at:" + this.formatDate(cal.getTime(), 1) + "repeat: " + Long.toString(interval));
            }

            Intent active = new Intent(context, DailyWorksService.class);
            active.setAction(action);
            PendingIntent pendingActive = PendingIntent.getService(context, 0, active, 0);

            try {
                // Errors from AlarmManager are logged and swallowed, so the caller is not told
                // whether the alarm was set.
                alarmMgr.setRepeating(1, cal.getTimeInMillis(), interval, pendingActive);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

    }

    /**
     * Matching relies on PendingIntent equality, which compares the intent's component and action
     * but not its extras, so any alarm this class set for the same action is removed. A null
     * alarmManager skips the cancel without error.
     */
    public void cancelAlarm(Context context, AlarmManager alarmManager, String action) {
        try {
            Logger.e("cancelAlarmCommon action:" + action);
            Intent intent = new Intent(context, DailyWorksService.class);
            intent.setAction(action);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Style 0 gives the date only and style 1 gives date and time. Any other style, like a null
     * date, yields an empty string.
     */
    private String formatDate(Date date, int style) {
        if (date == null) {
            return "";
        } else {
            String result = "";
            switch (style) {
                case 0:
                    result = (new SimpleDateFormat("yyyy年MM月dd日")).format(date);
                    break;
                case 1:
                    result = (new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒")).format(date);
            }
            return result;
        }
    }

    /**
     * item.NotifyId must parse as an int because it is both the id cancelled and the id posted. A
     * non-numeric id throws NumberFormatException before anything is shown.
     */
    public void showNotification(Context context, NotifyTaskItem item) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(item.NotifyId));
        Intent intent = new Intent();
        intent.setClass(context, MainGroupActivity.class);
        intent.putExtra("localNotification", true);
        intent.setData(Uri.parse(item.ActionUrl));
        // Tapping opens MainGroupActivity with the item's ActionUrl as data. FLAG_CANCEL_CURRENT
        // discards an earlier matching PendingIntent so that the new extras and data are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle((CharSequence) item.Title).setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon)).setContentText(item.Description).setContentIntent(pendingIntent).setChannelId(NOTIFY_ID).setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set, leaving only auto-cancel, so the
        // notification is removed once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // On Android O and later the channel must exist before notify, or a notification built
        // with setChannelId(NOTIFY_ID) is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFY_ID, NOTIFY_NAME, NotificationManager.IMPORTANCE_HIGH);//IMPORTANCE_HIGH平台才弹出浮动通知而非静默
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        notificationManager.notify(Integer.parseInt(item.NotifyId), notification);
        UedasUidLoader.track("qd_O18", true, new IdNamePair(20162001, "DailyWorksService"),
                new IdNamePair(20162002, "DailyWorksService"),
                new IdNamePair(20162003, "showpush"),
                new IdNamePair(20162004, item.NotifyId + " " + item.Description),
                new IdNamePair(20162013, item.NotifyId + " " + item.Description)

        );
        AutoTracker.trackImpression("showpush", null, null, null, null, null, null);
    }

    private static final String NOTIFY_ID = "LOCAL_PUSH_NOTIFY_ID";
    private static final String NOTIFY_NAME = "LOCAL_PUSH_NOTIFY_NAME";


}
