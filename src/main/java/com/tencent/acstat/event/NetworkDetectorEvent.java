/*
 * Serializes a network-detection event. All instances share one static report info carrying its
 * own app key, which StatEvent writes under "ky". putExtra adds the application's configured key
 * under "actky", so both keys are reported.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.tencent.acstat.StatConfig;
import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDetectorEvent
  extends StatEvent
{
  /**
   * This is set once in the static block and passed to every instance, so changing it affects
   * every later detector event.
   */
  public static final StatSpecifyReportedInfo detectorInfo = new StatSpecifyReportedInfo();
  
  static
  {
    detectorInfo.setAppKey("YOUR_APP_KEY");
  }
  
  public NetworkDetectorEvent(Context context)
  {
    // The session id is always 0. Because the type is NETWORK_DETECTOR, StatEvent gives this event
    // a negative index instead of drawing one from the event-index sequence.
    super(context, 0, detectorInfo);
  }
  
  @Override
  public EventType getType()
  {
    return EventType.NETWORK_DETECTOR;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    JsonUtil.safePut(object, "actky", StatConfig.getAppKey(this.context));
    return true;
  }
}
