/*
 * Issues ranking GET requests whose parameters all live in the URL. The first three methods pass
 * the reply straight to the caller's listener. getRankingTimeFilter parses the reply itself into
 * time-filter entries and ranked books before calling a RankingCallback. getRankingHome turns
 * flags B and C on, and the other methods use the builder defaults.
 */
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
  public static void getRankingHome(Context context, JsonCallback callback)
  {
    new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build().enqueueGet(context.toString(), Urls.getRankingFilterUrl(), callback);
  }

  /**
   * site, topId, categoryId and pageIndex go into the URL from getRankingBookListUrl.
   */
  public static void getRankingBooks(Context context, int site, int topId, long categoryId, int pageIndex, boolean loadMore, ResponseListener callback)
  {
    new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getRankingBookListUrl(site, topId, categoryId, pageIndex), callback);
  }

  public static void getRankingSubList(Context context, int site, long categoryId, ResponseListener callback)
  {
    new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getRankingListUrl(site, categoryId), callback);
  }

  public static void getRankingTimeFilter(Context context, int pageIndex, int pageSize, int site, int topId, int monthId, final long categoryId, final RankingCallback callback)
  {
    QDHttpClient client = new QDHttpClient.Builder().build();
    String url = Urls.getRankingRecordUrl(pageIndex, pageSize, site, topId, monthId, categoryId);
    TypedJsonCallback<JSONObject> responseCallback = new TypedJsonCallback<JSONObject>()
    {
      @Override
      public void onServerError(int code, String message)
      {
        if (callback != null)
          callback.onRankingError(code, message);
      }

      @Override
      public void onSuccess(JSONObject data, String message, int code)
      {
        JSONArray timeFilters;
        // A null data gives null arrays, which the loop bounds treat as length 0. The callback
        // then receives two empty lists instead of the method failing.
        if (data == null)
          timeFilters = null;
        else
          timeFilters = data.optJSONArray("TimeFilterList");
        ArrayList<RankingListSubItem> timeFilterItems = new ArrayList<>();
        for (int i = 0; i < (timeFilters == null ? 0 : timeFilters.length()); i++)
        {
          JSONObject itemJson = timeFilters.optJSONObject(i);
          // Each entry is read with the keys "Id", "Year" and "Month". optJSONObject returns null
          // for an entry that is not an object, and that null is passed to the constructor as is.
          timeFilterItems.add(new RankingListSubItem(itemJson, "Id", "Year", "Month"));
        }
        JSONArray books;
        if (data == null)
          books = null;
        else
          books = data.optJSONArray("BookList");
        ArrayList<RankingBookItem> bookItems = new ArrayList<>();
        for (int j = 0; j < (books == null ? 0 : books.length()); j++)
        {
          JSONObject itemJson = books.optJSONObject(j);
          RankingBookItem bookItem = new RankingBookItem(itemJson);
          // For any category other than -1 the category name is blanked. categoryId 5 gives "",
          // while -1 keeps whatever the RankingBookItem constructor set.
          if (categoryId != -1L)
            bookItem.setCategoryName("");
          bookItems.add(bookItem);
        }
        // Parsing runs even with a null callback, and only the delivery is skipped.
        if (callback != null)
          callback.onRankingLoaded(timeFilterItems, bookItems);
      }
    };
    client.enqueueGet(context.toString(), url, responseCallback);
  }

  public static abstract interface RankingCallback
  {
    public abstract void onRankingError(int code, String message);

    public abstract void onRankingLoaded(ArrayList<RankingListSubItem> timeFilterItems, ArrayList<RankingBookItem> bookItems);
  }
}
