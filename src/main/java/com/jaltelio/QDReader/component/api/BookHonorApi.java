/*
 * Requests a book's honor count and a paged honor list from the server through asynchronous POSTs,
 * each on a freshly built client, and turns the JSON reply into calls on small callback
 * interfaces. Both requests send the book id as the form value bookid, and the list request also
 * sends the page index and size. A body whose Result is 0 goes to onSuccess; any other Result goes
 * to onFailure with the server Message; failures of the request itself go to onError.
 * parseHonorList turns the Data array of the list reply into BookHonorItem objects.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookHonorItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍荣耀榜
 */
public class BookHonorApi {

    /**
     * Each call builds its own client and passes canUseFreeFlow to setFlagC unchanged. The
     * callback may be null; the reply is then parsed but nothing is reported.
     */
    public static void requestHonorCount(Context context, long bookId, boolean canUseFreeFlow, final HonorCountCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(canUseFreeFlow).build();
        String url = Urls.getBookHonorCountUrl();
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));
        httpClient.enqueuePost(context.toString(), url, cv, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp != null && resp.isSuccess()) {
                    JSONObject object = resp.toJson();
                    // optInt returns 0 for a missing Result, so a reply without Result takes the
                    // success path. Data is read the same way, so a body of {"Result":0} reports a
                    // count of 0.
                    int result = object.optInt("Result");
                    String message = object.optString("Message");
                    int count = object.optInt("Data");
                    if (result == 0) {
                        if (callback != null) {
                            callback.onSuccess(count);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (resp != null) {
                    if (callback != null) {
                        // A failure that carries a response reports the client's error message. A
                        // null response falls back to the message stored for code -10001.
                        callback.onError(resp.getErrorMessage());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }

                }
            }
        });
    }

    /**
     * pageIndex and pageSize are sent as decimal strings, with no range check here.
     */
    public static void requestHonorList(Context context, long bookId, boolean canUseFreeFlow,
                                        int pageIndex, int pageSize, final HonorListCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(canUseFreeFlow).build();
        String url = Urls.getBookCommonHonorsUrl();
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));
        cv.put("pageIndex", String.valueOf(pageIndex));
        cv.put("pageSize", String.valueOf(pageSize));
        httpClient.enqueuePost(context.toString(), url, cv, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp != null && resp.isSuccess()) {
                    JSONObject object = resp.toJson();
                    int result = object.optInt("Result");
                    String message = object.optString("Message");
                    if (result == 0) {
                        // A missing or non-array Data gives null here. parseHonorList turns that
                        // into an empty list, so onSuccess never receives null.
                        JSONArray array = object.optJSONArray("Data");
                        if (callback != null) {
                            callback.onSuccess(parseHonorList(array));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                } else {
                    // A null or unsuccessful response that still reaches onSuccess is reported
                    // through onError with the -10001 message.
                    if (callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (resp != null) {
                    if (callback != null) {
                        callback.onError(resp.getErrorMessage());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }

                }
            }
        });

    }

    /**
     * Builds a new list on every call, and a null or empty array yields an empty list. Elements
     * are read with optJSONObject, so a non-object element is passed to BookHonorItem as null.
     */
    private static List<BookHonorItem> parseHonorList(JSONArray array) {
        List<BookHonorItem> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                list.add(new BookHonorItem(object));
            }
        }
        return list;
    }

    /**
     * onSuccess receives the Data count when Result is 0, onFailure receives the server Message
     * for any other Result, and onError receives messages for failed requests.
     */
    public interface HonorCountCallback {

        void onSuccess(int count);

        void onError(String message);

        void onFailure(String message);
    }

    /**
     * Same three-way split as HonorCountCallback, except that onSuccess receives the parsed honor
     * items.
     */
    public interface HonorListCallback {

        void onSuccess(List<BookHonorItem> list);

        void onError(String message);

        void onFailure(String message);
    }

}
