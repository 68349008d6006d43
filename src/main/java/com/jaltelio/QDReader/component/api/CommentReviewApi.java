/*
 * Fetches the current user's review list and the sub-reviews under one review, turning the
 * "ReviewList" JSON into entity lists with Gson and reporting through callback interfaces. Both
 * requests take the same path: a 200 reply is parsed, Result -2 goes to onLoginRequired, a blank
 * list goes to onError, and otherwise Result 0 delivers the list. Exceptions while parsing are
 * passed to the listener's own onFailure, which sends HTTP 401 to onLoginRequired and any other
 * code to onError.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.entity.CommentMineItem;
import com.jaltelio.QDReader.component.entity.CommentMineSubItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentReviewApi {
    /**
     * 请求点评列表
     *
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param callback  回调方法
     */
    public static void requestReviews(final Context context, int pageIndex, int pageSize, final ReviewCallback callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().build();
        String url = Urls.getMyCommentListUrl(pageIndex, pageSize);
        // context.toString() is used as the request tag.
        qdHttpClient.enqueueGet(context.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // A success callback with a non-200 code or a null JSON body leads to no callback
                // call.
                if (resp != null && resp.getCode() == 200) {
                    try {
                        JSONObject json = resp.toJson();
                        if (json == null) {
                            return;
                        }
                        int code = json.optInt("Result");
                        // Result -2 is handled before Data is read, so the login prompt appears
                        // even when the reply has no Data.
                        if (code == -2) {
                            if (callback != null) {
                                callback.onLoginRequired();
                            }
                            return;
                        }
                        JSONObject jsonDataObj = json.optJSONObject("Data");
                        // A missing Data object leaves the string null, which isBlank treats as
                        // blank, so it is reported through onError with the Result code.
                        String reviewListStr = jsonDataObj == null ? null : jsonDataObj.optString("ReviewList");
                        if (FormatUtils.isBlank(reviewListStr)) {
                            callback.onError(code, json.optString("Message", ""));
                            return;
                        }
                        // optString turns the ReviewList array back into JSON text, which Gson
                        // then reads into CommentMineItem objects.
                        ArrayList<CommentMineItem> reviewList = new Gson().fromJson(reviewListStr,
                                new TypeToken<ArrayList<CommentMineItem>>() {}.getType());

                        if (callback != null) {
                            if (code == 0) {
                                // A Result of 0 is reported with 0 as the totalRequest argument.
                                callback.onSuccess(0, reviewList);
                            } else if (code == -2) {
                                callback.onLoginRequired();
                            } else {
                                callback.onError(code, json.optString("Message", ""));
                            }
                        }
                    } catch (Exception e) {
                        Logger.exception(e);
                        // Exceptions reuse onFailure with the same 200 response, so the caller
                        // gets onError(200, the response's error message).
                        onFailure(resp);
                    }

                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (callback != null && resp != null) {
                    // HTTP 401 is treated as a login requirement, not as an error.
                    if (resp.getCode() == 401) {
                        callback.onLoginRequired();
                    } else {
                        callback.onError(resp.getCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * 请求某点评下面的子评论列表
     * @param berviewID 评论ID
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param isImageInResult  是否要求有图片
     * @param callback  回调方法
     */
    public static void requestSubReviews(final Context context, long bookId, int berviewID, int pageIndex, int pageSize, int isImageInResult, final SubReviewCallback callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().build();
        // The URL carries the book, the parent review id, the paging values and the image filter
        // flag.
        String url = Urls.getMyBookCommentListUrl(bookId, berviewID, pageIndex, pageSize, isImageInResult);
        qdHttpClient.enqueueGet(context.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp != null && resp.getCode() == 200) {
                    try {
                        JSONObject json = resp.toJson();
                        if (json == null) {
                            return;
                        }
                        int code = json.optInt("Result");
                        if (code == -2) {
                            if (callback != null) {
                                callback.onLoginRequired();
                            }
                            return;
                        }
                        // A missing Data object throws NullPointerException here, which the catch
                        // below passes to onFailure.
                        String reviewListStr = json.optJSONObject("Data").optString("ReviewList");
                        if (FormatUtils.isBlank(reviewListStr)) {
                            callback.onError(code, json.optString("Message", ""));
                            return;
                        }
                        ArrayList<CommentMineSubItem> reviewList = new Gson().fromJson(reviewListStr,
                                new TypeToken<ArrayList<CommentMineSubItem>>() {}.getType());

                        if (callback != null) {
                            if (code == 0) {
                                // Unlike ReviewCallback, the success callback takes only the
                                // parsed list, with no count argument.
                                callback.onSuccess(reviewList);
                            } else if (code == -2) {
                                callback.onLoginRequired();
                            } else {
                                callback.onError(code, json.optString("Message", ""));
                            }
                        }
                    } catch (Exception e) {
                        Logger.exception(e);
                        onFailure(resp);
                    }

                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (callback != null && resp != null) {
                    if (resp.getCode() == 401) {
                        callback.onLoginRequired();
                    } else {
                        callback.onError(resp.getCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    //全部评论
    public interface ReviewCallback {
        void onError(int code, String message);//错误返回

        /**
         * requestReviews always passes 0 as totalRequest.
         */
        void onSuccess(int totalRequest, ArrayList<CommentMineItem> data);

        void onLoginRequired();//要求登录
    }

    //子评论
    public interface SubReviewCallback {
        void onError(int code, String message);//错误返回

        void onSuccess(ArrayList<CommentMineSubItem> reviewList);//成功返回

        void onLoginRequired();//要求登录
    }
}
