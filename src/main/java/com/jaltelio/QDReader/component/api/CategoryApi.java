/*
 * Reads and writes the user's preferred category IDs, turning the server's JSON envelope into
 * typed callback events. Both requests turn flags B and C off and keep-alive on, and both
 * listeners route a reply the same way. HTTP 401 or Result -2 goes to onUnauthorized and Result 0
 * to the success callback. A non-zero Result with a non-blank Message goes to onMessageError, and
 * anything else goes to onResponseError. A non-null callback gets exactly one method call per
 * reply, and with a null callback the reply is dropped.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryApi
{
  /**
   * Returns an empty list for a null or empty array. Entries that are not numbers become 0 through
   * optLong, so [3, "x"] yields [3, 0].
   */
  private static ArrayList<Long> parseCategoryIds(JSONArray array)
  {
    ArrayList<Long> ids = new ArrayList<>();
    if ((array != null) && (array.length() > 0))
      for (int i = 0; i < array.length(); i++)
        ids.add(Long.valueOf(array.optLong(i)));
    return ids;
  }

  public static void getCategories(Context context, final CategoryListCallback callback)
  {
    // The Result, Message and Data fields are unpacked by hand in the listener below.
    new QDHttpClient.Builder().setFlagB(false).setFlagC(false).setKeepAlive(true).build().enqueuePlain(context.toString(), Urls.getUserReadingPreferenceUrl(), new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp resp)
      {
        if (callback != null)
        {
          // A null resp or any HTTP code other than 401 is reported as a generic response error.
          if ((resp != null) && (resp.getCode() == 401))
          {
            callback.onUnauthorized();
            return;
          }
          callback.onResponseError(resp);
        }
      }

      @Override
      public void onSuccess(QDHttpResp resp)
      {
        if (callback == null)
          return;
        if (resp != null)
        {
          JSONObject json = resp.toJson();
          if (json != null)
          {
            // A missing Result reads as -1, so it is treated as an error and routed by the message
            // test below.
            int result = json.optInt("Result", -1);
            String message = json.optString("Message", "");
            if (result == 0)
            {
              JSONObject data = json.optJSONObject("Data");
              // If Result is 0 but Data is absent or not an object, control falls through to the
              // final onResponseError call.
              if (data != null)
              {
                JSONArray maleIds = data.optJSONArray("CategoryListMale");
                JSONArray femaleIds = data.optJSONArray("CategoryListFemale");
                // The two lists are parsed independently, and a missing array yields an empty list
                // rather than null.
                callback.onCategoriesLoaded(CategoryApi.parseCategoryIds(maleIds), CategoryApi.parseCategoryIds(femaleIds));
                return;
              }
            }
            else
            {
              if (result == -2)
              {
                callback.onUnauthorized();
                return;
              }
              if (FormatUtils.isBlank(message))
              {
                callback.onResponseError(resp);
                return;
              }
              callback.onMessageError(message);
              return;
            }
          }
        }
        // Reached for a null resp, a null result from toJson, or Result 0 without Data.
        callback.onResponseError(resp);
      }
    });
  }

  public static void updateCategoryIds(Context context, String categoryIds, final CategoryIdsCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).setKeepAlive(true).build();
    ContentValues params = new ContentValues();
    // All whitespace is stripped, so " 1, 2 ,3 " is sent as "1,2,3", and null becomes an empty
    // string.
    params.put("categoryIds", categoryIds == null ? "" : categoryIds.replaceAll("\\s+", ""));
    client.enqueuePost(context.toString(), Urls.setUserReadingPreferenceUrl(), params, new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp resp)
      {
        if (callback != null)
        {
          if ((resp != null) && (resp.getCode() == 401))
          {
            callback.onUnauthorized();
            return;
          }
          callback.onResponseError(resp);
        }
      }

      @Override
      public void onSuccess(QDHttpResp resp)
      {
        if (callback == null)
          return;
        if (resp != null)
        {
          JSONObject json = resp.toJson();
          if (json != null)
          {
            int result = json.optInt("Result", -1);
            String message = json.optString("Message", "");
            // Nothing else in the reply is read on success.
            if (result == 0)
            {
              callback.onSuccess();
              return;
            }
            if (result == -2)
            {
              callback.onUnauthorized();
              return;
            }
            if (FormatUtils.isBlank(message))
            {
              callback.onResponseError(resp);
              return;
            }
            callback.onMessageError(message);
            return;
          }
        }
        callback.onResponseError(resp);
      }
    });
  }

  public static abstract interface CategoryIdsCallback
  {
    public abstract void onMessageError(String message);

    public abstract void onResponseError(QDHttpResp resp);

    public abstract void onSuccess();

    public abstract void onUnauthorized();
  }

  public static abstract interface CategoryListCallback
  {
    public abstract void onCategoriesLoaded(ArrayList<Long> maleCategoryIds, ArrayList<Long> femaleCategoryIds);

    public abstract void onMessageError(String message);

    public abstract void onResponseError(QDHttpResp resp);

    public abstract void onUnauthorized();
  }
}
