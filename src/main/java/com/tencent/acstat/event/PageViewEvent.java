/*
 * Serializes a page-view event: page id under "pi", referrer under "rf" and an optional duration
 * under "du". The fields are package-visible, and BackgroundEvent reuses this class with null page
 * and referrer.
 */
package com.tencent.acstat.event;

import android.content.Context;

import com.tencent.acstat.StatSpecifyReportedInfo;
import com.tencent.acstat.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PageViewEvent
  extends StatEvent
{
  Long duration = null;
  String referrer;
  String pageId;
  
  public PageViewEvent(Context context, String referrer, String pageId, int sessionId, Long duration, StatSpecifyReportedInfo reportInfo)
  {
    super(context, sessionId, reportInfo);
    this.referrer = referrer;
    this.pageId = pageId;
    this.duration = duration;
  }
  
  @Override
  public EventType getType()
  {
    return EventType.PAGE_VIEW;
  }
  
  @Override
  public boolean putExtra(JSONObject object)
    throws JSONException
  {
    JsonUtil.safePut(object, "pi", this.pageId);
    JsonUtil.safePut(object, "rf", this.referrer);
    // A null duration leaves "du" out; any non-null value, including 0, is written.
    if (this.duration != null) {
      object.put("du", this.duration);
    }
    return true;
  }
}
