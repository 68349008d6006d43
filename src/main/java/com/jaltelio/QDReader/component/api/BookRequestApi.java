/*
 * Gathers book and chapter network calls of two kinds: synchronous ones that return a QDHttpResp
 * on the caller's thread, and asynchronous ones that hand a ResponseListener or small callback to
 * the client. Each method builds a fresh QDHttpClient with its own flags and keep-alive setting,
 * then fills ContentValues or a URL from the ids. Some requests read stored QDConfig settings such
 * as the site type id and the last buy chapter count. loadBookWithLogin also reads and writes a
 * login-failure marker, runs its request on a thread pool and posts the result back through a
 * Handler.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.jaltelio.QDReader.component.entity.BookPartItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so calls depend on each other only through
 * the QDConfig settings they read or write.
 */
public class BookRequestApi {

    /**
     * 查询书籍在服务端的状态
     */
    public static QDHttpResp getBookState(long bookId, long chapterId) {
        // executeRequest returns the response directly, so the GET on the chapter content URL has
        // finished by the time this method returns.
        return new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .setKeepAlive(true)
                .build()
                .executeRequest(Urls.getChapterContentUrl(bookId, chapterId));
    }

    /**
     * Posts b, c and the encrypted params from AppConfig, and downloads the reply into targetFile
     * before returning.
     */
    public static QDHttpResp postBookRequest(long bookId, long chapterId, String targetFile) {
        ContentValues params = new ContentValues();

        params.put("b", bookId);
        params.put("c", chapterId);
        params.put("i", AppConfig.getInstance().getEncryptedParams());
        return new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .setKeepAlive(true)
                .build()
                .downloadSyncPost(Urls.getVipChapterContentUrl(), params, targetFile, false);
    }

    /**
     * 购买章
     */
    public static QDHttpResp requestChapterBuy(long bookId, long chapterId) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();

