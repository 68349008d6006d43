/*
 * Looks up the shared key-values of an event id in a map guarded by its own lock.
 */
package com.tencent.acstat;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Key-values added to every custom event of an event id.
 */
public class StatServiceImpl
{
  private static final Map<String, Properties> commonKeyValues = new HashMap<String, Properties>();

  /**
   * An id with no entry gives null.
   */
  public static Properties getCommonKeyValueForKVEvent(String eventId)
  {
    synchronized (commonKeyValues)
    {
      return commonKeyValues.get(eventId);
    }
  }
}
