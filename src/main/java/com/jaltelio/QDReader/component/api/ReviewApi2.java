/*
 * Wraps the chapter-review endpoints: listing, summary, featured reviews, posting, replying,
 * reporting, deleting, voting, stamping, and fetching the report-reason and forbidden-reason
 * lists. Each method builds a new QDHttpClient and puts its arguments into ContentValues. Most
 * methods queue a POST tagged with context.toString() and pass the response to the caller's
 * ResponseListener; getReviewSummary and fetchChapterReviewSync instead block and return the
 * QDHttpResp. Most clients turn off lazy loading and caching; the report-reason and
 * forbidden-reason fetches leave caching at the builder default. Calls share no state.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;

/*
 * 书评页面的接口
 */

public class ReviewApi2 {

    /**
     * The ID and paging fields are put as strings, but reviewtype and reviewId are put as numbers,
     * so ContentValues keeps them typed.
     */
    public static void fetchReviewList(Context context,long bookId, long chapterId, int reviewtype, int orderby, long reviewId, int pageIndex, int pageSize, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", String.valueOf(bookId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("pageIndex", String.valueOf(pageIndex));
        contentValues.put("pageSize", String.valueOf(pageSize));
        contentValues.put("reviewtype", reviewtype);
        contentValues.put("reviewId", reviewId);

        // orderby 0 adds agreeOrder=0, 1 adds timeOrder=0, and any other value sends no ordering
        // key.
        if(orderby == 0){
            contentValues.put("agreeOrder",0);
        }else if(orderby == 1){
            contentValues.put("timeOrder",0);
        }

        String url = Urls.getChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }




    /**
     * 同步接口
     */
    public static QDHttpResp getReviewSummary(long bookId){
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        // Blocking call with no body; the book ID goes in the URL that Urls builds, and the caller
        // checks the returned response.
        return client.executeRequest(Urls.getBookChapterReviewSwitchUrl(bookId));
    }



    public static QDHttpResp fetchChapterReviewSync(long bookId, long chapterId) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", String.valueOf(bookId));
        contentValues.put("chapterId", String.valueOf(chapterId));

        // Blocking POST; the raw response is returned without any success check, so the caller
        // must inspect it.
        QDHttpResp result = client.executePost(Urls.getEssenceReviewUrl(), contentValues);
        return result;
    }





    /**
     * 发表段评
     */
    public static void postChapterReview(Context context, long bookId, long chapterId, String content, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", String.valueOf(bookId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        // The single-argument URLEncoder.encode uses the platform default charset and encodes the
        // text before it reaches the client.
        contentValues.put("content", java.net.URLEncoder.encode(content));
        String url = Urls.getAddChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }


    /**
     * 段评举报的配置
     */
    public static void fetchReviewConfig(Context context, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).build();
        // Sent with an empty body; the endpoint needs no parameters.
        ContentValues contentValues = new ContentValues();

        String url = Urls.getChapterReviewReportReasonUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 举报书评
     */
    public static void reportReview(Context context, long bookId, long chapterId, long reviewId, int reason, long beReportYwGuid, long beReportUserId, ResponseListener listener) {
        // The reported author is named by both beReportYwGuid and beReportUserId, and the reason
        // code is sent as a string under "reportReason".
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        // These endpoints use "bookId", while fetchReviewList and postChapterReview use "bookid";
        // each key must match its own endpoint.
        contentValues.put("bookId", String.valueOf(bookId));
        contentValues.put("reviewId", String.valueOf(reviewId));
        contentValues.put("reportReason", String.valueOf(reason));
        contentValues.put("beReportYwGuid", String.valueOf(beReportYwGuid));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("beReportUserId", String.valueOf(beReportUserId));

        String url = Urls.getReportChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 删除书评
     */
    public static void deleteReview(Context context, long bookId, long chapterId, long reviewId, ResponseListener listener) {
        // Delete sends only the three IDs; the server decides whether the current user may delete.
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reviewId", String.valueOf(reviewId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("bookId", String.valueOf(bookId));

        String url = Urls.getDeleteChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 段评禁止原因
     */
    public static void fetchReviewSettings(Context context, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).build();
        ContentValues contentValues = new ContentValues();

        String url = Urls.getChapterReviewForbiddenReasonUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 检测是否有段评权限
     */
    public static void checkUserReviewPermission(Context context, long bookId, long userId, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();

        // The user ID is sent explicitly rather than taken from the session in this method.
        contentValues.put("bookId", String.valueOf(bookId));
        contentValues.put("userId", String.valueOf(userId));

        String url = Urls.getForbiddenChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 点赞/点踩
     */
    public static void operateReview(Context context, long bookId, long chapterId, long reviewId, int optid, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reviewId", String.valueOf(reviewId));
        // optid is passed through unchanged as "operation"; the same call covers both vote
        // directions.
        contentValues.put("operation", String.valueOf(optid));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("bookId", String.valueOf(bookId));

        String url = Urls.getInteractChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 追评
     */
    public static void postReply(Context context, long bookId, long chapterId, String content, long reviewId, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookId", String.valueOf(bookId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("content", java.net.URLEncoder.encode(content));
        // reviewId is put as a long here, while the report, delete, vote and stamp calls put it as
        // a string.
        contentValues.put("reviewId", reviewId);
        String url = Urls.getReplyChapterReviewUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 设置精评
     */
    public static void updateReviewStamp(Context context, long bookId, long chapterId, long reviewId, int stampId, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reviewId", String.valueOf(reviewId));
        // The stamp ID is sent under "stampStatus".
        contentValues.put("stampStatus", String.valueOf(stampId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("bookId", String.valueOf(bookId));

        String url = Urls.getStampCommentUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }

    /**
     * 取消精评
     */
    public static void cancelReviewStamp(Context context, long bookId, long chapterId, long reviewId, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setLazyLoad(false).setCacheEnabled(false).build();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reviewId", String.valueOf(reviewId));
        contentValues.put("chapterId", String.valueOf(chapterId));
        contentValues.put("bookId", String.valueOf(bookId));

        // Same three IDs as deleteReview but a different URL, and no stamp value is sent.
        String url = Urls.getDeleteSentenceCommentUrl();
        client.enqueuePost(context.toString(), url, contentValues, listener);
    }




}
