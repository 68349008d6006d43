/*
 * Captures screen size, language, time zone and phone brand when constructed, and writes them into
 * a report JSON object under short keys.
 */
package com.tencent.acstat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.acstat.StatSpecifyReportedInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device environment of a report, read when it is created: screen, language, time zone, and
 * the reporting thread when one is given.
 */
public class EnvInfo
{
  private String screen;
  private String language;
  private String timeZone;
  private String brand;

  public EnvInfo(Context context, StatSpecifyReportedInfo reportInfo)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Pixels as width*height, e.g. "1080*1920".
    this.screen = metrics.widthPixels + "*" + metrics.heightPixels;
    this.language = Locale.getDefault().getLanguage();
    this.timeZone = CommonUtil.getDeviceTimeInfo(context, false);
    this.brand = Build.BRAND;
  }

  /**
   * Values are read at construction, so a later change of language or time zone is not seen; empty
   * values are left out by safePut.
   */
  public void writeTo(JSONObject object, Thread thread)
    throws JSONException
  {
    JsonUtil.safePut(object, "sr", this.screen);
    JsonUtil.safePut(object, "lg", this.language);
    JsonUtil.safePut(object, "tz", this.timeZone);
    JsonUtil.safePut(object, "bd", this.brand);
    if (thread != null) {
      JsonUtil.safePut(object, "tn", thread.getName());
    }
  }
}
