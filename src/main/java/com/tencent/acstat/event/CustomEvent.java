/*
 * Serializes a custom analytics event identified by an event id. Its payload sits in an EventData
 * that callers reach through getEventData and fill in before serialization. putExtra writes either
 * the JSON array under "ar" or the key-values under "kv". Only the "kv" path first merges the
 * common key-values that StatServiceImpl registers for the event id.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.acstat.StatServiceImpl;
import com.tencent.acstat.StatSpecifyReportedInfo;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent
  extends StatEvent
{
  protected EventData eventData = new EventData();
  /**
   * -1 means no duration was set; putExtra writes "du" only for values greater than zero.
   */
  private long duration = -1L;
  
  public CustomEvent(Context context, int sessionId, String eventId, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    this.eventData.eventId = eventId;
  }
  
  // Merges the common key-values registered for this event id into the event's own key-values.
  private void fillKeyValues()
  {
    if (this.eventData.eventId == null) {
      return;
    }
    Properties properties = StatServiceImpl.getCommonKeyValueForKVEvent(this.eventData.eventId);
    if ((properties == null) || (properties.size() <= 0)) {
      return;
    }
    // When the event has no key-values of its own, the common properties become the whole set.
    if ((this.eventData.keyValues == null) || (this.eventData.keyValues.length() == 0))
    {
      this.eventData.keyValues = new JSONObject(properties);
      return;
    }
    for (Map.Entry<Object, Object> entry : properties.entrySet())
    {
      try
      {
        // put replaces an existing key, so a common value overrides the event's own value of the
        // same name. For example, own {"a":1} merged with common a=2, b=3 gives {"a":2,"b":3}.
        this.eventData.keyValues.put(entry.getKey().toString(), entry.getValue());
      }
      catch (JSONException e)
      {
        ThrowableExtension.printStackTrace(e);
      }
    }
  }
  
  @Override
  public EventType getType()
  {
    return EventType.CUSTOM;
  }
  
  public void setDuration(long duration)
  {
    this.duration = duration;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    object.put("ei", this.eventData.eventId);
    if (this.duration > 0L) {
      object.put("du", this.duration);
    }
    // A non-null array takes priority. Key-values and common key-values are then left out
    // entirely.
    if (this.eventData.jsonArray == null)
    {
      // The merge changes eventData in place. Serializing twice yields the same keys, because the
      // second merge rewrites the same values.
      fillKeyValues();
      object.put("kv", this.eventData.keyValues);
      return true;
    }
    object.put("ar", this.eventData.jsonArray);
    return true;
  }
  
  public EventData getEventData()
  {
    return this.eventData;
  }
}
