/*
 * Decides whether each periodic request should be sent, using last-send timestamps stored in
 * QDConfig as millisecond strings, and records those timestamps. A caller checks an is...Due
 * method and records the send with the matching set...Now where one exists. Passing reset stores
 * "0", which makes the next check due. Most checks fire on a new calendar day and, within the same
 * day, after a fixed gap: 5 minutes for check-in and config, 4 hours for push host and R1. The
 * message-config check uses only a 4-hour gap, and the daily-reading check uses the day, the site
 * id, the network state and a reopen flag instead of a gap.
 */
package com.jaltelio.QDReader.component.api;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestTimeHelper
{

  /**
   * Uses the device's default time zone, so days change at local midnight; in UTC, time 0 formats
   * as 19700101.
   */
  public static String formatDay(long timeMillis)
  {
    return new SimpleDateFormat("yyyyMMdd").format(new Date(timeMillis));
  }

  // Due on a new day, once the interval has passed, or when the stored time is not in the past.
  public static boolean isCheckInRequestDue()
  {
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastCheckInRequestTime", "0");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    // A stored value of "0" or an unparsable one leaves lastTime at 0, whose day never matches today, so
    // a missing record always makes the request due.
    if (!formatDay(lastTime).equalsIgnoreCase(formatDay(System.currentTimeMillis())))
      return true;
    // 300000 ms is 5 minutes. With a stored 10:00 on the same day, 10:03 gives false and 10:05
    // gives true. A stored time at or after now, as after the clock is set back, also gives true.
    return (lastTime + 300000L <= System.currentTimeMillis()) || (lastTime >= System.currentTimeMillis());
  }

  public static boolean isConfRequestDue()
  {
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastGetConfRequestTime", "0");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    if (!formatDay(lastTime).equalsIgnoreCase(formatDay(System.currentTimeMillis())))
      return true;
    // Same 5-minute rule as the check-in test.
    return (lastTime + 300000L <= System.currentTimeMillis()) || (lastTime >= System.currentTimeMillis());
  }

  public static boolean isDailyReadingRequestDue(boolean force)
  {
    boolean due = true;
    boolean notDue = false;
    // force skips every check, including the new-day side effect below.
    if (force)
      return true;
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastDailyReadingRequestTime", "0");
    String storedSid = QDConfig.getInstance().GetSetting("SettingLastDailyReadingRequestSid", "-1");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    if (!formatDay(lastTime).equalsIgnoreCase(formatDay(System.currentTimeMillis())))
    {
      // On a new day the check writes SettingFirstDailyReadingRequestToday as "1" before reporting
      // due.
      QDConfig.getInstance().SetSetting("SettingFirstDailyReadingRequestToday", "1");
      return due;
    }
    // A site id that differs from the one recorded at the last send makes the request due. The
    // defaults "-1" and "0" differ, so an unrecorded sid counts as changed.
    if (!storedSid.equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")))
      return due;
    // With the same day and site, no available network and no Wi-Fi means not due.
    if ((!com.jaltelio.QDReader.framework.core.util.NetworkUtil.isNetworkAvailable()) && (!com.jaltelio.QDReader.framework.core.util.NetworkUtil.isWifi()))
      return notDue;
    // Otherwise the request is due unless SettingReOpenApp is exactly "false"; no time gap is
    // checked on this path.
    return !QDConfig.getInstance().GetSetting("SettingReOpenApp", "true").equals("false");
  }

  public static boolean isMessageConfigRequestDue()
  {
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastMessageConfigRequestTime", "0");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    // There is no day check here. 14400000 ms is 4 hours, so a stored 08:00 is due from 12:00. A
    // stored time in the future gives a negative gap and is not due.
    return System.currentTimeMillis() - lastTime >= 14400000L;
  }

  public static boolean isPushHostRequestDue()
  {
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastGetPushHostRequestTime", "0");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    if (!formatDay(lastTime).equalsIgnoreCase(formatDay(System.currentTimeMillis())))
      return true;
    // Within the same day the wait is 4 hours (14400000 ms) instead of 5 minutes.
    return (lastTime + 14400000L <= System.currentTimeMillis()) || (lastTime >= System.currentTimeMillis());
  }

  public static boolean isR1RequestDue()
  {
    String storedTime = QDConfig.getInstance().GetSetting("SettingLastR1RequestTime", "0");
    long lastTime = 0L;
    try
    {
      lastTime = Long.parseLong(storedTime);
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    if (!formatDay(lastTime).equalsIgnoreCase(formatDay(System.currentTimeMillis())))
      return true;
    // Same 4-hour rule as the push-host check.
    return (lastTime + 14400000L <= System.currentTimeMillis()) || (lastTime >= System.currentTimeMillis());
  }

  /**
   * Both clear methods write "0" to the same key, this one through SetSetting and the next through
   * saveSetting.
   */
  public static void clearMessageConfigRequestTime()
  {
    QDConfig.getInstance().SetSetting("SettingLastMessageConfigRequestTime", "0");
  }

  public static void clearMessageConfigRequestTimeRemote()
  {
    QDConfig.getInstance().saveSetting("SettingLastMessageConfigRequestTime", "0");
  }

  /**
   * reset stores "0", which the due check treats as a new day; otherwise the current millisecond
   * time is stored. Check-in, config and daily-reading times are written with saveSetting, and
   * push-host and R1 times with SetSetting.
   */
  public static void setCheckInRequestTime(boolean reset)
  {
    if (reset)
    {
      QDConfig.getInstance().saveSetting("SettingLastCheckInRequestTime", "0");
      return;
    }
    QDConfig.getInstance().saveSetting("SettingLastCheckInRequestTime", String.valueOf(System.currentTimeMillis()));
  }

  public static void setCheckInRequestTimeNow()
  {
    setCheckInRequestTime(false);
  }

  public static void setConfRequestTime(boolean reset)
  {
    if (reset)
    {
      QDConfig.getInstance().saveSetting("SettingLastGetConfRequestTime", "0");
      return;
    }
    QDConfig.getInstance().saveSetting("SettingLastGetConfRequestTime", String.valueOf(System.currentTimeMillis()));
  }

  public static void setConfRequestTimeNow()
  {
    setConfRequestTime(false);
  }

  /**
   * Stores the sid that isDailyReadingRequestDue compares against SettingSiteTypeId.
   */
  public static void setDailyReadingRequestSid(String sid)
  {
    QDConfig.getInstance().SetSetting("SettingLastDailyReadingRequestSid", sid);
  }

  public static void setDailyReadingRequestTime(boolean reset)
  {
    if (reset)
    {
      QDConfig.getInstance().saveSetting("SettingLastDailyReadingRequestTime", "0");
      return;
    }
    QDConfig.getInstance().saveSetting("SettingLastDailyReadingRequestTime", String.valueOf(System.currentTimeMillis()));
  }

  public static void setDailyReadingRequestTimeNow()
  {
    setDailyReadingRequestTime(false);
  }

  public static void setPushHostRequestTime(boolean reset)
  {
    if (reset)
    {
      QDConfig.getInstance().SetSetting("SettingLastGetPushHostRequestTime", "0");
      return;
    }
    QDConfig.getInstance().SetSetting("SettingLastGetPushHostRequestTime", String.valueOf(System.currentTimeMillis()));
  }

  public static void setPushHostRequestTimeNow()
  {
    setPushHostRequestTime(false);
  }

  public static void setR1RequestTime(boolean reset)
  {
    if (reset)
    {
      QDConfig.getInstance().SetSetting("SettingLastR1RequestTime", "0");
      return;
    }
    QDConfig.getInstance().SetSetting("SettingLastR1RequestTime", String.valueOf(System.currentTimeMillis()));
  }

  public static void setR1RequestTimeNow()
  {
    setR1RequestTime(false);
  }
}
