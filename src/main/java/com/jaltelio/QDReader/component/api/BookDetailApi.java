/*
 * Loads a book's detail from the server and hands it to a BookDetailCallback, either from the
 * detail endpoint alone or together with the discount endpoint. The single-request paths use the
 * client's asynchronous enqueue calls and invoke the callback from the response listener. The
 * combined path runs both requests blocking on a pool thread and posts every callback through a
 * Handler created on the caller's thread. The timing and outcome of the detail load are sent
 * through reportShowBook under one event tag. No state is kept between calls, and each call builds
 * its own clients.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

public class BookDetailApi {

    /**
     * Receives the outcome of a detail load. In onSuccess, data is the detail's Data object and
     * response is the whole discount body; either may be null depending on which method produced
     * the result, so implementations should check both.
     */
    public interface BookDetailCallback {
        void onSuccess(final JSONObject data, final JSONObject response);

        void onError(final String msg);
    }

    /**
     * Always passes 0 as from, and this method's boolean becomes the second client flag; mode
     * still chooses between the single and the combined request.
     */
    public static void fetchBookDetail(Context ctx, long bookId, boolean b, int mode, final BookDetailCallback callback) {
        fetchBookDetailByMode(ctx, 0, bookId, b, mode, callback);
    }

    /**
     * mode 0 sends only the detail request; any other value, e.g. 1 or -1, also fetches the
     * discount info. In both branches the first client flag is fixed to true and c is forwarded as
     * the second.
     */
    public static void fetchBookDetailByMode(Context ctx, int from, long bookId, boolean c, int mode, final BookDetailCallback callback) {
        if (mode == 0) {
            fetchBookDetailRequest(ctx, from, bookId, true, c, callback);
        } else {
            fetchBookDetailWithInfo(ctx, from, bookId, true, c, callback);
        }
    }

    public static void fetchBookDetailRequest(Context ctx, int from, long bookId, boolean b, boolean c, final BookDetailCallback callback){
        // Taken before enqueueing, so the reported total time covers queueing plus the request as
        // seen by the caller.
        final long startTime = System.currentTimeMillis();
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(b).setFlagC(c).build();
        httpClient.enqueueGet(ctx.toString(), Urls.getBookDetailUrl(bookId, 1, from), new ResponseListener(){
            @Override
            public void onSuccess(QDHttpResp resp) {
                // A successful response is reported as a success only when its sub code is 2, and
                // one with any other sub code is not reported at all. Every unsuccessful response
                // is reported with its code as a string.
                if (resp != null && resp.isSuccess() && resp.getSubCode() == 2) {
                    reportShowBook(true, System.currentTimeMillis() - startTime, resp.getElapsed(), null);
                }
                if (resp != null && !resp.isSuccess()) {
                    reportShowBook(false, System.currentTimeMillis() - startTime, resp.getElapsed(), resp.getCode() + "");
                }
                if (resp != null && resp.isSuccess() && resp.toJson() != null) {
                    JSONObject json = resp.toJson();
                    // A missing Result falls back to -1, so a body without Result takes the error
                    // branch with its Message, which optString gives as an empty string when
                    // absent.
                    int result = json.optInt("Result", -1);
                    String msg = json.optString("Message");
                    if (result == 0) {
                        JSONObject data = json.optJSONObject("Data");
                        if (callback != null) {
                            // Only the Data object is passed; the response argument is null on
                            // this path.
                            callback.onSuccess(data, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } else {
                    if(callback != null){
                        callback.onError(resp.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // With no response object there is nothing to time or report, so only the message
                // ErrorCode gives for -10001 is delivered.
                if (resp != null) {
                    reportShowBook(false, System.currentTimeMillis() - startTime, resp.getElapsed(), resp.getCode() + "");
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


    public static void fetchBookInfo(Context ctx, final long bookId, boolean b, boolean c, final BookDetailApi.BookDetailCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(b).setFlagC(c).build();
        // The form carries the book id as a decimal string, e.g. 1005 becomes "1005", and
        // isFreeUser as "1" or "0" from the current CloudConfig state.
        ContentValues cv = new ContentValues();
        cv.put("bookId",bookId+"");
        cv.put("isFreeUser", CloudConfig.getInstance().isFreeReadingUser()  ? "1" : "0");
        httpClient.enqueuePost(ctx.toString(), Urls.getBookDiscountUrl(), cv, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // A response that arrived but is not successful is still delivered through
                // onSuccess with both arguments null, not through onError. Only onFailure reaches
                // onError, and this method makes no reportShowBook call.
                if(resp.isSuccess()){
                    JSONObject json = resp.toJson();
                    if(callback != null){
                        callback.onSuccess(null,json);
                    }
                }else{
                    if(callback != null){
                        callback.onSuccess(null,null);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if(callback != null){
                    callback.onError(resp != null ? resp.getErrorMessage() : ErrorCode.getResultMessage(-10001));
                }
            }
        });
    }

    public static void fetchBookDetailWithInfo(final Context ctx, final int from, final long bookId, final boolean b, final boolean c, final BookDetailCallback callback) {
        // Created on the calling thread, so every callback posted below runs on that thread's
        // Looper. The no-argument Handler constructor needs the calling thread to have a Looper.
        final Handler handler = new Handler();
        // Both requests run blocking on a pool thread, one after the other, so the total time
        // reported below spans both.
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(b).setFlagC(c).build();
                final QDHttpResp resp = httpClient.executeRequest(Urls.getBookDetailUrl(bookId, 1, from));
                QDHttpClient httpClient2 = new QDHttpClient.Builder().setFlagB(b).setFlagC(c).build();
                ContentValues cv = new ContentValues();
                cv.put("bookId",bookId+"");
                cv.put("isFreeUser", CloudConfig.getInstance().isFreeReadingUser()  ? "1" : "0");
                // The discount request is sent even when the detail request has already failed;
                // its result is only looked at after the detail response succeeded.
                final QDHttpResp resp2 = httpClient2.executePost(Urls.getBookDiscountUrl(), cv);
                // A failed detail response takes precedence over a failed discount response. Each
                // failure is reported with the code and elapsed time of the response that failed.
                if (!resp.isSuccess()) {
                    reportShowBook(false, System.currentTimeMillis() - startTime, resp.getElapsed(), resp.getCode() + "");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(resp.getErrorMessage());
                            }
                        }
                    });
                } else {
                    if (!resp2.isSuccess()){
                        reportShowBook(false, System.currentTimeMillis() - startTime, resp2.getElapsed(), resp2.getCode() + "");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(resp2.getErrorMessage());
                                }
                            }
                        });
                    }else {
                        if (resp.getSubCode() == 2 && resp2.getSubCode() == 2) {
                            // Success is reported only when both sub codes are 2, with the elapsed
                            // times summed, e.g. 120 and 80 give 200.
                            reportShowBook(true, System.currentTimeMillis() - startTime, resp.getElapsed() + resp2.getElapsed(), null);
                        }
                        final JSONObject json = resp.toJson();
                        final JSONObject json2 = resp2.toJson();
                        if (json != null) {
                            // Here optInt has no fallback, so it returns 0 when Result is absent
                            // and such a body moves on to the discount check.
                            final int result = json.optInt("Result");
                            final String msg = json.optString("Message");
                            if (result != 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(msg);
                                        }
                                    }
                                });
                                // Returning ends the pool task after posting the error, so the
                                // discount body is never examined.
                                return;
                            }

                            json.optJSONObject("Data");
                        }


                        // When either JSON body is missing, the generic error is posted instead.
                        if (json == null || json2 == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(ErrorCode.getResultMessage(-10001));
                                    }
                                }
                            });
                            return;
                        }
                        if (json2 != null) {
                            final int result2 = json2.optInt("Result");
                            final String msg2 = json2.optString("Message");
                            // The callback receives the detail's Data and the full discount JSON;
                            // reaching this point needs both bodies present and neither Result set
                            // to a non-zero value.
                            if (result2 == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null && json != null) {
                                            callback.onSuccess(json.optJSONObject("Data"), json2);
                                        }
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onError(msg2);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the outcome, total time, the responses' elapsed time and the error code (null on
     * success) to ChannelCodes under the DEV_ShowBook tag.
     */
    private static void reportShowBook(boolean isSuccess, long totalTime, long totalDuration, String code) {
        ChannelCodes.reportFailure(isSuccess, totalTime, totalDuration, code, "DEV_ShowBook");
    }
}
