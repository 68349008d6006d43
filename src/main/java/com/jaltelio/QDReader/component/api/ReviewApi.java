/*
 * Static request helpers that build a new QDHttpClient per call, take an endpoint from Urls, and
 * enqueue one GET or POST whose result goes to the caller's ResponseListener. No state is kept
 * between calls. Each call passes context.toString() as the client's first argument and returns
 * before any response arrives.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class ReviewApi
{

    public static void addReview(Context context,ContentValues data,ResponseListener listener){
        QDHttpClient httpClient=new QDHttpClient.Builder().setFlagB(false).build();
        String url=Urls.getSubmitFeedBackUrl("addreview");
        httpClient.enqueuePost(context.toString(),url, data, listener);
    }

    public static void fetchReviews(Context context,ResponseListener listener,String bookId,String lastReviewId,String limit,String count){
        QDHttpClient httpClient=new QDHttpClient.Builder().setFlagB(false).build();
        String url=Urls.getSubmitFeedBackHistoryUrl(bookId,lastReviewId,limit,count);
        httpClient.enqueueGet(context.toString(),url,listener);
    }

    public static void fetchUserReviews(Context context,boolean flag,ResponseListener listener){
        QDHttpClient httpClient=new QDHttpClient.Builder().setFlagB(true).setFlagC(flag).build();
        String url=Urls.getAutoBuyUrl();
        // The body is null, so any parameters for this request must already be in the URL Urls
        // returns.
        httpClient.enqueuePost(context.toString(),url, null, listener);
    }

    public static void fetchBookComments(Context context,long bookId, boolean flag, ResponseListener listener){
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).build();
        ContentValues data = new ContentValues();
        // The id is sent as its decimal string, e.g. 1024L becomes "1024".
        data.put("bookId", "" + bookId);
        String url;
        // flag only chooses the endpoint; the same bookId body goes to either URL.
        if (flag)
            url = Urls.getChapterSetUrl();
        else
            url = Urls.getChapterCancelUrl();
        httpClient.enqueuePost(context.toString(), url, data, listener);
    }

    /**
     * 更新列表
     */
    public static void fetchReviewPage(Context context,boolean flag,ResponseListener listener,int pageIndex,int pageSize){
        // A page index or size of zero or less sends nothing, and the listener is never called, so
        // a caller waiting on it gets no callback.
        if (pageIndex <= 0 || pageSize <= 0) return;
        QDHttpClient httpClient=new QDHttpClient.Builder().setFlagB(true).setFlagC(flag).build();
        String url=Urls.getUpdateListUrl();
        ContentValues data=new ContentValues();
        data.put("pageIndex",String.valueOf(pageIndex));
        data.put("pageSize",String.valueOf(pageSize));
        httpClient.enqueuePost(context.toString(),url, data, listener);
    }

}
