/*
 * Reads and writes typed values in the private SharedPreferences file acstat_prefs, which all stat
 * keys such as ui and ev_index share.
 */
package com.tencent.acstat.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stat SDK's own preferences file.
 */
public class StatPreferences
{
  private static SharedPreferences get(Context context)
  {
    return context.getSharedPreferences("acstat_prefs", Context.MODE_PRIVATE);
  }

  public static int getInt(Context context, String key, int defaultValue)
  {
    return get(context).getInt(key, defaultValue);
  }

  /**
   * apply writes to disk in the background, but the in-memory value changes at once, so a get
   * right after sees it.
   */
  public static void putInt(Context context, String key, int value)
  {
    get(context).edit().putInt(key, value).apply();
  }

  public static String getString(Context context, String key, String defaultValue)
  {
    return get(context).getString(key, defaultValue);
  }

  public static void putString(Context context, String key, String value)
  {
    get(context).edit().putString(key, value).apply();
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue)
  {
    return get(context).getBoolean(key, defaultValue);
  }
}
