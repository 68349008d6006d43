/*
 * Wraps the paragraph-comment HTTP endpoints used while reading: comment counts, comment pages,
 * posting comments and replies, detail lookups, reporting, ban checks, interactions and agree
 * lookups. Each method builds its own QDHttpClient, fills request fields from its arguments and
 * sends them to an address taken from Urls. One method returns the response to its caller; the
 * others queue the request and report through the listener or JsonCallback they are given. No
 * state is shared between calls, so the methods can be called in any order.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;

public class BookReviewApi {

    /**
     * Unlike the rest of this class, it hands the QDHttpResp back to the caller instead of taking
     * a listener, so the request has finished by the time the method returns.
     */
    public static QDHttpResp queryChapterInfo(long bookId, long chapterId) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        // The ids are sent as decimal strings in the POST form, for example bookId 42 becomes
        // "42".
        cv.put("bookId", String.valueOf(bookId));
        cv.put("chapterId", String.valueOf(chapterId));
        String url = Urls.getParagraphsCommentCountsUrl();
        return client.executePost(url, cv);
    }

    /**
     * Pages through the comments on one paragraph. Every value goes into the query string of a GET
     * request, so the result reaches the caller only through listener.
     */
    public static void fetchParagraphReviews(Context context, long bookId, long chapterId, int pageIndex, int pageSize,
                                             int paraIndex, int startPositionIndex, int endPositionIndex,
                                             ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getParagraphsCommentsUrl();
        // Parameters are appended by hand after a literal "?", so the URL from Urls must not
        // already carry a query string. For bookId 10, chapterId 20, paraIndex 3, positions 0 and
        // 15, pageIndex 1 and pageSize 20, the request is
        // base?bookId=10&chapterId=20&paragraphId=3&startPositionIndex=0&endPositionIndex=15&pageIndex=1&pageSize=20.
        StringBuilder requestUrl = new StringBuilder(url);
        requestUrl.append("?bookId=").append(bookId);
        requestUrl.append("&chapterId=").append(chapterId);
        // The argument is named paraIndex but the server field is paragraphId. The other request
        // methods here use the same mapping.
        requestUrl.append("&paragraphId=").append(paraIndex);
        requestUrl.append("&startPositionIndex=").append(startPositionIndex);
        requestUrl.append("&endPositionIndex=").append(endPositionIndex);
        requestUrl.append("&pageIndex=").append(pageIndex);
        requestUrl.append("&pageSize=").append(pageSize);
        client.enqueueGet(context.toString(), requestUrl.toString(), listener);
    }

    /**
     * Posts a new comment on a range of a paragraph. The range is given by the start and end
     * position indexes, and isVipChapter is sent as its numeric text.
     */
    public static void submitParagraphReview(Context context, long bookId, long chapterId, String content, int paraIndex,
                                             int startPositionIndex, int endPositionIndex, int isVipChapter,
                                             ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("chapterId", String.valueOf(chapterId));
        // The text is URL-encoded before it goes into the form, so a space becomes "+". The
        // one-argument URLEncoder.encode throws NullPointerException on null, so content must be
        // non-null.
        values.put("content", URLEncoder.encode(content));
        values.put("paragraphId", String.valueOf(paraIndex));
        values.put("startPositionIndex", String.valueOf(startPositionIndex));
        values.put("endPositionIndex", String.valueOf(endPositionIndex));
        values.put("isVipChapter", String.valueOf(isVipChapter));
        String url = Urls.getAddParagraphCommentUrl();
        client.enqueuePost(context.toString(), url, values, listener);
    }

    /**
     * Posts the comment id, under the key commentId, together with its book, chapter, paragraph
     * and position range. The reply reaches the caller through responselistener.
     */
    public static void fetchReviewDetail(Context context, long bookId, long chapterId,
                                         long reviewId, int paraIndex, int startPositionIndex,
                                         int endPositionIndex, ResponseListener responselistener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("commentId", String.valueOf(reviewId));
        values.put("chapterId", String.valueOf(chapterId));
        values.put("bookId", String.valueOf(bookId));
        values.put("paragraphId", String.valueOf(paraIndex));
        values.put("startPositionIndex", String.valueOf(startPositionIndex));
        values.put("endPositionIndex", String.valueOf(endPositionIndex));
        String url = Urls.getDeleteParagraphCommentUrl();
        client.enqueuePost(context.toString(), url, values, responselistener);
    }

    /**
     * Takes no request fields and sends an empty form. The builder here sets only setFlagB, not
     * setFlagC.
     */
    public static void fetchReviewList(Context context, JsonCallback jsonCallback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).build();
        ContentValues values = new ContentValues();
        String url = Urls.getParagraphCommentReportReasonsUrl();
        client.enqueuePost(context.toString(), url, values, jsonCallback);
    }

    /**
     * The commentId argument is sent under the key reviewId. The reported account is identified by
     * both beReportYwGuid and beReportUserId.
     */
    public static void reportReview(Context context, long bookId, long chapterId,
                                    long commentId, int reportReason, long beReportYwGuid,
                                    long beReportUserId, JsonCallback jsonCallback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("reviewId", String.valueOf(commentId));
        values.put("reportReason", String.valueOf(reportReason));
        values.put("beReportYwGuid", String.valueOf(beReportYwGuid));
        values.put("chapterId", String.valueOf(chapterId));
        values.put("beReportUserId", String.valueOf(beReportUserId));
        String url = Urls.getReportParagraphCommentUrl();
        client.enqueuePost(context.toString(), url, values, jsonCallback);
    }

    /**
     * Like fetchReviewList, it posts an empty form, sets only setFlagB on the builder and replies
     * through a JsonCallback.
     */
    public static void fetchReviewConfig(Context context, JsonCallback jsonCallback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).build();
        ContentValues cv = new ContentValues();
        String url = Urls.getParagraphCommentForbiddenReasonsUrl();
        client.enqueuePost(context.toString(), url, cv, jsonCallback);
    }

    /**
     * Posts the book and user ids to the forbidden-paragraph-comment address. The reply reaches
     * the caller only through responseListener.
     */
    public static void queryUserReviewStatus(Context context, long bookId, long userId, ResponseListener responseListener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("bookId", String.valueOf(bookId));
        cv.put("userId", String.valueOf(userId));
        String url = Urls.getForbiddenParagraphCommentUrl();
        client.enqueuePost(context.toString(), url, cv, responseListener);
    }

    /**
     * The operation code is passed through unchanged as its numeric text. This class gives it no
     * meaning.
     */
    public static void operateReview(Context context, long bookId, long chapterId,
                                     long reviewId, int operation, ResponseListener responseListener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("reviewId", String.valueOf(reviewId));
        values.put("operation", String.valueOf(operation));
        values.put("chapterId", String.valueOf(chapterId));
        values.put("bookId", String.valueOf(bookId));
        String url = Urls.getInteractParagraphCommentUrl();
        client.enqueuePost(context.toString(), url, values, responseListener);
    }

    /**
     * The ids array is passed to Urls, which builds the whole GET address, so no form body is
     * sent.
     */
    public static void fetchReviewsByIds(Context context, long bookId, long chapterId, long[] ids,
                                         ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getChapterReviewAgreesUrl(bookId, chapterId, ids);
        client.enqueueGet(context.toString(), url, listener);
    }

    /**
     * Posts a reply that quotes other text. Both content and refferContent are URL-encoded, so
     * both must be non-null.
     */
    public static void submitReplyReview(Context context, long bookId, long chapterId, String content,
                                         int paraIndex, int startPositionIndex,
                                         int endPositionIndex, String refferContent, int isVipChapter,
                                         ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("chapterId", String.valueOf(chapterId));
        values.put("content", URLEncoder.encode(content));
        values.put("refferContent", URLEncoder.encode(refferContent));
        values.put("paragraphId", String.valueOf(paraIndex));
        values.put("startPositionIndex", String.valueOf(startPositionIndex));
        values.put("endPositionIndex", String.valueOf(endPositionIndex));
        values.put("isVipChapter", String.valueOf(isVipChapter));
        String url = Urls.getAddSentenceUrl();
        client.enqueuePost(context.toString(), url, values, listener);
    }
}
