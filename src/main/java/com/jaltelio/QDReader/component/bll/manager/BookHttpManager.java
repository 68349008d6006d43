/*
 * Posts book requests through QDHttpClient and turns each reply into a single BookRequestCallback
 * call. Each public method follows the same path. It builds ContentValues form fields, gets a URL
 * from Urls and enqueues a POST. The listener then parses the body as JSON: a Result of 0 passes
 * the whole object to onSuccess, and any other outcome goes to onError. The class keeps no state
 * besides its one lazily created instance, so the methods can be called in any order.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/**
 * 从网络获取书籍信息
 *
 */
public class BookHttpManager {

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first callers still
     * share one object.
     */
    private static BookHttpManager instance;

    /**
     * 获取单例实例
     */
    public static synchronized BookHttpManager getInstance() {
        if (instance == null) {
            instance = new BookHttpManager();

        }
        return instance;
    }

    private BookHttpManager() {

    }

    /**
     * errorCode is 0 when the server answered with a non-zero Result, and the HTTP response code
     * when the body could not be parsed or the request failed.
     */
    public interface BookRequestCallback {
        void onSuccess(JSONObject result);

        void onError(String message, int errorCode);
    }

    /**
     * 网络获取书籍数据
     */
    public void fetchBook(final Context context, long bookId, final BookRequestCallback callback) {

        // The same bookId both selects the URL and is sent again as a string form field.
        String url = Urls.getUpdateNoticeUrl(bookId);
        ContentValues paras = new ContentValues();
        paras.put("bookId", String.valueOf(bookId));

        // Only this request calls setCacheEnabled(true); the other two methods build their client
        // without it.
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).build();
        // The callbacks run when the enqueued POST completes, not before this method returns.
        client.enqueuePost(context.toString(), url, paras, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject jsonResponse = resp.toJson();
                if (jsonResponse != null) {
                    int result = jsonResponse.optInt("Result");
                    // A non-zero Result reports code 0 with the server Message, not the HTTP code.
                    if (result == 0) {
                        if (callback != null) {
                            callback.onSuccess(jsonResponse);
                        }
                    } else if (callback != null) {
                        callback.onError(jsonResponse.optString("Message"), 0);
                    }
                } else {
                    // toJson gave null, so the text ErrorCode returns for -10001 is reported along
                    // with the HTTP code.
                    callback.onError(ErrorCode.getResultMessage(-10001), resp.getCode());
                }

            }

            @Override
            public void onFailure(QDHttpResp resp) {

                // A request that fails outright passes on the client's own error message and code.
                callback.onError(resp.getErrorMessage(), resp.getCode());

            }
        });
    }

    /**
     * 获取多本同类型书籍
     *
     * @param bookType 书本类型
     */
    public void fetchBooksOfType(final Context context, String bookIds, String bookType, final BookRequestCallback callback) {

        ContentValues paras = new ContentValues();
        // bookIds is forwarded as one string; its format is whatever the caller supplies.
        paras.put("bookIds", bookIds);
        // Only a type equal to "comic", ignoring case, adds bookType 2; any other type sends
        // bookIds alone, and a null bookType throws here.
        if (bookType.equalsIgnoreCase("comic")) {
            paras.put("bookType", 2);
        }

        String url = Urls.getAddUpdateNoticeUrl();
        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), url, paras, new
                        ResponseListener() {
                            @Override
                            public void onSuccess(QDHttpResp resp) {
                                JSONObject jsonResponse = resp.toJson();
                                if (jsonResponse != null) {
                                    int result = jsonResponse.optInt("Result");
                                    if (result == 0) {
                                        if (callback != null) {
                                            callback.onSuccess(jsonResponse);
                                        }
                                    } else if (callback != null) {
                                        callback.onError(jsonResponse.optString("Message"), 0);
                                    }
                                } else {
                                    // Same handling as in fetchBook: an unparsable body reports
                                    // the ErrorCode text for -10001 with the HTTP code.
                                    callback.onError(ErrorCode.getResultMessage(-10001), resp.getCode());
                                }
                            }

                            @Override
                            public void onFailure(QDHttpResp resp) {

                                // Transport failure is forwarded unchanged.
                                callback.onError(resp.getErrorMessage(), resp.getCode());
                            }
                        }
        );
    }

    /**
     * 根据bookIds获取书籍信息
     */
    public void fetchBookDetails(final Context context, String bookIds, final BookRequestCallback callback) {

        // The request carries only the bookIds field and uses a client built without the cache
        // setting.
        String url = Urls.getDelUpdateNoticeUrl();
        ContentValues paras = new ContentValues();
        paras.put("bookIds", bookIds);

        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), url, paras, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject jsonResponse = resp.toJson();
                // A non-zero Result reports code 0 with the server Message; unparsable JSON
                // reports the HTTP code.
                if (jsonResponse != null) {
                    int result = jsonResponse.optInt("Result");
                    if (result == 0) {
                        if (callback != null) {
                            callback.onSuccess(jsonResponse);
                        }
                    } else if (callback != null) {
                        callback.onError(jsonResponse.optString("Message"), 0);
                    }
                } else {
                    callback.onError(ErrorCode.getResultMessage(-10001), resp.getCode());
                }

            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // Transport failure is forwarded unchanged, as in the other two methods.
                callback.onError(resp.getErrorMessage(), resp.getCode());

            }
        });
    }


}
