/*
 * JSON helper for building reports.
 */
package com.tencent.acstat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
  /**
   * Puts the value only when it is not empty, so absent fields are left out of the report.
   */
  public static void safePut(JSONObject object, String key, String value)
    throws JSONException
  {
    // Null and "" are skipped, but text of spaces is still put.
    if (value != null && value.length() > 0) {
      object.put(key, value);
    }
  }
}
