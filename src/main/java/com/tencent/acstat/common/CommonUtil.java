/*
 * Static helpers for the stat reports: text checks, app version and install state, a persisted
 * event counter, su file detection, time zone text and the ncts preference flag.
 */
package com.tencent.acstat.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.TimeZone;

public class CommonUtil
{
  /**
   * Whitespace-only text counts as empty: "  " gives false.
   */
  public static boolean isNotEmpty(String text)
  {
    return text != null && text.trim().length() > 0;
  }

  /**
   * An unknown package or any other failure gives "" instead of null.
   */
  public static String getAppVersion(Context context)
  {
    try
    {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Sequence number of the next ordinary event, kept across runs.
   */
  public static synchronized int nextEventIndex(Context context)
  {
    // Read and write happen under the class lock, so two threads never get the same index; with
    // nothing stored the first call returns 1.
    int index = StatPreferences.getInt(context, "ev_index", 0) + 1;
    StatPreferences.putInt(context, "ev_index", index);
    return index;
  }

  /**
   * 1 when an su binary is on the device, 0 otherwise.
   */
  public static int getJailbreakFlag(Context context)
  {
    String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
    for (String path : paths) {
      if (new File(path).exists()) {
        return 1;
      }
    }
    return 0;
  }

  /**
   * 1 for a fresh install (never updated), 0 for an updated app.
   */
  public static int getActivationState(Context context)
  {
    try
    {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // Any update changes lastUpdateTime, so the times match only until the first update; a
      // failed read gives 0.
      return info.firstInstallTime == info.lastUpdateTime ? 1 : 0;
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  /**
   * The device time zone; with detailed set, its offset from UTC in minutes follows.
   */
  public static String getDeviceTimeInfo(Context context, boolean detailed)
  {
    TimeZone zone = TimeZone.getDefault();
    if (!detailed) {
      return zone.getID();
    }
    // getOffset includes daylight saving at the current time; UTC+8 is 28800000 ms, giving e.g.
    // "Asia/Shanghai,480".
    return zone.getID() + "," + zone.getOffset(System.currentTimeMillis()) / 60000;
  }

  public static boolean isNctsEnabled(Context context)
  {
    return StatPreferences.getBoolean(context, "ncts", false);
  }
}
