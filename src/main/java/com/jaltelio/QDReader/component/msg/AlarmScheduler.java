/*
 * Schedules and cancels repeating wake-up alarms for the message service. startAlarm gets its
 * PendingIntent from the service's createPendingIntent, while cancelAlarm builds one aimed at the
 * class given to setTargetClass, so cancelling does nothing until that class is set.
 */
package com.jaltelio.QDReader.component.msg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.framework.core.log.Logger;

public class AlarmScheduler
{
	private AlarmManager alarmManager;

	private Class<?> targetClass;

	private MsgServiceComponents service;

	public AlarmScheduler(MsgServiceComponents service)
	{
		this.service = service;
		this.alarmManager = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
		if (service == null)
		{
			throw new IllegalStateException("servie is null ,can't use msg function");
		}
	}

	/**
	 * 取消指定的重复任务
	 */
	public void cancelAlarm(String action)
	{
		Logger.d("cancelAlarmCommon:action:" + action);
		if (targetClass == null)
		{
			Logger.d("cancelAlarmCommon:targetClass is null");
			return;
		}

	    Intent intent = new Intent(service, targetClass);
		intent.setAction(action);
		// AlarmManager.cancel removes alarms whose PendingIntent matches this one by action,
		// component and request code 0.
		PendingIntent pi = PendingIntent.getService(service, 0, intent, 0);

		if ((this.alarmManager != null) && (pi != null))
		{
			this.alarmManager.cancel(pi);
		}
	}

	/**
	 * 开启一个重复任务
	 * @param delay 从什么时候开始
	 * @param repeat 重复的时间
	 */
	public void startAlarm(String action, long delay, long repeat)
	{
		// delay is an absolute wall-clock time in milliseconds, as RTC_WAKEUP expects; the log
		// shows it relative to now.
		Logger.d("initAlarmCommon:action:" + action + "  delay:" + (delay - System.currentTimeMillis()) + "   repeat:" + repeat + "  " );
		PendingIntent pi = service.createPendingIntent(action);
		if ((pi != null) && (this.alarmManager != null))
		{
			try
			{
				this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, delay, repeat, pi);
			} catch (Exception ex) {
				Logger.exception(ex);
			}
		}
	}

	/**
	 * A second non-null class throws, but null is always accepted and clears the field, after
	 * which a new class may be set.
	 */
	public void setTargetClass(Class<?> targetClass) {
		if ((targetClass != null) && (this.targetClass != null))	{
			throw new IllegalStateException("can not set twice target class");
		}else{
			this.targetClass = targetClass;
		}
	}
}
