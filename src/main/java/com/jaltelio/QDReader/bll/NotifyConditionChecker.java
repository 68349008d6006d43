/*
 * Reads one local-notification task from a server JSON object: the entry at index in
 * ClientLocalNotify2, plus the user flags. From the task's Target it decides whether this user
 * qualifies and, if so, schedules an alarm through DailyTaskAlarmHelper. loadConfig is the entry
 * point: it fills task, isNewImei and isNewUser, then calls shouldNotify and scheduleAlarm in that
 * order, since both read that state. The alarm action name is built from NotifyId, so each task id
 * gets its own action.
 */
package com.jaltelio.QDReader.bll;

import android.app.AlarmManager;
import android.content.Context;

import com.jaltelio.QDReader.bll.helper.DailyTaskAlarmHelper;
import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.entity.NotifyTaskItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyConditionChecker {

	private NotifyTaskItem task = new NotifyTaskItem();
    private long installTime;
	private AlarmManager alarmManager;
	private Context context;
	private int index;
	private Calendar calendar;

	public NotifyTaskItem getTask() {
		return task;
	}

	/**
	 * Both flags stay false unless loadConfig finds them set to true under "User".
	 */
	private boolean isNewImei = false;
    private boolean isNewUser = false;
	/**
	 * Target "0" qualifies everyone: NotifyId "3" and "4" need their switch setting to read "0"
	 * and today's check-in or red packet not yet taken, and other ids always pass. "1" needs a new
	 * device and no login, "2" a new device, a new user and a login, "3" either of those; a blank
	 * or other Target gives false.
	 */
	public boolean shouldNotify(){
        boolean result = true;

        if (!FormatUtils.isBlank(task.Target) && "0".equals(task.Target))
        {
            Logger.e("Target: " + task.Target + " NotifyId: " + task.NotifyId + " return 0 true");

            // If this gate fails, the code falls through to the checks below, which a Target of
            // "0" never matches, so the result is false.
            if (task.NotifyId.equals(String.valueOf(3))) { //签到提醒
                String signNoticeOpen = QDConfig.getInstance().GetSetting("SettingSignMindMsgSwitchKey", String.valueOf(1));
                boolean signed = CheckInApi.getInstance().isTodayCheckedIn();

                if (signNoticeOpen.trim().equals(String.valueOf(0)) && !signed)
                    return result;
            } else if(task.NotifyId.equals(String.valueOf(4))) { //红包提醒
                String signNoticeOpen = QDConfig.getInstance().GetSetting("SettingRedPacketMsgSwitchKey", String.valueOf(1));
                boolean signed = CheckInApi.getInstance().isTodayGetRedPacket();
                if (signNoticeOpen.trim().equals(String.valueOf(0)) && !signed)
                    return result;
            } else {
                return result;
            }

        }

        if (!FormatUtils.isBlank(task.Target) && "1".equals(task.Target)  && isNewImei && !QDUserManager.getInstance().isLogin())
        {
            Logger.e("Target: " + task.Target + " NotifyId: " + task.NotifyId + " return 1 true");
		}
		else if (!FormatUtils.isBlank(task.Target) && "2".equals(task.Target)  && isNewImei && isNewUser && QDUserManager.getInstance().isLogin())
		{
			Logger.e("Target: " + task.Target + " NotifyId: " + task.NotifyId + " return 2 true");
		}
        else if (!FormatUtils.isBlank(task.Target) && "3".equals(task.Target)  && isNewImei && !QDUserManager.getInstance().isLogin())
		{
			Logger.e("Target: " + task.Target + " NotifyId: " + task.NotifyId + " return 3-1 true");
		}
        else if (!FormatUtils.isBlank(task.Target) && "3".equals(task.Target)  && isNewImei && isNewUser && QDUserManager.getInstance().isLogin())
		{
			Logger.e("Target: " + task.Target + " NotifyId: " + task.NotifyId + " return 3-2 true");
		}
        else
        {
            result = false;
            Logger.e(" NotifyId: " + task.NotifyId + " return false");
        }

        return result;
    }
	/**
	 * Builds the trigger time from NotifyType and hands it to DailyTaskAlarmHelper when context
	 * and alarmManager are set; it returns false in every case.
	 */
	private boolean scheduleAlarm(){
		calendar = Calendar.getInstance();

		switch (task.NotifyType) {
		// Calendar months start at 0, so the date's month part is reduced by 1; seconds and
		// milliseconds keep the current values. A part that fails to parse becomes 0, and a
		// lenient Calendar rolls month 0 (which becomes -1) back to December of the year before.
		case 0: // on a given date and time
			calendar.set(Calendar.YEAR, parseDatePart("year"));
			calendar.set(Calendar.MONTH, parseDatePart("month") - 1);
			calendar.set(Calendar.DAY_OF_MONTH, parseDatePart("date"));
			calendar.set(Calendar.HOUR_OF_DAY, parseTimePart("hour"));
			calendar.set(Calendar.MINUTE, parseTimePart("min"));

			if (context != null && alarmManager != null)
			{
				DailyTaskAlarmHelper.getInstance().scheduleOneTime(context,  alarmManager, getActionName(), calendar);
			}

			return false;

		case 1: // every day at the given time
			// Today's date at the task's hour and minute, repeating at AlarmManager.INTERVAL_DAY.
			calendar.setTimeInMillis(System.currentTimeMillis());

			calendar.set(Calendar.HOUR_OF_DAY, parseTimePart("hour"));
			calendar.set(Calendar.MINUTE, parseTimePart("min"));

			if (context != null && alarmManager != null)
			{
				DailyTaskAlarmHelper.getInstance().scheduleRepeating(context,
						alarmManager,
						getActionName(), calendar, AlarmManager.INTERVAL_DAY);
			}

			return false;

		// The first call with no stored install time saves the current time, so later calls
		// measure from that moment. NotifyDelay is added in milliseconds: 3600000 fires one hour
		// after the install time.
		case 2: // a delay after the first recorded install time
			String timeStr = QDConfig.getInstance().GetSetting("SettingInstallTime", null);
			if (timeStr != null)
                installTime = Long.parseLong(timeStr);
            else
            {
                installTime = System.currentTimeMillis();
                QDConfig.getInstance().SetSetting("SettingInstallTime", String.valueOf(installTime));
            }
			calendar.setTimeInMillis(installTime + task.NotifyDelay);
			if (context != null && alarmManager != null)
			{
				DailyTaskAlarmHelper.getInstance().scheduleOneTime(context,
						alarmManager,
						getActionName(), calendar);
			}

			return false;

		// Any other type, including the -1 default for a missing NotifyType, schedules nothing.
		default:
			return false;
		}
	}

	/**
	 * Splits NotifyDate on "-" and takes part 0, 1 or 2; an empty date, a missing part or a
	 * non-number is logged and gives 0.
	 */
	private int parseDatePart(String part) {
		int result = 0;
		try {
			String[] tmp = task.NotifyDate.split("-");

			if ("year".equals(part)) {
				result = Integer.parseInt(tmp[0]);
			} else if ("month".equals(part)) {
				result = Integer.parseInt(tmp[1]);
			} else if ("date".equals(part)) {
				result = Integer.parseInt(tmp[2]);
			}

		} catch (Exception e) {
			Logger.exception(e);
		}

		return result;
	}

	/**
	 * Splits NotifyTime on ":"; "8:30" gives hour 8 and min 30, and a bad or missing part is
	 * logged and gives 0.
	 */
	private int parseTimePart(String part) {
		int result = 0;
		try {
			String[] tmp = task.NotifyTime.split(":");

			if ("hour".equals(part)) {
				result = Integer.parseInt(tmp[0]);
			} else if ("min".equals(part)) {
				result = Integer.parseInt(tmp[1]);
			}

		} catch (Exception e) {
			Logger.exception(e);
		}

		return result;
	}

	/**
	 * A null context keeps any earlier context and alarmManager, and with none set no alarm is
	 * scheduled. Without both top-level keys, or with index past the end of the list, the task
	 * keeps its earlier values and is still checked and scheduled.
	 */
	public void loadConfig(Context context, JSONObject info, int index) {
		if (context != null)
		{
			this.context = context;
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		}
		this.index = index;

		if (info != null && info.has("User") && info.has("ClientLocalNotify2")) {
			JSONObject user = info.optJSONObject("User");
			if (user != null) {
				isNewImei = user.has("IsNewImei") && user.optBoolean("IsNewImei");
                isNewUser = user.has("IsNewUser") && user.optBoolean("IsNewUser");
			}

			JSONArray list = info.optJSONArray("ClientLocalNotify2");
			if (list != null && list.length() >= index + 1) {
				JSONObject item = list.optJSONObject(index);
				if (item != null) {
					// Missing keys get defaults: NotifyId "-1", empty strings and -1 for
					// NotifyType and NotifyDelay, so such a task schedules nothing.
					task.NotifyId = item.has("NotifyId") ? item.optString("NotifyId") : "-1";
					task.Target = item.has("Target") ? item.optString("Target"): "";
					task.NotifyType = item.has("NotifyType") ? item.optInt("NotifyType") : -1;
					task.NotifyDate = item.has("NotifyDate") ? item.optString("NotifyDate") : "";
					task.NotifyTime = item.has("NotifyTime") ? item.optString("NotifyTime") : "";
					task.NotifyDelay = item.has("NotifyDelay") ? item.optLong("NotifyDelay") : -1;
					task.ActionUrl = item.has("ActionUrl") ? item.optString("ActionUrl") : "";
					task.Title = item.has("Title") ? item.optString("Title") : "";
					task.Description = item.has("Description") ? item.optString("Description") : "";
				}
			}
		}
		Logger.e(this.toString());
        if (shouldNotify())
        {
            scheduleAlarm();
		}
	}

	/**
	 * Printed by loadConfig before the task is checked.
	 */
	@Override
	public String toString() {
		return "NotifyCondition{" +
				"NotifyId=" + task.NotifyId +
				", Target='" + task.Target + '\'' +
				", NotifyType='" + task.NotifyType + '\'' +
				", NotifyDate=" + task.NotifyDate +
				", NotifyTime=" + task.NotifyTime +
				", NotifyDelay=" + task.NotifyDelay +
				", ActionUrl=" + task.ActionUrl +
				", ActionUrl=" + task.Title +
				", ActionUrl=" + task.Description +
				", isNewImei='" + Boolean.toString(isNewImei) + '\'' +
				", isNewUser=" + Boolean.toString(isNewUser) +
				'}';
	}
	/**
	 * Example: NotifyId "3" gives an action ending in NOTIFY_ACTION3.
	 */
	public String getActionName(){
		return "com.jaltelio.QDReader.DailyWorksService.NOTIFY_ACTION" + task.NotifyId;
	}
}
