/*
 * Fetches complaint reason options and submits a complaint. Each call uses a fresh client with
 * flag C off, and the raw reply goes to a JsonCallback.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;

public class ComplaintApi
{
  public static void fetchComplaintReasons(Context context, int reasonType, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(context.toString(), Urls.getReportOptionsUrl(reasonType), callback);
  }

  /**
   * complainType is put as an Integer, and content is put as given without URL encoding.
   */
  public static void submitComplaint(Context context, int complainType, long[] objectIds, String content, JsonCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues params = new ContentValues();
    params.put("complainType", Integer.valueOf(complainType));
    params.put("content", content);
    // Only the first three IDs are used, mapped by position. {7, 8, 9, 10} sends objId=7,
    // subObjId=8 and tripleObjId=9 and drops 10, while a null or empty array sends no object
    // field.
    if ((objectIds != null) && (objectIds.length > 0))
    {
      int count = Math.min(objectIds.length, 3);
      for (int j = 0; j < count; j++)
      {
        switch (j)
        {
        case 0:
          params.put("objId", Long.valueOf(objectIds[j]));
          break;
        case 1:
          params.put("subObjId", Long.valueOf(objectIds[j]));
          break;
        case 2:
          params.put("tripleObjId", Long.valueOf(objectIds[j]));
          break;
        default:
          break;
        }
      }
    }
    client.enqueuePost(context.toString(), Urls.getReportUrl(), params, callback);
  }
}
