/*
 * Fetches the library filter lines and a paged book list through asynchronous GETs, then parses
 * each reply into entity lists for a callback. A reply succeeds only when Result is 0 and Data is
 * an object; otherwise onError gets the Result value (-1 when absent) and the Message. Filter
 * lines are built in a fixed order: the site line, then each server filter line, then the
 * sort-order line. Failed requests that carry a response report its code and error message.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookLibraryFilterLineItem;
import com.jaltelio.QDReader.component.entity.BookLibraryItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 完本库书籍接口
 */
public class BookLibraryApi {

    /**
     * gender selects the filter URL and is also stored on every line built from the reply.
     */
    public static void requestBookFilters(Context context, final long gender, final FilterListCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getBookLibraryFilterUrl(gender);
        httpClient.enqueueGet(context.toString(), url, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int resultCode) {
                JSONObject object = jsonObject;
                // The -1 default keeps a reply without Result off the success path, since only 0
                // counts as success.
                int resultCodeInside = object.optInt("Result", -1);
                JSONObject dataJson = object.optJSONObject("Data");
                if (resultCodeInside == 0 && dataJson != null) {

                    // 解析json
                    ArrayList<BookLibraryFilterLineItem> filterLineItems = new ArrayList<>();
                    // The site line always comes first. With no SiteList key, the line from
                    // getDefaultSiteLine(-1) is used instead, added only when it is not null. With
                    // the key present but an empty array, no site line is added.
                    if (dataJson.has("SiteList")) {
                        JSONArray siteTypesJson = dataJson.optJSONArray("SiteList");
                        if (siteTypesJson != null && siteTypesJson.length() > 0) {
                            filterLineItems.add(new BookLibraryFilterLineItem("SiteType", 0, gender, siteTypesJson));
                        }
                    } else {
                        BookLibraryFilterLineItem item = BookLibraryFilterLineItem.getDefaultSiteLine(-1);
                        if (item != null) {
                            filterLineItems.add(item);
                        }
                    }

                    // Each FiltrLines entry supplies its own Tag, Level and FilterUnions. Entries
                    // that are not objects, or that have no union values, are skipped; for
                    // example, three entries with one empty FilterUnions give two lines.
                    if (dataJson.has("FiltrLines")) {
                        JSONArray itemsJson = dataJson.optJSONArray("FiltrLines");
                        int length = itemsJson == null ? 0 : itemsJson.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json = itemsJson.optJSONObject(i);
                            if (json == null) {
                                continue;
                            }
                            String tag = json.optString("Tag");
                            int level = json.optInt("Level");
                            JSONArray values = json.optJSONArray("FilterUnions");
                            if (values != null && values.length() > 0) {
                                filterLineItems.add(new BookLibraryFilterLineItem(tag, level, gender, values));
                            }
                        }
                    }

                    // A non-empty Orders array becomes the last line, with tag "orders" and level
                    // 1.
                    if (dataJson.has("Orders")) {
                        JSONArray orderJson = dataJson.optJSONArray("Orders");
                        if (orderJson != null && orderJson.length() > 0) {
                            filterLineItems.add(new BookLibraryFilterLineItem("orders", 1, gender, orderJson));
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(filterLineItems);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(resultCodeInside, object.optString("Message", ""));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }
        });
    }


    /**
     * The client keeps the builder's default flags, whereas the filter request sets both flags to
     * false. TotalCount defaults to 0, and a missing Books array gives an empty list.
     */
    public static void requestLibraryBooks(Context context, final int pageIndex, final int pageSize, String filter, final BookListCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String url = Urls.getBookLibraryUrl(pageIndex, pageSize, filter);
        httpClient.enqueueGet(context.toString(), url, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg, int resultCode) {
                JSONObject object = jsonObject;
                int resultCodeInside = object.optInt("Result", -1);
                JSONObject dataJson = object.optJSONObject("Data");
                if (resultCodeInside == 0 && dataJson != null) {
                    int total = dataJson.optInt("TotalCount", 0);
                    JSONArray itemsJson = dataJson.optJSONArray("Books");
                    ArrayList<BookLibraryItem> items = new ArrayList<>();
                    int length = itemsJson == null ? 0 : itemsJson.length();
                    for (int i = 0; i < length; i++) {
                        // Non-object entries are passed to BookLibraryItem as null rather than
                        // skipped, so the list always has as many items as the array.
                        items.add(new BookLibraryItem(itemsJson.optJSONObject(i)));
                    }
                    if (callback != null) {
                        callback.onSuccess(total, items);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resultCodeInside, object.optString("Message", ""));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }
        });

    }

    /**
     * The code given to onError is either the Result of a rejected reply or the response code of a
     * failed request.
     */
    public interface FilterListCallback {

        void onSuccess(ArrayList<BookLibraryFilterLineItem> list);

        void onError(int code, String message);
    }

    /**
     * total comes from TotalCount, while list holds only the Books of this page.
     */
    public interface BookListCallback {

        void onSuccess(int total, ArrayList<BookLibraryItem> list);

        void onError(int code, String message);
    }
}
