/*
 * Base class for all analytics events. The constructor captures per-event context: a timestamp in
 * seconds, app key, channel, version, user, an event index and the device mid. fillCommonFields
 * writes these shared fields plus device and global settings into a JSONObject, then calls the
 * subclass's putExtra for its type-specific keys. toJson wraps that path and returns the resulting
 * string. The mid is cached in a static field shared by all events.
 */
package com.tencent.acstat.event;

import android.content.Context;
import android.os.Build;

import com.tencent.acstat.StatConfig;
import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.StatStore;
import com.tencent.acstat.common.CommonUtil;
import com.tencent.acstat.common.JsonUtil;
import com.tencent.acstat.common.UserInfo;
import com.tencent.acstat.mid.util.MidUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent
{
  private static final List<EventType> networkDetectorTypes = Arrays.asList(new EventType[] { EventType.NETWORK_DETECTOR });
  /**
   * Shared by all events and filled lazily by the constructor. Once a valid mid is cached, later
   * events skip the lookup.
   */
  protected static String localMid = null;
  protected String appKey = null;
  protected UserInfo statUser = null;
  protected String customUserId = null;
  protected String installChannel = null;
  protected String appVersion = null;
  protected boolean important = false;
  protected boolean specialType = false;
  protected int jailbreakFlag = 0;
  protected Context context;
  protected int index;
  protected int sessionId;
  protected StatSpecifyReportedInfo reportInfo = null;
  protected long timestamp;
  
  /**
   * getType is called below, before subclass fields are initialized, so overrides must return a
   * constant and not depend on instance state.
   */
  StatEvent(Context context, int sessionId, StatSpecifyReportedInfo reportInfo)
  {
    this.context = context;
    this.timestamp = (System.currentTimeMillis() / 1000L);
    this.sessionId = sessionId;
    this.appVersion = CommonUtil.getAppVersion(context);
    // Report-info values win only when non-empty. Empty values fall through to the StatConfig
    // lookups below.
    if (reportInfo != null)
    {
      this.reportInfo = reportInfo;
      if (CommonUtil.isNotEmpty(reportInfo.getAppKey())) {
        this.appKey = reportInfo.getAppKey();
      }
      if (CommonUtil.isNotEmpty(reportInfo.getInstallChannel())) {
        this.installChannel = reportInfo.getInstallChannel();
      }
      if (CommonUtil.isNotEmpty(reportInfo.getVersion())) {
        this.appVersion = reportInfo.getVersion();
      }
      this.important = reportInfo.isImportant();
    }
    if (!CommonUtil.isNotEmpty(this.appKey)) {
      this.appKey = StatConfig.getAppKey(context);
    }
    if (!CommonUtil.isNotEmpty(this.installChannel)) {
      this.installChannel = StatConfig.getInstallChannel(context);
    }
    this.customUserId = StatConfig.getCustomUserId(context);
    this.statUser = StatStore.getInstance(context).getUser(context);
    EventType type = getType();
    // Detector events do not draw from the shared index sequence; they use the negated type value
    // instead. For example, a type value of 5 gives index -5.
    if (!networkDetectorTypes.contains(type))
    {
      this.index = CommonUtil.nextEventIndex(context);
    }
    else
    {
      this.index = (-getType().getValue());
      if (type != EventType.NETWORK_DETECTOR) {
        this.specialType = true;
      }
    }
    // Fall back to "0" when neither the cached nor the stored mid is usable.
    if ((!MidUtil.isMidValid(localMid)) && (!CommonUtil.isNotEmpty(localMid = StatConfig.getLocalMidOnly(context)))) {
      localMid = "0";
    }
    this.jailbreakFlag = CommonUtil.getJailbreakFlag(context);
  }
  
  public boolean fillCommonFields(JSONObject object)
  {
    boolean result = false;
    try
    {
      JsonUtil.safePut(object, "ky", this.appKey);
      // "et" carries the numeric event type, so the server can read the type-specific keys that
      // putExtra adds later.
      object.put("et", getType().getValue());
      if (this.statUser != null)
      {
        object.put("ui", this.statUser.getUserId());
        JsonUtil.safePut(object, "mc", this.statUser.getMac());
        int userType = this.statUser.getUserType();
        object.put("ut", userType);
        // "ia" is added only for user type 0 when the activation state is 1.
        if ((userType == 0) && (CommonUtil.getActivationState(this.context) == 1)) {
          object.put("ia", 1);
        }
      }
      JsonUtil.safePut(object, "cui", this.customUserId);
      String version = StatConfig.getAppVersion();
      // With no global version set, "av" is the event's version. With one set, "av" is the global
      // version and "appv" is the per-event version.
      if (!CommonUtil.isNotEmpty(version))
      {
        JsonUtil.safePut(object, "av", this.appVersion);
      }
      else
      {
        JsonUtil.safePut(object, "av", version);
        JsonUtil.safePut(object, "appv", this.appVersion);
      }
      if (this.important) {
        object.put("impt", 1);
      }
      // This is the static mid shared with every other event, not a per-event value.
      JsonUtil.safePut(object, "mid", localMid);
      object.put("idx", this.index);
      object.put("si", this.sessionId);
      object.put("ts", this.timestamp);
      JSONObject commonAttr = StatConfig.getCommonAttr(this.context);
      if ((commonAttr != null) && (commonAttr.length() > 0)) {
        object.put("com", commonAttr.toString());
      }
      object.put("dts", CommonUtil.getDeviceTimeInfo(this.context, false));
      object.put("os", 1);
      JsonUtil.safePut(object, "ov", Integer.toString(Build.VERSION.SDK_INT));
      JsonUtil.safePut(object, "md", Build.MODEL);
      object.put("jb", this.jailbreakFlag);
      JsonUtil.safePut(object, "mf", Build.MANUFACTURER);
      JSONObject customContent = StatConfig.getCustomGlobalReportContent();
      if ((customContent != null) && (customContent.length() > 0)) {
        object.put("cc", customContent.toString());
      }
      JsonUtil.safePut(object, "qq", StatConfig.getQQ());
      // The return value reflects putExtra. Any exception thrown earlier or inside putExtra is
      // swallowed and yields false, and the object keeps whatever keys were already written.
      result = putExtra(object);
    }
    catch (Throwable e) {}
    return result;
  }
  
  public Context getContext()
  {
    return this.context;
  }
  
  public StatSpecifyReportedInfo getReportInfo()
  {
    return this.reportInfo;
  }
  
  public long getTimestamp()
  {
    return this.timestamp;
  }
  
  public abstract EventType getType();
  
  public boolean isImportant()
  {
    return this.important;
  }
  
  public abstract boolean putExtra(JSONObject object)
    throws JSONException;
  
  public String toJson()
  {
    try
    {
      JSONObject object = new JSONObject();
      // The boolean result is ignored, so a failed putExtra still yields the partial object's
      // JSON. Only an exception outside fillCommonFields leads to the empty string.
      fillCommonFields(object);
      String json = object.toString();
      return json;
    }
    catch (Throwable e) {}
    return "";
  }
}
