package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;

public class ComplaintApi
{
  public static void fetchComplaintReasons(Context paramContext, int paramInt, JsonCallback paramJsonCallback)
  {
    new QDHttpClient.Builder().setFlagC(false).build().enqueueGet(paramContext.toString(), Urls.getReportOptionsUrl(paramInt), paramJsonCallback);
  }

  /**
   * Up to three ids are sent, in array order, as objId, subObjId and tripleObjId; extra elements
   * are dropped, and a null or empty array sends none of them.
   */
  public static void submitComplaint(Context paramContext, int paramInt, long[] paramArrayOfLong, String paramString, JsonCallback paramJsonCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagC(false).build();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("complainType", Integer.valueOf(paramInt));
    localContentValues.put("content", paramString);
    if ((paramArrayOfLong != null) && (paramArrayOfLong.length > 0))
    {
      // Bounds the loop at 3, e.g. five ids send only the first three, so the default case is
      // never reached.
      int i = Math.min(paramArrayOfLong.length, 3);
      for (int j = 0; j < i; j++)
      {
        switch (j)
        {
        case 0:
          localContentValues.put("objId", Long.valueOf(paramArrayOfLong[j]));
          break;
        case 1:
          localContentValues.put("subObjId", Long.valueOf(paramArrayOfLong[j]));
          break;
        case 2:
          localContentValues.put("tripleObjId", Long.valueOf(paramArrayOfLong[j]));
          break;
        default:
          break;
        }
      }
    }
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.getReportUrl(), localContentValues, paramJsonCallback);
  }
}
