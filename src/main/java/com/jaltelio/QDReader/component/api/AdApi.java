/*
 * Requests ad data from the server through cached GET calls: one for a single position, optionally
 * narrowed to a book, and one for several positions passed as one string. Each call puts its
 * parameters into ContentValues, buildUrl turns them into a query string after the endpoint, and
 * the request is enqueued with the caller's listener, which gets the response unchanged. Both
 * calls do nothing when context is null.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class AdApi {

    /**
     * A book id of 0 or less leaves bookId out, so the request asks for the position alone;
     * position "a" with book 0 gives base?position=a.
     */
    public static void getAdByPositionAndBook(Context context, String adPosition, long qdBookId, ResponseListener responseListener) {
        if (context != null) {
            QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(true).build();
            ContentValues contentValues = new ContentValues();
            contentValues.put("position", adPosition);
            if (qdBookId > 0) {
                contentValues.put("bookId", qdBookId);
            }
            qdHttpClient.enqueueGet(context.toString(), buildUrl(Urls.getAdvListUrl(), contentValues), responseListener);
        }
    }

    public static void getAdByPositions(Context context, String positions, ResponseListener responseListener) {
        if (context != null) {
            QDHttpClient qdHttpClient = new QDHttpClient.Builder().setCacheEnabled(true).build();
            ContentValues contentValues = new ContentValues();
            contentValues.put("positions", positions);
            qdHttpClient.enqueueGet(context.toString(), buildUrl(Urls.getAdvListBatchUrl(), contentValues), responseListener);
            Log.d("AdApi", "getADByPositions: " + positions);
        }
    }

    /**
     * The separator stays empty when there are no parameters, so the base URL comes back
     * unchanged; otherwise "?" joins base and query.
     */
    private static String buildUrl(String baseUrl, ContentValues contentValues) {
        String queryString = toQueryString(contentValues);
        StringBuilder stringBuilder = new StringBuilder();
        String separator = "";
        stringBuilder.append(baseUrl);
        if (!TextUtils.isEmpty(queryString)) {
            separator = "?";
            stringBuilder.append(separator);
            stringBuilder.append(queryString);
            return stringBuilder.toString();
        }
        stringBuilder.append(separator);
        stringBuilder.append(queryString);
        return stringBuilder.toString();
    }

    /**
     * Joins key=value pairs with "&" in the order keySet returns them; comparing the next index
     * with the size keeps a trailing ampersand off, so position=a and bookId=5 give two pairs and
     * one "&". Values are appended without encoding, and a null map gives an empty string.
     */
    private static String toQueryString(ContentValues contentValues) {
        StringBuilder stringBuilder = new StringBuilder();
        if (contentValues != null) {
            int i = 0;
            for (String key : contentValues.keySet()) {
                int next = i + 1;
                String asString = contentValues.getAsString(key);
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(asString);
                if (next < contentValues.size()) {
                    stringBuilder.append("&");
                }
                i = next;
            }
        }
        return stringBuilder.toString();
    }
}
