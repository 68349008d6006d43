/*
 * Wraps book-list comment and listing endpoints in static methods, each of which builds a
 * QDHttpClient and queues a request tagged with context.toString(). Methods with typed callbacks
 * read the JSON Result and Message fields inside a JsonCallback. Result 0 means success, and some
 * methods treat -2 as an unauthorized signal while others treat it as success. Transport failures
 * pass on the HTTP code or error message, falling back to a localized failure string when no
 * response exists. The other fetch methods only set caching and lazy-load options and hand the raw
 * response to a ResponseListener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CommentApi {

    /**
     * Adds onUnauthorized, which is used for Result -2, HTTP 401 or a login prompt raised by
     * JsonCallback.
     */
    public interface ErrorAwareCallback extends DataCallback {
        void onUnauthorized();
    }

    /**
     * Posts a comment on a book list, with commentId attached only when it is positive.
     */
    public static void postComment(Context context, long commentId, long bookListId, String content, final ErrorAwareCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();
        ContentValues values = new ContentValues();
        values.put("bookListId", Long.toString(bookListId));
        if (commentId > 0L) {
            values.put("commentId", commentId);
        }
        // URLEncoder.encode(String) uses the platform default charset.
        values.put("content", String.valueOf(URLEncoder.encode(content)));

        client.enqueuePost(context.toString(), Urls.getRecomPostCommentUrl(), values, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b2) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                // onSuccess receives null data, so only the message is passed on.
                if (result == 0) {
                    callback.onSuccess(message, null);
                } else if (result == -2) {
                    callback.onUnauthorized();
                } else {
                    callback.onFail(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    // HTTP 401 takes the same unauthorized path as Result -2.
                    if (resp.getCode() == 401) {
                        callback.onUnauthorized();
                    } else {
                        callback.onFail(resp.getErrorMessage());
                    }
                } else {
                    // context is read here after the call has returned, so the callback keeps it
                    // referenced until the request completes.
                    callback.onFail(context.getString(ResourceIds.StringIds.failure));
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                callback.onUnauthorized();
                return true;
            }
        });
    }

    /**
     * The failure branch carries a numeric code, which is a Result value, an HTTP code, or -10001
     * when no response object exists.
     */
    public interface ListCallback {
        void onSuccess(String message, JSONObject data);
        void onResult(String message, int code);
    }

    public interface DataCallback {
        void onSuccess(String message, JSONObject json);

        void onFail(String message);
    }

    /**
     * Every non-zero Result and every transport failure go to onFail; there is no unauthorized
     * branch.
     */
    public static void deleteComment(Context context, long commentId, DataCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();

        ContentValues values = new ContentValues();
        values.put("commentId", Long.toString(commentId));
        client.enqueuePost(context.toString(), Urls.getRecomDeleteCommentUrl(), values, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0) {
                    callback.onSuccess(message, null);
                } else {
                    callback.onFail(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onFail(resp.getErrorMessage());
                } else {
                    callback.onFail(context.getString(ResourceIds.StringIds.failure));
                }
            }
        });
    }

    /**
     * Posts id and type, with value sent as its decimal string; on Result 0 the Data object is
     * passed on, or null if the reply has none.
     */
    public static void fetchCommentDetail(Context context, long commentId, int value, final ErrorAwareCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();

        ContentValues values = new ContentValues();
        values.put("id", Long.toString(commentId));
        values.put("type", Long.toString(value));
        client.enqueuePost(context.toString(), Urls.getRecomToCollectUrl(), values, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0) {
                    callback.onSuccess(message, json.optJSONObject("Data"));
                } else if (result == -2) {
                    callback.onUnauthorized();
                } else {
                    callback.onFail(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onFail(resp.getErrorMessage());
                } else {
                    callback.onFail(context.getString(ResourceIds.StringIds.failure));
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                // Returns false when there is no callback to notify.
                if (callback != null) {
                    callback.onUnauthorized();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Cached GET with lazy loading on; min and max are built into the URL.
     */
    public static void fetchByIdAndRange(Context context, long booklistId, int min, int max, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(true).build();

        String url = Urls.getRecomActionUrl(booklistId, min, max);

        client.enqueueGet(context.toString(), url, listener);
    }

    public static void fetchByThreeIds(Context context, int bookListId, int experienceId, int counter, ResponseListener listener) {
        // Cached GET with lazy loading off; all three ints go into the URL.
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(false).build();
        String url = Urls.getRecomTop100Url(bookListId, experienceId, counter);

        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * flag sets lazy loading, and the URL is logged before the request.
     */
    public static void fetchByFlag(Context context, boolean flag, int minMoney, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(flag).build();
        String url = Urls.getRankListDetailUrl(minMoney);
        Logger.e(url);
        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * Same request setup as fetchByFlag, against the count URL.
     */
    public static void fetchCountByFlag(Context context, boolean flag, int minMoney, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(flag).build();
        String url = Urls.getLabelBookListCountUrl(minMoney);
        Logger.e(url);
        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * Result -2 counts as success here, so callers get the full JSON and must check Result
     * themselves.
     */
    public static void fetchMessages(final Context context, final ListCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).build();

        client.enqueueGet(context.toString(), Urls.getMineCreatedBookListUrl(), new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0 || result == -2) {
                    callback.onSuccess(message, json);
                } else {
                    callback.onResult(message, result);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onResult(resp.getErrorMessage(), resp.getCode());
                } else {
                    // -10001 is the code passed when the response object is missing.
                    callback.onResult(context.getString(ResourceIds.StringIds.failure), -10001);
                }
            }
        });
    }

    /**
     * Same Result handling as fetchMessages, for a single list id.
     */
    public static void fetchDetail(final Context context, final long booklistId, final ListCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).build();

        client.enqueueGet(context.toString(), Urls.getShowBookListUrl(booklistId), new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0 || result == -2) {
                    callback.onSuccess(message, json);
                } else {
                    callback.onResult(message, result);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onResult(resp.getErrorMessage(), resp.getCode());
                } else {
                    callback.onResult(context.getString(ResourceIds.StringIds.failure), -10001);
                }
            }
        });
    }

    /**
     * Only Result 0 counts as success here; -2 goes to onResult with its code.
     */
    public static void fetchPage(final Context context, int bookListId, int counter, final ListCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).build();

        client.enqueueGet(context.toString(), Urls.getRecomCollectUrl(bookListId, counter), new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0) {
                    callback.onSuccess(message, json);
                } else {
                    callback.onResult(message, result);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onResult(resp.getErrorMessage(), resp.getCode());
                } else {
                    callback.onResult(context.getString(ResourceIds.StringIds.failure), -10001);
                }
            }
        });
    }

    /**
     * No cache and no lazy load; booklistId and bookListId are separate parameters and both go
     * into the URL.
     */
    public static void fetchSubItems(Context context, long booklistId, int index, int counter, int bookListId, final DataCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).build();

        client.enqueueGet(context.toString(), Urls.getRecomBookListCommentsUrl(booklistId, index, counter, bookListId), new JsonCallback() {

            @Override
            public void onSuccess(JSONObject json, String flag, int b) {
                int result = json.optInt("Result");
                String message = json.optString("Message");
                if (result == 0) {
                    callback.onSuccess(message, json);
                } else {
                    callback.onFail(message);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String flag) {
                if (resp != null) {
                    callback.onFail(resp.getErrorMessage());
                } else {
                    callback.onFail(context.getString(ResourceIds.StringIds.failure));
                }
            }
        });
    }

    /**
     * threeParts only sets lazy loading; the three ids build the URL.
     */
    public static void fetchFiltered(Context context, int filter, int booklistId, long bookListId, final boolean threeParts, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(threeParts).build();

        String url = Urls.getAuthorFansListUrl(filter, booklistId, bookListId);
        Logger.e(url);
        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * label and min build the URL, and flag sets lazy loading.
     */
    public static void fetchWithFlag(Context context, boolean flag, int label, long min, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(flag).build();
        String url = Urls.getCategoryRecomLabelUrl(label, min);
        Logger.e(url);
        client.enqueueGet(context.toString(), url, listener);
    }

}
