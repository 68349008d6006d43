/*
 * Serves report settings through static getters. The app key and install channel are read from the
 * manifest's application meta-data and cached; other values come fresh from the stat preferences
 * on each call or from static fields.
 */
package com.tencent.acstat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.acstat.common.StatPreferences;

import org.json.JSONObject;

/**
 * Report settings. The app key and install channel come from the app's manifest meta-data
 * (TA_APPKEY, InstallChannel); the custom user id, mid and common attributes from the stat
 * preferences.
 */
public class StatConfig
{
  private static String appKey = null;
  private static String installChannel = null;
  private static String appVersion = null;
  private static String qq = "";
  private static JSONObject customGlobalReportContent = null;
  private static int maxReportEventLength = 4096;

  /**
   * Cached after the first non-null read; a null result is not cached, so a missing TA_APPKEY is
   * looked up again on each call.
   */
  public static String getAppKey(Context context)
  {
    if (appKey == null) {
      appKey = getMetaData(context, "TA_APPKEY");
    }
    return appKey;
  }

  public static String getInstallChannel(Context context)
  {
    if (installChannel == null) {
      installChannel = getMetaData(context, "InstallChannel");
    }
    return installChannel;
  }

  public static String getCustomUserId(Context context)
  {
    return StatPreferences.getString(context, "cui", null);
  }

  public static String getLocalMidOnly(Context context)
  {
    return StatPreferences.getString(context, "mid", null);
  }

  public static String getAppVersion()
  {
    return appVersion;
  }

  /**
   * Common attributes stored as a JSON object text; null when none or unreadable.
   */
  public static JSONObject getCommonAttr(Context context)
  {
    // Parsed on every call, so later changes to the stored text are seen; text that is not a JSON
    // object yields null rather than an exception.
    String text = StatPreferences.getString(context, "com_attr", null);
    if (text == null) {
      return null;
    }
    try
    {
      return new JSONObject(text);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public static JSONObject getCustomGlobalReportContent()
  {
    return customGlobalReportContent;
  }

  public static String getQQ()
  {
    return qq;
  }

  public static int getMaxReportEventLength()
  {
    return maxReportEventLength;
  }

  /**
   * Returns the meta-data value as text, so a number entry like 100 gives "100"; a missing
   * package, meta-data bundle or name gives null.
   */
  private static String getMetaData(Context context, String name)
  {
    try
    {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (info.metaData != null && info.metaData.get(name) != null) {
        return info.metaData.get(name).toString();
      }
    }
    catch (Exception e) {}
    return null;
  }
}
