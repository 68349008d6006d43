/*
 * Schedules and shows the app's local reminder notifications. initAlarms reads entries from
 * CloudConfig's local-notify JSON array and takes the entry at each requested index. It arms an
 * AlarmManager alarm aimed at DailyWorksService, using one of the RemoteNotify actions. The fire
 * time is a base time (install, now or last read) plus the enum's day offset, set to the entry's
 * hour and minute. showRemoteNotify maps such an action back to its RemoteNotify type and builds
 * the notification from the local entry, a MissBookWeekApi fetch or a server response. QDConfig
 * settings act as shared flags that keep one-shot reminders from being re-armed once shown.
 */
package com.jaltelio.QDReader.bll.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.MissBookWeekApi;
import com.jaltelio.QDReader.component.bll.callback.StringPairCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.NotifyConstants;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.service.DailyWorksService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteNotifyHelp {
    private Context context;
    /**
     * First-launch time in milliseconds. initAlarms reloads it from the "SettingInstallTime"
     * setting, or creates and saves it, for every requested type before any alarm is computed from
     * it.
     */
    private long installTime;
    private AlarmManager mAlarmManager;

    /**
     * Keeps the context for building intents and notifications, and looks up the AlarmManager once
     * so every schedule and cancel call shares it.
     */
    public RemoteNotifyHelp(Context ctx) {
        this.context = ctx;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Each constant ties a notification code, a day value and an intent action together. The
     * action is the key: alarms are scheduled and cancelled by it, and showRemoteNotify finds the
     * constant by it.
     */
    public enum RemoteNotify {
        TYPE_CHECKIN(NotifyConstants.getCode(6), 1, "com.jaltelio.QDReader.DailyWorksService.ACTION_CHECK_IN"),
        TYPE_LIMITFREE(NotifyConstants.getCode(7), 2, "com.jaltelio.QDReader.DailyWorksService.ACTION_LIMIT_FREE"),
        TYPE_MISSBOOK(NotifyConstants.getCode(8), 1, "com.jaltelio.QDReader.DailyWorksService.ACTION_MISS_BOOK"),
        TYPE_READAWARD(NotifyConstants.getCode(9), 2, "com.jaltelio.QDReader.DailyWorksService.ACTION_READ_AWARD"),
        TYPE_ADDCHECKAWARD(NotifyConstants.getCode(10), 1, "com.jaltelio.QDReader.DailyWorksService.ACTION_ADDCHECKIN_AWARD"),
        TYPE_NEWUSER_NO_READ_SEVENTH(NotifyConstants.getCode(11), 6, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_READ_SEVENTH"),
        TYPE_NEWUSER_NO_READ_WEEK_REPEAT(NotifyConstants.getCode(12), 13, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_READ_WEEK_REPEAT"),
        TYPE_NEWUSER_NO_VIP_SECOND(NotifyConstants.getCode(13), 1, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_VIP_SECOND"),
        TYPE_NEWUSER_NO_VIP_SEVENTH(NotifyConstants.getCode(14), 6, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_VIP_SEVENTH"),
        TYPE_NEWUSER_NO_VIP_WEEK_REPEAT(NotifyConstants.getCode(15), 13, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_VIP_WEEK_REPEAT"),
        TYPE_NEWUSER_NO_CHECK_IN_SEVENTH(NotifyConstants.getCode(16), 6, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_CHECK_IN_SEVENTH"),
        TYPE_NEWUSER_NO_BALANCE_SEVENTH(NotifyConstants.getCode(17), 6, "com.jaltelio.QDReader.DailyWorksService.ACTION_NEWUSER_NO_BALANCE_SEVENTH"),
        TYPE_NO_READ_SEVENTH(NotifyConstants.getCode(18), 6, "com.jaltelio.QDReader.DailyWorksService.ACTION_NO_READ_SEVENTH"),
        TYPE_NO_READ_WEEK_REPEAT(NotifyConstants.getCode(19), 13, "com.jaltelio.QDReader.DailyWorksService.ACTION_NO_READ_WEEK_REPEAT");

        /**
         * Obtained from NotifyConstants.getCode. showRemoteNotify compares against it and also
         * uses it as the index into the local-notify array.
         */
        private int notifyType;
        /**
         * Distinct per constant so alarms of different types do not replace each other and the
         * reverse lookup in showRemoteNotify finds exactly one match.
         */
        private String notifyAction;
        /**
         * Number of days added to the base time when scheduling. For TYPE_MISSBOOK it is instead a
         * Calendar.DAY_OF_WEEK value, where 1 is Sunday.
         */
        private int notifyData;

        RemoteNotify(int notifyType, int notifyData, String action) {
            this.notifyType = notifyType;
            this.notifyData = notifyData;
            this.notifyAction = action;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public String getNotifyAction() {
            return notifyAction;
        }

        public int getNotifyData() {
            return notifyData;
        }

    }

    /**
     * Each argument is an index into the local-notify array; an empty argument list schedules
     * nothing. A return inside the switch ends the whole call, so types later in the argument list
     * are then not processed. An exception while handling one type is logged and the loop moves on
     * to the next type.
     */
    public void initAlarms(Integer ... types) {
        for(Integer x : types) {
            // The install time is created on the first call ever and persisted, so later calls
            // measure install-relative reminders from the same moment.
            String installStr = QDConfig.getInstance().GetSetting("SettingInstallTime", null);
            if (installStr != null) {
                installTime = Long.parseLong(installStr);
            } else {
                installTime = System.currentTimeMillis();
                QDConfig.getInstance().SetSetting("SettingInstallTime", String.valueOf(installTime));
            }
            try {
                JSONArray array = CloudConfig.getInstance().getLocalNotify();
                // No cloud configuration means no alarms at all; this return also skips the
                // remaining requested types.
                if (array == null) {
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    // Only the element whose position equals the requested index is handled. An
                    // index at or beyond the array length matches nothing and schedules nothing.
                    if (i != x) {
                        continue;
                    }
                    Logger.d("RemoteNotifyHelp", "initAlarm type:" + x);
                    JSONObject jsonObject = array.optJSONObject(i);
                    int notifyID = -1;
                    Calendar calendarAlarm = Calendar.getInstance();
                    String calStr = null;
                    try {
                        // The id must contain an underscore followed by a number; for a value
                        // whose second underscore-separated part is "6", notifyID is 6. A missing
                        // part or non-numeric text skips this entry.
                        notifyID = Integer.parseInt(jsonObject.getString("LocalNotifyId").split("_")[1]);
                    } catch (Exception e) {
                        Logger.d("RemoteNotifyHelp", "initAlarm LocalNotifyId format error");
                        continue;
                    }
                    Logger.d("RemoteNotifyHelp", "initAlarm notifyID:" + notifyID);
                    // The branch is chosen by the type derived from the entry's own id, not by the
                    // requested index x.
                    switch (NotifyConstants.getType(notifyID)) {
                        case 6:
                            // A missing setting counts as enabled. showRemoteNotify writes "1"
                            // after showing this reminder, which turns this check false so the
                            // one-shot alarm is not armed again.
                            boolean enableCheckInNotify = "0".equals(QDConfig.getInstance().GetSetting("SettingInitCheckInNotify", "0"));
                            if (enableCheckInNotify) {
                                calStr = RemoteNotify.TYPE_CHECKIN.getNotifyAction();
                                // Worked example: install at Monday 10:15:42 with LocalNotifyTime
                                // "20:30" and a day offset of 1 gives Tuesday 20:30:42. Seconds
                                // and milliseconds stay those of the base time.
                                calendarAlarm.setTimeInMillis(installTime);
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_CHECKIN.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                            }
                            break;
                        case 7:
                            boolean enableLimitFreeNotify = "0".equals(QDConfig.getInstance().GetSetting("SettingInitLimitFreeNotify", "0"));
                            if (enableLimitFreeNotify) {
                                calStr = RemoteNotify.TYPE_LIMITFREE.getNotifyAction();
                                calendarAlarm.setTimeInMillis(installTime);
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_LIMITFREE.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                            }
                            break;
                        case 8:
                            calStr = RemoteNotify.TYPE_MISSBOOK.getNotifyAction();
                            Calendar today = Calendar.getInstance();
                            int hour = parseNotifyTime("hour", jsonObject);
                            // The minute is random rather than taken from the entry, so devices
                            // given the same hour do not all fire at the same minute.
                            int minute = (int)(Math.random() * 60); // 0-59
                            today.setTimeInMillis(System.currentTimeMillis());
                            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). With notifyDay 1,
                            // a Wednesday (4) is moved 7-(4-1)=4 days ahead to Sunday. On the
                            // target day itself no days are added, so the first fire stays on
                            // today at the chosen hour.
                            int curWeek = today.get(Calendar.DAY_OF_WEEK);
                            int notifyDay = RemoteNotify.TYPE_MISSBOOK.getNotifyData();
                            if (curWeek > notifyDay) {
                                today.add(Calendar.DATE, 7 - (curWeek - notifyDay));
                            } else if (curWeek < notifyDay) {
                                today.add(Calendar.DATE, notifyDay - curWeek);
                            }
                            today.set(Calendar.HOUR_OF_DAY, hour);
                            today.set(Calendar.MINUTE, minute);
                            // Repeats every seven days from the first fire time. setRepeatingAlarm
                            // may leave an existing alarm untouched when this week's notice was
                            // already shown.
                            setRepeatingAlarm(calStr, today, 7 * 24 * 60 * 60 * 1000L);
                            break;
                        case 11:
                            // Armed only when the setting is exactly "2". Otherwise the return
                            // ends initAlarms for all remaining types.
                            boolean initNoReadNotify = QDConfig.getInstance().GetSetting("SettingNewuserReadNotify", "0").equals("2");
                            if (!initNoReadNotify) {
                                return;
                            }
                            calStr = RemoteNotify.TYPE_NEWUSER_NO_READ_SEVENTH.getNotifyAction();
                            calendarAlarm.setTimeInMillis(installTime);
                            calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_NEWUSER_NO_READ_SEVENTH.getNotifyData());
                            calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                            calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                            setAlarm(calStr, calendarAlarm);
                            break;
                        case 12:
                            boolean initNoReadRepeatNotify = QDConfig.getInstance().GetSetting("SettingNewuserReadNotify", "0").equals("2");
                            if (!initNoReadRepeatNotify) {
                                return;
                            }
                            calStr = RemoteNotify.TYPE_NEWUSER_NO_READ_WEEK_REPEAT.getNotifyAction();
                            // The first fire is 13 days after install, at the configured time,
                            // then every week after that.
                            calendarAlarm.setTimeInMillis(installTime);
                            calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_NEWUSER_NO_READ_WEEK_REPEAT.getNotifyData());
                            calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                            calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                            setRepeatingAlarm(calStr, calendarAlarm, 7 * 24 * 60 * 60 * 1000L);    // every week
                            break;
                        case 9:
                            boolean enableReadAwardNotify = "0".equals(QDConfig.getInstance().GetSetting("SettingInitReadAwardNotify", "0"));
                            // The base is the current time, not the install time, and the cloud
                            // switch for read awards must also be on.
                            if (enableReadAwardNotify && CloudConfig.getInstance().isReadAwardEnabled()) {
                                calStr = RemoteNotify.TYPE_READAWARD.getNotifyAction();
                                calendarAlarm.setTimeInMillis(System.currentTimeMillis());
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_READAWARD.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                            }
                            break;
                        case 10:
                            boolean enableAddCheckAwardNotify = "0".equals(QDConfig.getInstance().GetSetting("SettingInitAddCheckInNotify", "0"));
                            if (enableAddCheckAwardNotify && CheckInApi.getInstance().isAddCheckInEnabled()) {
                                calStr = RemoteNotify.TYPE_ADDCHECKAWARD.getNotifyAction();
                                calendarAlarm.setTimeInMillis(System.currentTimeMillis());
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_ADDCHECKAWARD.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                Calendar calendarChecked = Calendar.getInstance();
                                // The alarm day and the last check-in day are compared by their
                                // year, month and day fields only.
                                calendarChecked.setTimeInMillis(CheckInApi.getInstance().getLastCheckDate());
                                // no alarm on the day of the last check-in
                                if (calendarAlarm.get(Calendar.YEAR) == calendarChecked.get(Calendar.YEAR)
                                        && calendarAlarm.get(Calendar.MONTH) == calendarChecked.get(Calendar.MONTH)
                                        && calendarAlarm.get(Calendar.DATE) == calendarChecked.get(Calendar.DATE)) {
                                    return;
                                } else {
                                    setAlarm(calStr, calendarAlarm);
                                }
                            }
                            break;
                        case 16:
                            // This reuses the add-check-in flag of case 10. Showing either of the
                            // two reminders sets that flag to "1", which stops both from being
                            // armed again.
                            if ("0".equals(QDConfig.getInstance().GetSetting("SettingInitAddCheckInNotify", "0"))
                                    && CheckInApi.getInstance().isAddCheckInEnabled()) {
                                calStr = RemoteNotify.TYPE_NEWUSER_NO_CHECK_IN_SEVENTH.getNotifyAction();
                                calendarAlarm.setTimeInMillis(System.currentTimeMillis());
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_NEWUSER_NO_CHECK_IN_SEVENTH.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                            }
                            break;
                        case 17:
                            if (QDConfig.getInstance().GetSetting("SettingNewuserNoBalanceNotify", "0").equals("2")) {
                                long timeStamp = System.currentTimeMillis();
                                calStr = RemoteNotify.TYPE_NEWUSER_NO_BALANCE_SEVENTH.getNotifyAction();
                                calendarAlarm.setTimeInMillis(timeStamp);
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_NEWUSER_NO_BALANCE_SEVENTH.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                                // Overwriting "2" with "2:" plus the timestamp makes the
                                // equals("2") test fail next time, so this reminder is armed only
                                // once.
                                QDConfig.getInstance().SetSetting("SettingNewuserNoBalanceNotify", "2:"
                                        + timeStamp);
                            } else {
                                return;
                            }
                            break;
                        case 18:
                            if (QDConfig.getInstance().GetSetting("SettingNoReadNotify", "0").equals("2")) {
                                // With no stored read time the default "0" makes the base the
                                // epoch start, plus the six-day offset.
                                long timeStamp = Long.parseLong(QDConfig.getInstance().GetSetting("SettingLastReadTime", "0"));
                                calStr = RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyAction();
                                calendarAlarm.setTimeInMillis(timeStamp);
                                calendarAlarm.add(Calendar.DATE, RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyData());
                                calendarAlarm.set(Calendar.HOUR_OF_DAY, parseNotifyTime("hour", jsonObject));
                                calendarAlarm.set(Calendar.MINUTE, parseNotifyTime("min", jsonObject));
                                setAlarm(calStr, calendarAlarm);
                                // As in case 17, the "2:" prefix prevents this alarm from being
                                // armed again on later calls.
                                QDConfig.getInstance().SetSetting("SettingNoReadNotify", "2:"
                                        + timeStamp);
                            } else {
                                return;
                            }
                            break;
                        default:
                            break;
                    };
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Arms a one-shot RTC alarm after cancelling any earlier alarm with the same action, so each
     * action has at most one pending alarm. A null action or time is ignored.
     */
    private void setAlarm(String calStr, Calendar calAlarm) {
        if (calStr == null || calAlarm == null) return;
        cancelAlarm(calStr);
        Logger.d("RemoteNotifyHelp init:" + calStr + " Alarm at:" + formatDate(calAlarm.getTime(), 1));
        Intent intent = new Intent(context, DailyWorksService.class);
        intent.setAction(calStr);
        // Request code 0 and no flags match the PendingIntent built in cancelAlarm for the same
        // action, which is what lets cancelAlarm find and remove this alarm.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        // Set the alarm
        mAlarmManager.set(AlarmManager.RTC, calAlarm.getTimeInMillis(), alarmIntent);
    }

    private void setRepeatingAlarm(String action, Calendar time, long interval) {
        if (action == null || time == null) return;
        // The miss-book alarm is left as it is when its first fire day equals the day
        // showMissBookNotify last recorded. Both strings use formatDate type 0, so the match is by
        // calendar day only.
        if (action.equals(RemoteNotify.TYPE_MISSBOOK.getNotifyAction()) && formatDate(time.getTime(), 0).equals(QDConfig.getInstance().GetSetting("SettingInitMissBookNotify", ""))) {
            return;
        } else {
            cancelAlarm(action);
        }
        Logger.d("RemoteNotifyHelp init:" + action + " Alarm at:" + formatDate(time.getTime(), 1));
        Intent intent = new Intent(context, DailyWorksService.class);
        intent.setAction(action);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
        // Set the alarm
        try {
            // Failures from AlarmManager are printed and swallowed, so the caller is not told that
            // no alarm was set.
            mAlarmManager.setRepeating(AlarmManager.RTC, time.getTimeInMillis(), interval, alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a PendingIntent equal to the one used when scheduling this action and cancels it.
     * Cancelling an action that has no alarm has no effect, and errors are only logged.
     */
    public void cancelAlarm(String action) {
        try {
            Logger.d("cancelAlarmCommon action:" + action);
            Intent intent = new Intent(context, DailyWorksService.class);
            intent.setAction(action);
            PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
            if (mAlarmManager != null) {
                mAlarmManager.cancel(alarmIntent);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * An action that matches no constant is logged and ignored. Miss-book and no-read types get
     * their text remotely, while the rest read the local-notify entry at the index equal to their
     * notifyType. A matched type with no branch below shows nothing.
     */
    public void showRemoteNotify(String action) {
        RemoteNotify[] remoteNotifies = RemoteNotify.values();
        int notifyID = -1;
        for (RemoteNotify x : remoteNotifies) {
            if (x.getNotifyAction().equals(action)) {
                notifyID = x.getNotifyType();
                break;
            }
        }
        Logger.d("showRemoteNotify notifyID:" + notifyID);
        if (notifyID == -1) {
            Logger.d("RemoteNotifyHelp error notifyID");
            return;
        }
        if (notifyID == RemoteNotify.TYPE_MISSBOOK.getNotifyType()) {
            loadMissBookInfo(notifyID);
        } else if (notifyID == RemoteNotify.TYPE_NEWUSER_NO_READ_SEVENTH.getNotifyType()
                 || notifyID == RemoteNotify.TYPE_NEWUSER_NO_READ_WEEK_REPEAT.getNotifyType()
                 || notifyID == RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyType()) {
            initDynamicNotify(notifyID);
        } else {
            try {
                JSONArray array = CloudConfig.getInstance().getLocalNotify();
                // Relies on the local-notify array holding each type's entry at the position equal
                // to its notifyType. A null array or an index that is out of range ends in the
                // logged exception.
                JSONObject jsonObject = array.getJSONObject(notifyID);
                String notifyIndexID = jsonObject.optString("LocalNotifyId");
                String notifyTitle = jsonObject.optString("LocalNotifyTitle");
                String notifyContent = jsonObject.optString("LocalNotifyContent");
                String notifyUrl = jsonObject.optString("LocalNotifyActionUrl");
                if (notifyID == RemoteNotify.TYPE_CHECKIN.getNotifyType()) {
                    showNotification(6, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                    // Marking "1" after showing disables the matching "0" check in initAlarms, so
                    // this one-shot reminder is not scheduled again.
                    QDConfig.getInstance().SetSetting("SettingInitCheckInNotify", "1");
                } else if (notifyID == RemoteNotify.TYPE_LIMITFREE.getNotifyType()) {
                    showNotification(7, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                    QDConfig.getInstance().SetSetting("SettingInitLimitFreeNotify", "1");
                } else if (notifyID == RemoteNotify.TYPE_READAWARD.getNotifyType()) {
                    showNotification(9, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                    QDConfig.getInstance().SetSetting("SettingInitReadAwardNotify", "1");
                } else if (notifyID == RemoteNotify.TYPE_ADDCHECKAWARD.getNotifyType()) {
                    showNotification(10, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                    QDConfig.getInstance().SetSetting("SettingInitAddCheckInNotify", "1");
                } else if (notifyID == RemoteNotify.TYPE_NEWUSER_NO_BALANCE_SEVENTH.getNotifyType()) {
                    // No flag is written here, because initAlarms already replaced "2" with "2:"
                    // plus the timestamp when it armed this reminder.
                    showNotification(17, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                } else if (notifyID == RemoteNotify.TYPE_NEWUSER_NO_CHECK_IN_SEVENTH.getNotifyType()) {
                    showNotification(16, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
                    QDConfig.getInstance().SetSetting("SettingInitAddCheckInNotify", "1");
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Sends the type code plus extra context to MissBookWeekApi and shows the returned Title, Body
     * and Url. New-user no-read types send the site type setting, and TYPE_NO_READ_SEVENTH sends
     * recent shelf book ids; any other type sends an empty string.
     */
    private void initDynamicNotify(final int notifyID) {
        String extraStr = "";
        if (notifyID == RemoteNotify.TYPE_NEWUSER_NO_READ_SEVENTH.getNotifyType()
            || notifyID == RemoteNotify.TYPE_NEWUSER_NO_READ_WEEK_REPEAT.getNotifyType()) {
            extraStr = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
        } else if (notifyID == RemoteNotify.TYPE_NO_READ_SEVENTH.getNotifyType()) {
            extraStr = getShelfBookIds();
        }
        Logger.d("initDynamicNotify initDynamicNotify notifyID:" + notifyID + " extraString:" + extraStr);
        MissBookWeekApi.sendRequest(context, String.valueOf(notifyID), extraStr, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                Logger.e("getLocalNotifyInfo onError:" + resp.getErrorMessage());
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                try {
                    // Only Result 0 shows a notification. Any other result, or a missing Data
                    // object, shows nothing, and exceptions are only logged.
                    if (resp.toJson().getInt("Result") == 0) {
                        JSONObject jsonObject = resp.toJson().optJSONObject("Data");
                        // Unlike the local path, the tracking id here is the numeric type code as
                        // text, not the entry's LocalNotifyId.
                        String notifyIndexID = String.valueOf(notifyID);
                        String title = jsonObject.optString("Title");
                        String content = jsonObject.optString("Body");
                        String url = jsonObject.optString("Url");
                        showNotification(NotifyConstants.getType(notifyID), notifyIndexID, title, content, url);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    /**
     * Takes visible shelf books of Type "qd", orders them with sortByReadTime and joins up to the
     * first 10 QDBookIds, each followed by a comma. Ids 11 and 22 give "11,22,", and an empty
     * shelf gives "".
     */
    public String getShelfBookIds() {
        ArrayList<BookItem> books = BookShelfManager.getInstance().getVisibleBooks();
        ArrayList<BookShelfItem> items = new ArrayList<>();
        for (BookItem item : books) {
            if (item.Type.equals("qd")) {
                items.add(new BookShelfItem(item));
            }
        }
        BookShelfManager.getInstance().sortByReadTime(items);
        final StringBuffer sb = new StringBuffer();
        for (int id = 0; id < Math.min(items.size(), 10); id++) {
            sb.append(items.get(id).getBookItem().QDBookId).append(",");
        }
        return sb.toString();
    }

    /**
     * Both callbacks go to showMissBookNotify, which itself skips the notification when the name
     * is empty or the count is zero.
     */
    private void loadMissBookInfo(final int notifyID) {
        MissBookWeekApi.fetchMissBookWeek(context, new StringPairCallback() {
            @Override
            public void onSuccess(String bookName, String categoryText) {
                showMissBookNotify(notifyID, bookName, categoryText);
            }

            @Override
            public void onFailure(String bookName, String categoryText) {
                showMissBookNotify(notifyID, bookName, categoryText);
            }
        });
    }

    private void showMissBookNotify(int notifyID, String bookName, String count) {
        // Today's date is recorded before any check, so a day whose fetch gave nothing still
        // counts as handled. setRepeatingAlarm compares its first fire day with this value.
        QDConfig.getInstance().SetSetting("SettingInitMissBookNotify", formatDate(new Date(System.currentTimeMillis()),
                0));
        int maxCount = 0;
        try {
            // A count that is not a number stays 0, which suppresses the notification below.
            maxCount = Integer.parseInt(count);
        } catch (Exception e) {
            Logger.exception(e);
        }
        if (TextUtils.isEmpty(bookName) || maxCount == 0) {
            return;
        }
        try {
            JSONArray array = CloudConfig.getInstance().getLocalNotify();
            JSONObject jsonObject = array.getJSONObject(notifyID);
            String notifyIndexID = jsonObject.optString("LocalNotifyId");
            String notifyTitle = jsonObject.optString("LocalNotifyTitle");
            String notifyContent = jsonObject.optString("LocalNotifyContent");
            String notifyUrl = jsonObject.optString("LocalNotifyActionUrl");
            // The body is built as the book name in 《》 brackets, then the R.string.deng text, then
            // the count, then the configured content text.
            notifyContent = "《" + bookName + "》" + AppContext.getAppContext().getString(R.string.deng) + maxCount + notifyContent;
            showNotification(8, notifyIndexID, notifyTitle, notifyContent, notifyUrl);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Posts a notification that opens MainGroupActivity with the url as intent data, then reports
     * a "showpush" event to both trackers. The notifyID is the notification id, so a new
     * notification of the same type replaces the previous one.
     */
    private void showNotification(int notifyID, final String notifyIndexID, String title, String content, String url) {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClass(context, MainGroupActivity.class);
        // The url is parsed as given. An empty url from optString gives an empty Uri rather than
        // null.
        intent.setData(Uri.parse(url));
        intent.putExtra("addTracker", true);
        intent.putExtra("msgBody", notifyIndexID + " " + content);
        intent.putExtra("notifyQuickJump", true);
        // Request code 1 with FLAG_UPDATE_CURRENT refreshes the extras of an earlier matching
        // PendingIntent, so a tap carries the latest message body.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this.context)
                .setContentTitle(title).setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setContentText(content).setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).build();
        // Assigning the flags field replaces any flags set by the builder, leaving auto-cancel so
        // a tap dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyID, notification);
        UedasUidLoader.track("showpush", false,
                new IdNamePair(20162001, "DailyWorksService"),
                new IdNamePair(20162002, "DailyWorksService"),
                new IdNamePair(20162003, "showpush"),
                new IdNamePair(20162004, notifyIndexID + " " + content),
                new IdNamePair(20162013, notifyIndexID + " " + content));
        AutoTracker.trackImpression("showpush", null, null, null, null, null, null);
    }

    /**
     * Reads LocalNotifyTime in "hour:minute" form: "20:30" gives 20 for "hour" and 30 for "min". A
     * missing value, a value without a colon or an unknown type gives 0, and non-numeric parts are
     * logged and also give 0.
     */
    private int parseNotifyTime(String type, JSONObject jsonObject) {
        int result = 0;
        try {
            String notifyTime = jsonObject.optString("LocalNotifyTime");
            String[] tempString = notifyTime.split(":");
            if (tempString.length > 1) {
                if ("hour".equals(type)) {
                    result = Integer.parseInt(tempString[0]);
                } else if ("min".equals(type)) {
                    result = Integer.parseInt(tempString[1]);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return result;
    }

    /**
     * Type 0 formats only the date with year, month and day characters, and type 1 adds hours,
     * minutes and seconds. A null date or any other type returns "". Type 0 strings are what the
     * miss-book day comparison relies on.
     */
    private String formatDate(Date date, int type) {
        if (date == null) {
            return "";
        }
        switch (type) {
            case 0:
                return (new SimpleDateFormat("yyyy年MM月dd日")).format(date);
            case 1:
                return (new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒")).format(date);
            default:
                break;
        }
        return "";
    }
}
