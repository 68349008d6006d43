/*
 * Groups static entry points that send audio-book related HTTP requests through QDHttpClient. Each
 * request builds a fresh client, takes its URL from Urls (sometimes with a form body), and
 * enqueues it with context.toString() as the first argument. The class keeps no state, so calls
 * can come in any order. Most methods pass the caller's ResponseListener straight through and
 * leave parsing to it. requestChapterInfo and submitBuyChapters instead read the JSON Result field
 * themselves and turn it into the narrower ChapterInfoCallback and BuyResultCallback interfaces.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

public class BookApi {

    /**
     * Receives the outcome of requestChapterInfo. For one response at most one of these methods is
     * called, and for some responses none is.
     */
    public interface ChapterInfoCallback {
        /**
         * cdn is the CosUrl and duration the Duration taken from Data.ChapterInfo; optString and
         * optInt give "" and 0 when a key is missing.
         */
        void onChapterInfo(String cdn, int duration);
        void onMessage(String msg);
        /**
         * extra carries a long under "Balance" and a parcelable under "ChapterItem", the item
         * being built from Data.ChapterInfo.
         */
        void onInsufficientBalance(Bundle extra);
    }

    /**
     * Receives the outcome of submitBuyChapters. It is called on transport failure, or on success
     * only when the body parses as JSON.
     */
    public interface BuyResultCallback  {
        /**
         * result is the whole response JSON serialised back to a string.
         */
        void onBuySucceeded(String result);
        /**
         * code is either the response's Result value or, on transport failure,
         * QDHttpResp.getCode().
         */
        void onBuyFailed(int code, String message);
    }

    /**
     * Sends a GET to the URL from Urls.getAudioUrl for the book and hands the raw response to
     * listener.
     */
    public static void requestBookInfo(final Context context, final long BookId, final ResponseListener listener) {
        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioUrl(BookId),
                        listener
                );
    }

    /**
     * Fetches one chapter's data for the given quality and dispatches on the JSON Result field
     * rather than exposing the raw response. callback may be null, in which case the response is
     * still read but no one is told.
     */
    public static void requestChapterInfo(
            final Context context,
            final long BookId,
            final long ChapterId,
            final int quality,
            final ChapterInfoCallback callback) {
        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioChapterUrl(BookId, ChapterId, quality),
                        new ResponseListener() {
                            @Override
                            public void onSuccess(QDHttpResp result) {
                                JSONObject json = result.toJson();

                                // optInt returns 0 when Result is absent, so a body with no Result
                                // key is handled as a success. A success without Data.ChapterInfo
                                // ends with no callback at all.
                                if (json != null && json.optInt("Result") == 0) {
                                    if (json.has("Data")) {
                                        JSONObject object = json.optJSONObject("Data");
                                        if (object != null && object.has("ChapterInfo")) {
                                            JSONObject chapter = object.optJSONObject("ChapterInfo");
                                            String cdn = chapter.optString("CosUrl");
                                            int durarion = chapter.optInt("Duration");
                                            if (callback != null) {
                                                callback.onChapterInfo(cdn, durarion);
                                            }
                                        }
                                    }
                                } else if (json != null && json.optInt("Result") == -11001) {
                                    // Result -11001 is routed to onInsufficientBalance, but only
                                    // when Data holds ChapterInfo. Otherwise this branch ends
                                    // silently and never reaches onMessage.
                                    if (json.has("Data")) {
                                        JSONObject object = json.optJSONObject("Data");
                                        // Balance falls back to 0 when Data is not an object, and
                                        // optLong also gives 0 for a missing key.
                                        long balance = object != null ? object.optLong("Balance") : 0L;
                                        if (object != null && object.has("ChapterInfo")) {
                                            JSONObject dataItem = object.optJSONObject("ChapterInfo");
                                            ChapterItem chapter = new ChapterItem(dataItem, true);
                                            Bundle extra = new Bundle();
                                            extra.putLong("Balance", balance);
                                            extra.putParcelable("ChapterItem", chapter);
                                            if (null != callback) {
                                                callback.onInsufficientBalance(extra);
                                            }
                                        }
                                    }
                                } else if (callback != null && json != null && json.has("Message")){
                                    String msg = json.optString("Message");
                                    callback.onMessage(msg);
                                }
                            }

                            @Override
                            public void onFailure(QDHttpResp qdHttpResp) {
                                // Transport failures are reported through onMessage with the
                                // response's error text; this interface has no separate error
                                // method.
                                if (callback != null && qdHttpResp != null) {
                                    callback.onMessage(qdHttpResp.getErrorMessage());
                                }
                            }
                        });
    }

    /**
     * Sends a GET to the URL from Urls.getAudioChapterListUrl, passing Bid, Start and preIds
     * through unchanged.
     */
    public static void requestChapterByCode(final Context context, final long Bid, final long Start, final String preIds, final ResponseListener listener) {

        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioChapterListUrl(Bid, Start, preIds),
                        listener);

    }

    /**
     * Sends a GET to the URL from Urls.getUnBuyAudioChapterListUrl for the book; the listener
     * receives the raw response.
     */
    public static void requestBookCatalog(final Context context, final long bid, final ResponseListener listener) {
        new QDHttpClient.Builder().
                setFlagB(false).
                build().
                enqueueGet(context.toString(),
                        Urls.getUnBuyAudioChapterListUrl(bid),
                        listener);

    }

    /**
     * Delegates to submitBuyChapters unchanged, so the value received as balance is what the
     * request sends in its type field.
     */
    public static void buyChapters(
            Context context,
            long BookId,
            String chapterList,
            int balance,
            BuyResultCallback callback) {
        submitBuyChapters(context, BookId, chapterList, balance, callback);
    }


    /**
     * Posts a form with adid (the book id as text), type, chapterList and buyType fixed at 0 to
     * Urls.getBuyVipAudioChapterUrl. It then reduces the reply to the two BuyResultCallback
     * outcomes. callback is used without a null check, so it must be non-null.
     */
    public static void submitBuyChapters(
            final Context context,
            final long bid,
            final String chapterList,
            int type,
            final BuyResultCallback callback) {

        System.currentTimeMillis();
        final ContentValues params = new ContentValues();
        params.put("adid", "" + bid);
        params.put("type", "" + type);
        params.put("chapterList", chapterList);
        params.put("buyType", 0);
        String path = Urls.getBuyVipAudioChapterUrl();
        // Unlike the other requests here, this builder is used without setFlagB, so the builder's
        // own default applies.
        QDHttpClient client = new QDHttpClient.Builder().
                build();
        client.enqueuePost(
                context.toString(),
                path,
                params,
                new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        callback.onBuyFailed(resp.getCode(), resp.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        // A null response, or a body that does not parse as JSON, produces no
                        // callback.
                        if (resp != null) {
                            JSONObject json = resp.toJson();
                            if (json != null) {
                                // Result defaults to -1 here, so a JSON body with no Result key
                                // counts as a failure. For example, {} gives onBuyFailed(-1, "").
                                int code = json.optInt("Result", -1);
                                if (code != 0) {
                                    String msg = resp.toJson().optString("Message");
                                    callback.onBuyFailed(code, msg);
                                } else {
                                    callback.onBuySucceeded(resp.toJson().toString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the other requests in this class, this client is built with setFlagB(true); the URL
     * comes from Urls.getAudioTopic.
     */
    public static void requestBookStatus(final Context context, final long bookId, final ResponseListener listener) {

        new QDHttpClient.Builder()
                .setFlagB(true)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioTopic(bookId),
                        listener);

    }

    /**
     * Sends a GET to the URL from Urls.getAudioAll, with gender, ordered and pageIndex passed
     * through unchanged.
     */
    public static void requestRankList(final Context context, final int gender, final int ordered, final int pageIndex, final ResponseListener listener) {

        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioAll(gender, ordered, pageIndex),
                        listener);

    }

    /**
     * bid is used only when url is null or blank; otherwise url itself is requested with paging
     * appended.
     */
    public static void requestPagedResult(final Context context, final String url, final long bid, final int pageIndex, final int pageSize, final ResponseListener listener) {

        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(false)
                .build();

        if (url != null && !FormatUtils.isBlank(url)) {
            StringBuffer buffer = new StringBuffer();
            // The paging is joined with '&', so url must already carry a query string. For
            // example, "list?type=3" with pageIndex 2 and pageSize 20 gives
            // "list?type=3&pageIndex=2&pageSize=20".
            buffer.append(url).append("&").
                    append("pageIndex=").append(pageIndex).
                    append("&").append("pageSize=").append(pageSize);

            httpClient.enqueueGet(context.toString(),
                    buffer.toString(),
                    listener);

        } else {
            // The fallback URL is built from bid with the same paging values.
            httpClient.enqueueGet(context.toString(),
                    Urls.getSquareAudioListUrl(bid, pageIndex, pageSize),
                    listener);
        }
    }

    /**
     * Sends a GET to the URL from Urls.getAudioLatestUpdateUrl with current and itemCount as
     * given.
     */
    public static void requestCategoryList(final Context context, final int current, final int itemCount, final ResponseListener listener) {

        new QDHttpClient.Builder()
                .setFlagB(false)
                .build()
                .enqueueGet(context.toString(),
                        Urls.getAudioLatestUpdateUrl(current, itemCount),
                        listener);

    }

    /**
     * Requests the URL from Urls.getAudioWelfareCouponTakeGiftUrl with flags B and C both off; the
     * listener gets the raw reply.
     */
    public static void requestSettings(final Context context, final ResponseListener listener) {

        QDHttpClient client = new QDHttpClient.Builder().
                setFlagB(false).
                setFlagC(false).
                build();
        String url = Urls.getAudioWelfareCouponTakeGiftUrl();
        client.enqueueGet(context.toString(), url, listener);

    }

    /**
     * Uses the same client setup as requestSettings, but for the URL from
     * Urls.getAudioWelfareCouponCountUrl.
     */
    public static void requestNotices(final Context context, final ResponseListener listener) {

        QDHttpClient client = new QDHttpClient.Builder().
                setFlagB(false).
                setFlagC(false).
                build();
        String url = Urls.getAudioWelfareCouponCountUrl();
        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * Posts a single form field, audioId set to bid, to the URL from
     * Urls.getAudioWelfareCouponUseUrl. Flag C is left at the builder's default here.
     */
    public static void requestAudioDetail(final Context context, final long bid, final ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().
                setFlagB(false).
                build();
        String url = Urls.getAudioWelfareCouponUseUrl();
        ContentValues values = new ContentValues();
        values.put("audioId", bid);
        client.enqueuePost(context.toString(), url, values, listener);
    }

    /**
     * Sends a GET to the URL from Urls.getAudioDetailUrl for the book, with flags B and C off.
     */
    public static void requestBookDetail(Context context, long bookId, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().
                setFlagB(false).
                setFlagC(false).
                build();
        client.enqueueGet(context.toString(), Urls.getAudioDetailUrl(bookId), listener);
    }

    public static void requestBookRecommend(final Context context, final long bookId, final ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().
                setFlagB(false).
                setFlagC(false).
                build();
        // The arguments after bookId are fixed at 2, 1 and 5, so callers cannot choose them.
        String url = Urls.getBookReviewListUrl(bookId, 2, 1, 5);
        client.enqueueGet(context.toString(), url, listener);
    }
}
