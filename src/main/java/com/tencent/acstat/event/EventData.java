/*
 * Holds a custom event's payload: an event id plus either a JSON array of string values or a JSON
 * object of key-values. Equality and hashing both go through toString, so two instances with the
 * same id and the same serialized payload are interchangeable as map or set keys.
 */
package com.tencent.acstat.event;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventData
{
  public String eventId;
  public JSONArray jsonArray;
  public JSONObject keyValues = null;
  
  public EventData() {}
  
  public EventData(String eventId, String[] values, Properties properties)
  {
    this.eventId = eventId;
    // Properties take priority over values. When both are null, an empty key-values object is
    // created, so the no-argument constructor is the only way to leave both payloads null.
    if (properties != null) {
      this.keyValues = new JSONObject(properties);
    }
    else if (values != null)
    {
      this.jsonArray = new JSONArray();
      for (String value : values) {
        this.jsonArray.put(value);
      }
    }
    else {
      this.keyValues = new JSONObject();
    }
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (object == null) {
      return false;
    }
    if (this == object) {
      return true;
    }
    if (!(object instanceof EventData)) {
      return false;
    }
    EventData other = (EventData)object;
    // This compares serialized forms. JSON key order therefore affects equality, as it does in
    // toString.
    return toString().equals(other.toString());
  }
  
  @Override
  public int hashCode()
  {
    return toString().hashCode();
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(32);
    // A null eventId is appended as the text "null". For example, eventId "a" with values ["x"]
    // produces a,["x"].
    builder.append(this.eventId).append(",");
    if (this.jsonArray != null) {
      builder.append(this.jsonArray.toString());
    }
    if (this.keyValues != null) {
      builder.append(this.keyValues.toString());
    }
    return builder.toString();
  }
}
