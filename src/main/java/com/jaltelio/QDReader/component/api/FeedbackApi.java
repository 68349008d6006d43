/*
 * Sends feedback requests. uploadImage scales a local image, saves it to the image cache and
 * uploads it from a pool thread, posting the outcome back through a Handler. submitFeedback posts
 * a filled QDFeedbackBugEntry, and fetchExpValue stores a reading experience value in a static
 * field of QDFeedbackBugEntry. Each endpoint has its own success rule: result 1, success 1 and
 * Result 1000 respectively. Failures reach FeedbackCallback as messages, using the ErrorCode texts
 * for -10008 or -10001 where the server gives none.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.QDFeedbackBugEntry;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.bitmap.ImageUrlUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/**
 * 反馈相关页面网络请求
 */
public class FeedbackApi {

    /**
     * onSuccess gets null for whichever argument a call does not supply: the upload passes only
     * JSON, and the others pass only a message.
     */
    public interface FeedbackCallback {
        void onSuccess(String message, JSONObject json);

        void onFail(String message);
    }

    /**
     * 图片上传
     * @param filePath - 路径
     * @param srcWidth - 原始宽度
     * @param srcHeight - 原始高度
     * @param callback - 回调 {@link FeedbackCallback}
     */
    public static void uploadImage(final String filePath, final int srcWidth, final int srcHeight,
                                   final FeedbackCallback callback) {
        // created on the calling thread so results are posted back to it
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Each upload writes a new .jpg, named by the current time in milliseconds, into
                // the image cache directory.
                final String saveToPath = StoragePaths.getImageCachePath() + String.valueOf(System.currentTimeMillis()) + ".jpg";
                final boolean tag = FeedbackApi.saveScaledBitmap(filePath, saveToPath, srcWidth, srcHeight);
                // If scaling or saving fails, the failure is reported and the method returns.
                if (!tag) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(ErrorCode.getResultMessage(-10008));
                            }
                        }
                    });
                    return;
                }

                ContentValues values = new ContentValues();
                values.put("file", saveToPath);

                QDHttpClient client = new QDHttpClient.Builder().build();
                // Multipart form post of the saved file; the "file" field also carries the local
                // path.
                QDHttpResp resp = client.executeFormPost(Urls.getFeedbackIconUrl(), values, saveToPath);

                // A null, failed or non-JSON response is reported with the -10008 message.
                if (resp != null && resp.isSuccess() && resp.toJson() != null) {
                    JSONObject json = resp.toJson();
                    // Success here is result == 1, unlike the Result == 0 rule of the other APIs.
                    final int statusCode = json.optInt("result");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == 1) {
                                if (callback != null) {
                                    callback.onSuccess(null, json);
                                }
                            } else {
                                if (callback != null) {
                                    // Any result other than 1 gives onFail(null), so callers
                                    // receive no message.
                                    callback.onFail(null);
                                }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(ErrorCode.getResultMessage(-10008));
                            }
                        }
                    });
                }
            }
        };
        ThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * Returns true only if decoding yields a live bitmap and FileUtil saves it; exceptions are
     * printed and give false. width and height are the sampling targets for decodeSampledFile.
     */
    private static boolean saveScaledBitmap(String src, String dst, int width, int height) {
        Bitmap bitmap;
        try {
            bitmap = ImageUrlUtil.decodeSampledFile(src, width, height);
            if (bitmap != null && !bitmap.isRecycled()) {
                return FileUtil.saveBitmap(bitmap, dst);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    /**
     * 提交反馈内容
     * @param context - 请求标识
     * @param userEntry - 用户数据实体 {@link QDFeedbackBugEntry}
     * @param callback - 回调 FeedbackCallback
     */
    public static void submitFeedback(Context context, QDFeedbackBugEntry userEntry,
                                      final FeedbackCallback callback, boolean hasCredit) {
        ContentValues values = new ContentValues();
        values.put("moduleID", userEntry.userModelId);
        values.put("reviewID", userEntry.userChildId);
        // The content comes from the static QDFeedbackBugEntry.UserContent field, not from
        // userEntry.
        values.put("content", QDFeedbackBugEntry.UserContent);
        values.put("imei", userEntry.userImei);
        values.put("refID", userEntry.userRefId);
        values.put("refKind", userEntry.userRefKindID);
        values.put("SNSRecordID", userEntry.userRecordId);
        values.put("imgs", userEntry.userUrls);
        values.put("model", userEntry.userPhoneSetting);
        values.put("qq", userEntry.userQQ);
        values.put("version", userEntry.versionName);

        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), Urls.getFeedbackBugUrl(), values, new ResponseListener() {

            @Override
            public void onSuccess(QDHttpResp resp) {
                // A failed response or a body without JSON produces no callback at all.
                if (resp != null && resp.isSuccess()) {
                    JSONObject json = resp.toJson();
                    if (json != null) {
                        int statusCode = json.optInt("success");
                        // In this reply "result" holds the message text and "success" holds the
                        // status.
                        String returnMessage = json.optString("result");
                        if (statusCode == 1) {// if status code is 1, then success
                            callback.onSuccess(returnMessage, null);
                        } else {
                            callback.onFail(returnMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                callback.onFail(resp.getErrorMessage());
            }
        });
    }

    /**
     * 查询用户的对应书籍阅读经验值
     * @param context - 请求标识
     * @param bookId - 书籍ID
     * @param callback - 回调 FeedbackCallback
     */
    public static void fetchExpValue(Context context, long bookId, final FeedbackCallback callback) {
        // Cached GET with lazy loading off.
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).setLazyLoad(false).build();
        client.enqueueGet(context.toString(), Urls.getUserExperienceUrl(bookId), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp == null || !resp.isSuccess()) {
                    if (callback != null) {
                        callback.onFail(ErrorCode.getResultMessage(-10001));
                    }
                    return ;
                }
                JSONObject json = resp.toJson();
                if (json == null) {
                    if (callback != null) {
                        callback.onFail(ErrorCode.getResultMessage(-10001));
                    }
                    return;
                }
                int expValue = json.optInt("Result");
                String message = json.optString("Message");
                // 1000 is this endpoint's success code. The value goes into the static
                // QDFeedbackBugEntry.userExpValue, or 0 when Data is missing, and onSuccess gets
                // null JSON, so callers read the static field.
                if (expValue == 1000) {
                    QDFeedbackBugEntry.userExpValue = json.optInt("Data");
                    if (callback != null) {
                        callback.onSuccess(message, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(message);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // The callback is null-checked here, unlike in submitFeedback.
                if (callback != null) {
                    callback.onFail(resp.getErrorMessage());
                }
            }
        });
    }

}
