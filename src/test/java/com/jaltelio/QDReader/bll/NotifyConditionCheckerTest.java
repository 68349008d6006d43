/*
 * Runs NotifyConditionChecker.loadConfig against Robolectric's shadow AlarmManager to check that a
 * daily local notification is scheduled only when the config's User.IsNewImei flag is true. The
 * helper builds a config with a single ClientLocalNotify2 entry (NotifyId 7, type 1, time 20:30).
 * The test then inspects the scheduled alarm's repeat interval, its first trigger time and the
 * action of the intent it fires.
 */
package com.jaltelio.QDReader.bll;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyConditionCheckerTest {

    /**
     * Only IsNewImei varies between calls, so the two loadConfig runs differ in just that flag.
     */
    private static JSONObject config(boolean newImei) throws Exception {
        return new JSONObject("{\"User\":{\"IsNewImei\":" + newImei + "},\"ClientLocalNotify2\":[{\"NotifyId\":\"7\","
                + "\"Target\":\"1\",\"NotifyType\":1,\"NotifyTime\":\"20:30\"}]}");
    }

    @Test
    public void dailyTaskForNewDevicesIsScheduledOnlyOnANewDeviceNotSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // With IsNewImei false, nothing may be scheduled at all.
        new NotifyConditionChecker().loadConfig(app, config(false), 0);
        assertNull(alarms.getNextScheduledAlarm());

        new NotifyConditionChecker().loadConfig(app, config(true), 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats once a day, and its first trigger lies in the future at the next 20:30
        // local time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The action ends in the entry's NotifyId "7", appended to a fixed prefix.
        assertEquals("com.jaltelio.QDReader.DailyWorksService.NOTIFY_ACTION7",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
