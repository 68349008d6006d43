/*
 * Loads a book's fan data over HTTP GET and reports it through FansCallback: the fame list, one
 * user's fan value, and a paged fan list with a total count. Each loader wraps its request in a
 * ResponseListener with the same handling. A missing or unsuccessful response goes to onError, and
 * an unparseable body goes to the listener's own onFailure. A Result of 0 has its Data parsed by a
 * private helper, and any other Result goes to onFailure with the server's Message. A null
 * callback is tolerated on every path.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.component.entity.QDFansFame;
import com.jaltelio.QDReader.component.entity.QDFansUserValue;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansApi {

    /**
     * Created on the first getInstance call and reused afterwards; the object holds no other
     * state.
     */
    private static FansApi instance;

    public static FansApi getInstance() {
        if(instance == null) {
            instance = new FansApi();
        }
        return instance;
    }

    public void loadFansFame(Context ctx, long bookId, final FansCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String fameUrl = Urls.getBookFansNamesUrl(bookId);
        httpClient.enqueueGet(ctx.toString(), fameUrl, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // For both a null and an unsuccessful response, the error text is ErrorCode's
                // message for -10001.
                if(resp == null || !resp.isSuccess()) {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                    return;
                }
                // As in loadFansUserValue, an unparseable body is routed to this listener's own
                // onFailure before optInt is called.
                JSONObject jsonObject = resp.toJson();
                if(jsonObject == null) {
                    onFailure(resp);
                    return;
                }
                int result = jsonObject.optInt("Result");
                String msg = jsonObject.optString("Message");
                // Only this branch delivers data. A non-zero Result reaches onFailure rather than
                // onError, which keeps server rejections on a separate callback.
                if(result == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Data");
                    if (callback != null) {
                        callback.onFansFames(parseFansFames(jsonArray));
                    }
                } else {
                    if(callback != null) {
                        callback.onFailure(msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(resp != null) {
                    if(callback != null) {
                        callback.onError(resp.getErrorMessage());
                    }
                } else {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                }
            }
        });
    }

    /**
     * needCache is passed through as flag C, and flag B is on here, while the other two loaders
     * set both flags false.
     */
    public void loadFansUserValue(Context ctx, long bookId, long userId, boolean needCache, final FansCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(needCache).build();
        String userValueUrl = Urls.getUserBookFansValueUrl(bookId, userId);
        httpClient.enqueueGet(ctx.toString(), userValueUrl, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if(resp == null || !resp.isSuccess()) {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                    return;
                }
                JSONObject jsonObject = resp.toJson();
                if(jsonObject == null) {
                    onFailure(resp);
                    return;
                }
                int result = jsonObject.optInt("Result");
                String msg = jsonObject.optString("Message");
                if(result == 0) {
                    JSONObject dataObj = jsonObject.optJSONObject("Data");
                    if (callback != null) {
                        callback.onUserValue(parseFansUserValue(dataObj));
                    }
                } else {
                    if(callback != null) {
                        callback.onFailure(msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(resp != null) {
                    if(callback != null) {
                        callback.onError(resp.getErrorMessage());
                    }
                } else {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                }
            }
        });
    }

    public void loadFansItems(Context ctx, int sex, long bookId, int pageIndex, final FansCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String fansUrl = Urls.getFansListUrl(sex, bookId, pageIndex);
        httpClient.enqueueGet(ctx.toString(), fansUrl, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if(resp == null || !resp.isSuccess()) {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                    return;
                }
                JSONObject jsonObject = resp.toJson();
                if(jsonObject == null) {
                    onFailure(resp);
                    return;
                }
                int result = jsonObject.optInt("Result");
                String msg = jsonObject.optString("Message");
                // TotalCount is read before the Result check; optLong gives 0 when the key is
                // missing.
                long totalCount = jsonObject.optLong("TotalCount");
                if(result == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("Data");
                    if (callback != null) {
                        callback.onFansItems(parseFansItems(jsonArray), totalCount);
                    }
                } else {
                    if(callback != null) {
                        callback.onFailure(msg);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(resp != null) {
                    if(callback != null) {
                        callback.onError(resp.getErrorMessage());
                    }
                } else {
                    if(callback != null) {
                        callback.onError(ErrorCode.getResultMessage(-10001));
                    }
                }
            }
        });
    }

    /**
     * Always returns a list, empty for a null or empty array. Each entry's position i is passed to
     * FansItem, and an element that is not an object reaches the constructor as null through
     * optJSONObject.
     */
    private List<FansItem> parseFansItems(JSONArray jsonArray) {
        List<FansItem> fansItems = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() <= 0) {
            return fansItems;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            FansItem fansItem = new FansItem(obj, i);
            fansItems.add(fansItem);
        }
        return fansItems;
    }

    /**
     * Works like parseFansItems, but without passing the index.
     */
    private List<QDFansFame> parseFansFames(JSONArray jsonArray) {
        List<QDFansFame> fansFames = new ArrayList<>();
        if(jsonArray == null || jsonArray.length() <= 0) {
            return fansFames;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            QDFansFame fansFame = new QDFansFame(obj);
            fansFames.add(fansFame);
        }
        return fansFames;
    }

    /**
     * dataObj is null when Data is absent or not an object, and it is passed to the constructor as
     * it is.
     */
    private QDFansUserValue parseFansUserValue(JSONObject dataObj) {
        QDFansUserValue userValue = new QDFansUserValue(dataObj);
        return userValue;
    }

    /**
     * With a non-null callback, each request ends in exactly one call. That is the matching data
     * method on success, onFailure for a non-zero Result, or onError otherwise.
     */
    public interface FansCallback {
        void onFansFames(List<QDFansFame> fansFames);
        void onUserValue(QDFansUserValue userValue);
        void onFansItems(List<FansItem> fansItems, long totalCount);
        void onFailure(String msg);
        void onError(String errMsg);
    }

}
