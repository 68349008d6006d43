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
   * Returns an empty list for a null or empty array; entries that are not numbers become 0 through
   * optLong.
   */
  private static ArrayList<Long> parseCategoryIds(JSONArray paramJSONArray)
  {
    ArrayList<Long> localArrayList = new ArrayList<>();
    if ((paramJSONArray != null) && (paramJSONArray.length() > 0))
      for (int i = 0; i < paramJSONArray.length(); i++)
        localArrayList.add(Long.valueOf(paramJSONArray.optLong(i)));
    return localArrayList;
  }

  public static void getCategories(Context paramContext, final CategoryListCallback paramCategoryListCallback)
  {
    new QDHttpClient.Builder().setFlagB(false).setFlagC(false).setKeepAlive(true).build().enqueuePlain(paramContext.toString(), Urls.getUserReadingPreferenceUrl(), new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp paramQDHttpResp)
      {
        if (paramCategoryListCallback != null)
        {
          // HTTP 401 goes to onUnauthorized; every other failure, including a null response, goes
          // to onResponseError.
          if ((paramQDHttpResp != null) && (paramQDHttpResp.getCode() == 401))
          {
            paramCategoryListCallback.onUnauthorized();
            return;
          }
          paramCategoryListCallback.onResponseError(paramQDHttpResp);
        }
      }

      @Override
      public void onSuccess(QDHttpResp paramQDHttpResp)
      {
        if (paramCategoryListCallback == null)
          return;
        if (paramQDHttpResp != null)
        {
          JSONObject localJSONObject = paramQDHttpResp.toJson();
          if (localJSONObject != null)
          {
            // A missing Result reads as -1, which is neither success nor -2 and so ends in a
            // message or response error.
            int i = localJSONObject.optInt("Result", -1);
            String str = localJSONObject.optString("Message", "");
            if (i == 0)
            {
              JSONObject localData = localJSONObject.optJSONObject("Data");
              // Result 0 without a Data object falls through to onResponseError below.
              if (localData != null)
              {
                JSONArray localJSONArray1 = localData.optJSONArray("CategoryListMale");
                JSONArray localJSONArray2 = localData.optJSONArray("CategoryListFemale");
                paramCategoryListCallback.onCategoriesLoaded(CategoryApi.parseCategoryIds(localJSONArray1), CategoryApi.parseCategoryIds(localJSONArray2));
                return;
              }
            }
            else
            {
              // Result -2 is handled as unauthorized, the same as HTTP 401.
              if (i == -2)
              {
                paramCategoryListCallback.onUnauthorized();
                return;
              }
              // A blank Message gives onResponseError with the raw response; otherwise the server
              // text goes to onMessageError.
              if (FormatUtils.isBlank(str))
              {
                paramCategoryListCallback.onResponseError(paramQDHttpResp);
                return;
              }
              paramCategoryListCallback.onMessageError(str);
              return;
            }
          }
        }
        paramCategoryListCallback.onResponseError(paramQDHttpResp);
      }
    });
  }

  public static void updateCategoryIds(Context paramContext, String paramString, final CategoryIdsCallback paramCategoryIdsCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).setKeepAlive(true).build();
    ContentValues localContentValues = new ContentValues();
    // All whitespace is stripped from the id list, e.g. "1, 2, 3" is sent as "1,2,3"; null is sent
    // as an empty string.
    localContentValues.put("categoryIds", paramString == null ? "" : paramString.replaceAll("\\s+", ""));
    localQDHttpClient.enqueuePost(paramContext.toString(), Urls.setUserReadingPreferenceUrl(), localContentValues, new ResponseListener()
    {
      @Override
      public void onFailure(QDHttpResp paramQDHttpResp)
      {
        if (paramCategoryIdsCallback != null)
        {
          if ((paramQDHttpResp != null) && (paramQDHttpResp.getCode() == 401))
          {
            paramCategoryIdsCallback.onUnauthorized();
            return;
          }
          paramCategoryIdsCallback.onResponseError(paramQDHttpResp);
        }
      }

      @Override
      public void onSuccess(QDHttpResp paramQDHttpResp)
      {
        if (paramCategoryIdsCallback == null)
          return;
        if (paramQDHttpResp != null)
        {
          JSONObject localJSONObject = paramQDHttpResp.toJson();
          if (localJSONObject != null)
          {
            // Same result mapping as getCategories: 0 success, -2 unauthorized, then the message
            // or response error.
            int i = localJSONObject.optInt("Result", -1);
            String str = localJSONObject.optString("Message", "");
            if (i == 0)
            {
              paramCategoryIdsCallback.onSuccess();
              return;
            }
            if (i == -2)
            {
              paramCategoryIdsCallback.onUnauthorized();
              return;
            }
            if (FormatUtils.isBlank(str))
            {
              paramCategoryIdsCallback.onResponseError(paramQDHttpResp);
              return;
            }
            paramCategoryIdsCallback.onMessageError(str);
            return;
          }
        }
        paramCategoryIdsCallback.onResponseError(paramQDHttpResp);
      }
    });
  }

  public static abstract interface CategoryIdsCallback
  {
    public abstract void onMessageError(String paramString);

    public abstract void onResponseError(QDHttpResp paramQDHttpResp);

    public abstract void onSuccess();

    public abstract void onUnauthorized();
  }

  public static abstract interface CategoryListCallback
  {
    public abstract void onCategoriesLoaded(ArrayList<Long> paramArrayList1, ArrayList<Long> paramArrayList2);

    public abstract void onMessageError(String paramString);

    public abstract void onResponseError(QDHttpResp paramQDHttpResp);

    public abstract void onUnauthorized();
  }
}
