package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.RankingBookItem;
import com.jaltelio.QDReader.component.entity.RankingListSubItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingApi
{
  public static void getRankingHome(Context paramContext, JsonCallback paramJsonCallback)
  {
    // The Context string is passed as the first argument of every call in these APIs, and only
    // this ranking call sets flags B and C to true.
    new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build().enqueueGet(paramContext.toString(), Urls.getRankingFilterUrl(), paramJsonCallback);
  }

  public static void getRankingBooks(Context paramContext, int paramInt1, int paramInt2, long paramLong, int paramInt3, boolean paramBoolean, ResponseListener paramCallback)
  {
    new QDHttpClient.Builder().build().enqueueGet(paramContext.toString(), Urls.getRankingBookListUrl(paramInt1, paramInt2, paramLong, paramInt3), paramCallback);
  }

  public static void getRankingSubList(Context paramContext, int paramInt, long paramLong, ResponseListener paramCallback)
  {
    new QDHttpClient.Builder().build().enqueueGet(paramContext.toString(), Urls.getRankingListUrl(paramInt, paramLong), paramCallback);
  }

  /**
   * Parses the time filter list and book list from one response and hands both to the callback; a
   * null JSON object yields two empty lists rather than an error.
   */
  public static void getRankingTimeFilter(Context paramContext, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, final long paramLong, final RankingCallback paramRankingCallback)
  {
    QDHttpClient localQDHttpClient = new QDHttpClient.Builder().build();
    String str = Urls.getRankingRecordUrl(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramLong);
    TypedJsonCallback<JSONObject> local1 = new TypedJsonCallback<JSONObject>()
    {
      @Override
      public void onServerError(int paramInt, String paramString)
      {
        if (paramRankingCallback != null)
          paramRankingCallback.onRankingError(paramInt, paramString);
      }

      @Override
      public void onSuccess(JSONObject paramJSONObject, String paramString, int paramInt)
      {
        JSONArray localJSONArray1;
        if (paramJSONObject == null)
          localJSONArray1 = null;
        else
          localJSONArray1 = paramJSONObject.optJSONArray("TimeFilterList");
        ArrayList<RankingListSubItem> localArrayList1 = new ArrayList<>();
        // A missing array gives a loop bound of 0, so the list stays empty instead of throwing.
        for (int i = 0; i < (localJSONArray1 == null ? 0 : localJSONArray1.length()); i++)
        {
          JSONObject localJSONObject = localJSONArray1.optJSONObject(i);
          // Each entry is read with the key names Id, Year and Month; a null element from
          // optJSONObject is passed through unchanged.
          localArrayList1.add(new RankingListSubItem(localJSONObject, "Id", "Year", "Month"));
        }
        JSONArray localJSONArray2;
        if (paramJSONObject == null)
          localJSONArray2 = null;
        else
          localJSONArray2 = paramJSONObject.optJSONArray("BookList");
        ArrayList<RankingBookItem> localArrayList2 = new ArrayList<>();
        for (int j = 0; j < (localJSONArray2 == null ? 0 : localJSONArray2.length()); j++)
        {
          JSONObject localJSONObject = localJSONArray2.optJSONObject(j);
          RankingBookItem localRankingBookItem = new RankingBookItem(localJSONObject);
          // Any category id other than -1 blanks each book's category name.
          if (paramLong != -1L)
            localRankingBookItem.setCategoryName("");
          localArrayList2.add(localRankingBookItem);
        }
        if (paramRankingCallback != null)
          paramRankingCallback.onRankingLoaded(localArrayList1, localArrayList2);
      }
    };
    localQDHttpClient.enqueueGet(paramContext.toString(), str, local1);
  }

  public static abstract interface RankingCallback
  {
    public abstract void onRankingError(int paramInt, String paramString);

    public abstract void onRankingLoaded(ArrayList<RankingListSubItem> paramArrayList, ArrayList<RankingBookItem> paramArrayList1);
  }
}
