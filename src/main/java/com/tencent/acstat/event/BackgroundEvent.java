/*
 * Serializes a background page-view event that carries a running count of background events. The
 * count is kept in a static field and persisted under "back_ev_index" in StatPreferences, so
 * numbering continues across process restarts. Everything else is written by PageViewEvent with no
 * page or referrer.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.StatPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundEvent
  extends PageViewEvent
{
  /**
   * Shared by every instance. Zero means the value has not yet been loaded from preferences in
   * this process.
   */
  private static int backEventIndex = 0;
  
  public BackgroundEvent(Context context, int sessionId, Long duration, StatSpecifyReportedInfo reportInfo)
  {
    super(context, null, null, sessionId, duration, reportInfo);
    // The stored value is loaded only once, when the in-memory counter is still 0. After that, the
    // counter in memory is the source of truth and is written back on every construction.
    if (backEventIndex == 0)
    {
      backEventIndex = StatPreferences.getInt(context, "back_ev_index", 0);
      // Restart the persisted counter before it nears the int limit.
      if (backEventIndex > 2147383647) {
        backEventIndex = 0;
      }
    }
    backEventIndex += 1;
    StatPreferences.putInt(context, "back_ev_index", backEventIndex);
  }
  
  @Override
  public EventType getType()
  {
    return EventType.BACKGROUND;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    // This writes the shared counter as it is when the event is serialized. If two events are
    // built before the first is serialized, both report the second one's number.
    object.put("bc", backEventIndex);
    return super.putExtra(object);
  }
}
