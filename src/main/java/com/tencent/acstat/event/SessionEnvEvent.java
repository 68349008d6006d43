/*
 * Serializes a session-environment event. The environment collector is built from the report info
 * at construction, and its data is written at serialization time. It also adds the user type, an
 * optional configuration object and an "ncts" flag, which is set only when CommonUtil reports it
 * enabled.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.CommonUtil;
import com.tencent.acstat.common.EnvInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEnvEvent
  extends StatEvent
{
  private JSONObject config = null;
  private EnvInfo envInfo;
  
  public SessionEnvEvent(Context context, int sessionId, JSONObject config, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    // The EnvInfo is created once, here, and then reused each time the event is serialized.
    this.envInfo = new EnvInfo(context, reportInfo);
    this.config = config;
  }
  
  @Override
  public EventType getType()
  {
    return EventType.SESSION_ENV;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    if (this.statUser != null) {
      object.put("ut", this.statUser.getUserType());
    }
    if (this.config != null) {
      object.put("cfg", this.config);
    }
    if (CommonUtil.isNctsEnabled(this.context)) {
      object.put("ncts", 1);
    }
    // A null thread is passed, unlike ErrorEvent, which can pass the crashing thread.
    this.envInfo.writeTo(object, null);
    return true;
  }
}