        ContentValues cv = new ContentValues();
        // One unit is bought per call. ChapterCount comes from the stored SettingLastBuyChapter
        // and is "-1" when no value has been stored.
        cv.put("UnitCount", "1");
        cv.put("ChapterCount", QDConfig.getInstance().GetSetting("SettingLastBuyChapter", "-1"));
        cv.put("bookId", String.valueOf(bookId));
        cv.put("chapterId", String.valueOf(chapterId));
        return httpClient.executePost(Urls.getChapterBuyUrl(), cv);
    }

    public static void requestBookBySite(Context context, long bookId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(true)
                .build();
        // The stored site type id, "0" by default, goes into the URL as gender.
        String gender = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));
        cv.put("gender", gender);
        String url = Urls.getEditBookInfoUrl(String.valueOf(bookId), gender);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 推荐类型
     */
    public static void requestRecommendCategories(Context context, int sex, String typeids, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        String url = Urls.getPreloadBookUrl();
        ContentValues cv = new ContentValues();
        // sex 0 maps to "f" and every other value maps to "m", so 1 and 2 both send "m".
        cv.put("gender", sex == 0 ? "f" : "m");
        if (!FormatUtils.isBlank(typeids)) {
            // All whitespace is removed from the id list, so "3, 5 ,7" becomes "3,5,7". A blank
            // list is sent as an empty string.
            typeids = typeids.replaceAll("\\s+", "");
            cv.put("categoryIds", typeids);
        } else {
            cv.put("categoryIds", "");
        }
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
     * has one. The request runs on the pool from getInstance(0), and the callback runs back on the
     * caller's thread.
     */
    public static void loadBookWithLogin(long bookId, final JsonResultCallback callback) {
        final Handler handler = new Handler();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                String type = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
                String url = Urls.getEditBookInfoUrl(String.valueOf(bookId), type);
                QDHttpClient httpClient = new QDHttpClient.Builder()
                        .setFlagB(true).build();
                // The request is synchronous on the pool thread. resp is final so that the posted
                // runnables can read it.
                final QDHttpResp resp = httpClient.executeRequest(url);
                if (resp != null && resp.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(resp.toJson());
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resp == null) {
                                if (callback != null) {
                                    callback.onError(ErrorCode.getResultMessage(-10001));
                                }
                                return;
                            }
                            // Code -20030 stores the LoginFailed marker in SettingLoginOut. A sub
                            // code of 1 suppresses the error callback; any other sub code reports
                            // the -20030 message.
                            if (resp.getCode() == -20030) {
                                // 标记登录失效
                                QDConfig.getInstance().SetSetting("SettingLoginOut", "LoginFailed");
                                if (resp.getSubCode() != 1 && callback != null) {
                                    callback.onError(ErrorCode.getResultMessage(-20030));
                                }
                            } else {
                                // Once the marker is stored, later failures with other codes are
                                // also reported with the -20030 message; for example, a later
                                // -10001 failure with sub code 0 still shows the -20030 text.
                                // Without the marker, the response's own code chooses the message.
                                String isLoginState = QDConfig.getInstance().GetSetting("SettingLoginOut", "0");
                                if (isLoginState.equals("LoginFailed")) {
                                    if (resp.getSubCode() != 1 && callback != null) {
                                        callback.onError(ErrorCode.getResultMessage(-20030));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(ErrorCode.getResultMessage(resp.getCode()));
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        ThreadPool.getInstance(0).submit(task);
    }

    /**
     * Runs synchronously on the calling thread. chapterId is left out of the form when null, and
     * status becomes showFree "1" or "0". The callback gets the raw response: onSuccess when
     * isSuccess holds, onError otherwise, and neither when the response is null.
     */
    public static void loadChapterAccess(long bookId, String chapterId, boolean status, HttpRespCallback callback) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", String.valueOf(bookId));
        if (chapterId != null) {
            cv.put("chapterId", chapterId);
        }
        cv.put("showFree", status ? "1" : "0");

        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        QDHttpResp resp = httpClient.executePost(Urls.getChapterAccessUrl(), cv);
        if (callback != null && resp != null) {
            if (resp.isSuccess()) {
                callback.onSuccess(resp);
            } else {
                callback.onError(resp);
            }
        }
    }

    /**
     * 请求章节内容
     */
    public static void requestChapterContent(Context context, long bookId, long chapterId, ResponseListener listener) {
        // Asynchronous request to the same chapter content URL that getBookState uses, but with
        // the builder's default flags and no keep-alive setting.
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .build();
        String url = Urls.getChapterContentUrl(bookId, chapterId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 请求书籍详情
     */
    public static void requestBookContent(Context context, long bookId, String privateKey, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .setKeepAlive(true)
                .build();
        String url = Urls.getVolumeInfoUrl(bookId, privateKey);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 请求章节额外内容信息
     */
    public static void requestChapterExtra(Context context, long bookId, long chapterId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false)
                .setKeepAlive(true)
                .build();
        String url = Urls.getChapterActivityUrl(bookId, chapterId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 请求查询的内容
     */
    public static void requestSearch(Context context, String key, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        String url = Urls.getActivityListUrl(key);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 查询书籍状态
     */
    public static QDHttpResp queryBookStatus(long bookId) {
        // Synchronous form of postBookStatus: both post bookid to the full book price URL, but
        // this one returns the response to the caller.
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));

        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        return httpClient.executePost(Urls.getFullBookPriceUrl(), cv);
    }

    /**
     * 异步获取书籍状态
     **/
    public static void postBookStatus(Context context, long bookId, ResponseListener listener) {
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        String url = Urls.getFullBookPriceUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    /**
     * 查询书籍详情
     */
    public static QDHttpResp queryBookDetail(long bookId) {
        ContentValues cv = new ContentValues();
        cv.put("bookid", String.valueOf(bookId));
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        return httpClient.executePost(Urls.getEpubContentPathUrl(), cv);
    }

    /**
     * 查询书籍相关设置
     */
    public static QDHttpResp queryBookSetting(long bookId) {
        ContentValues cv = new ContentValues();
        cv.put("b", String.valueOf(bookId));
        // Sends the same AppConfig encrypted params as postBookRequest, but to the epub VIP
        // content path URL and with only b alongside them.
        cv.put("i", AppConfig.getInstance().getEncryptedParams());

        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        return httpClient.executePost(Urls.getEpubVipContentPathUrl(), cv);
    }

    public static void requestFileDownload(String url, String saveTo, ResponseListener listener) {
        QDHttpClient downloadClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        // The URL's hash code, as a decimal string, is the first argument. url therefore must not
        // be null, and repeated downloads of one URL pass the same value.
        downloadClient.enqueueDownload(String.valueOf(url.hashCode()), url, null, saveTo, false, listener);
    }

    /**
     * 查询试看章
     */
    public static QDHttpResp queryTrialChapter(long bookId, String version, int type) {
        QDHttpClient clientDownload = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();
        String baseUrl = Urls.getEpubContentKeyUrl();
        // The query is built by hand from bookId as b and type as onlytrial; for example, bookId
        // 42 and type 1 append "?b=42&onlytrial=1" to the base URL. version is passed through to
        // downloadSync.
        return clientDownload.downloadSync(baseUrl + "?b=" + bookId + "&onlytrial=" + type, version, false);
    }

    /**
     * 加载书籍附加内容
     *
     * @param context
     * @param bookId
     * @param part
     * @param callback
     */
    public static void loadBookPart(Context context, long bookId, int part, final BookPartCallback callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).build();
        String url = Urls.getBookBasicInfoUrl(bookId, part);
        httpClient.enqueueGet(context.toString(), url, new TypedJsonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object, String msg, int code) {
                // A null object is dropped, so the caller then receives neither onSuccess nor
                // onError for that reply.
                if (object != null && callback != null) {
                    callback.onSuccess(new BookPartItem(object));
                }
            }

            @Override
            public void onServerError(int code, String msg) {
                if (callback != null) {
                    // The server's code and message are forwarded unchanged.
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 加载书籍附加内容
     */
    public static void requestBookPart(Context context, long bookId, int part, final ResponseListener listener) {
        // Takes the same part argument as loadBookPart, but uses a different URL builder and gives
        // the raw reply to the listener instead of parsing it into a BookPartItem.
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false).build();
        String url = Urls.getBookDetailInfoUrl(bookId, part);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 查询书籍目录相关的在线数据
     */
    public static void requestBookMenu(Context context, long bookId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .setFlagC(false).build();
        String url = Urls.getLimitFreeInfoUrl(bookId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 加载书籍群信息
     */
    public static void requestBookGroup(Context context, long bookId, int part, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String url = Urls.getBookAroundUrl(bookId, part);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 书籍附加内容结果回调
     */
    public interface BookPartCallback {
        void onSuccess(BookPartItem item);

        void onError(int code, String message);
    }

    /**
     * Used by loadBookWithLogin. Both methods run on the Handler's thread, and onError receives a
     * message from ErrorCode rather than the raw code.
     */
    public interface JsonResultCallback {
        void onSuccess(JSONObject object);

        void onError(String message);
    }

    /**
     * Used by loadChapterAccess, which calls it on the caller's own thread with the full response.
     */
    public interface HttpRespCallback {
        void onSuccess(QDHttpResp resp);

        void onError(QDHttpResp resp);
    }

}
