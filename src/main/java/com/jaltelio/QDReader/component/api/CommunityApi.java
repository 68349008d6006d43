/*
 * Wraps the column, comment, author and report endpoints in static helpers, and each helper builds
 * a fresh QDHttpClient and enqueues one request. Reads use GET with a URL from Urls, sometimes
 * with a query string appended here. Writes use POST with form fields in ContentValues, and
 * titles, contents, reasons and book id lists are URL-encoded first. The raw response goes
 * straight to the caller's ResponseListener, so parsing and error handling are the caller's job.
 * No state is shared and no call order is required; every POST sets both client flags false, while
 * most GETs keep the builder defaults.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;
import java.util.List;

public class CommunityApi {


    /**
     * 获取专栏首页数据
     */
    public static void getTopicHome(Context ctx, ResponseListener listener) {
        // Unlike the POST helpers, the client here keeps the builder's default flags.
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String url = Urls.getColumnConfigUrl();
        httpClient.enqueueGet(ctx.toString(), url, listener);
    }


    /**
     * 关注的专栏列表
     */
    public static void getTopicListPage(Context ctx, int pageSize, int currentPage, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // pageSize goes before currentPage, matching this Urls builder's parameter order.
        String url = Urls.getMyCollectColumnListUrl(pageSize, currentPage);
        httpClient.enqueueGet(ctx.toString(), url, listener);
    }

    /**
     * 获取专栏列表
     *
     * @param pageSize    每页篇数
     * @param currentPage 页数
     */
    public static void getTopicListPageFiltered(Context ctx, int pageSize, int currentPage, int type, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String url = Urls.getColumnListUrl(pageSize, currentPage, type);
        httpClient.enqueueGet(ctx.toString(), url, listener);
    }

    /**
     * 获取我的专栏列
     *
     * @param pageSize 每页篇数
     * @param pageNo   页数
     */
    public static void getTopicListByType(Context ctx, int pageSize, int pageNo, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Only pageSize and pageNo go into the URL; no type value is sent.
        String url = Urls.getMyCreateColumnUrl(pageSize, pageNo);
        httpClient.enqueueGet(ctx.toString(), url, listener);
    }

    /**
     * 获取专栏的详细信息
     *
     * @param columnId 专栏信息
     */
    public static void getTopicDetail(Context ctx, long columnId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String url = Urls.getColumnDetailUrl(columnId);
        httpClient.enqueueGet(ctx.toString(), url, listener);
    }


    /**
     * 新建专栏
     *
     * @param type         主题Id
     * @param columnName   专栏名称
     * @param introduction 专栏简介
     * @param bookIds      书籍ids
     * @param stype        0不是原创，1是原创
     * @param topPic       封面
     */
    public static void createTopic(Context ctx, long type, String columnName, String introduction, List<Long> bookIds,
                                   int stype, String topPic,ResponseListener listener) {

        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // URLEncoder.encode throws on null, so columnName and introduction must be non-null; the
        // one-argument form uses the platform default charset.
        values.put("title", URLEncoder.encode(columnName));
        values.put("content", URLEncoder.encode(introduction));
        values.put("topicId", type);
        // Joins the ids with commas and drops the trailing one, e.g. [11, 22, 33] gives
        // "11,22,33", which URLEncoder turns into "11%2C22%2C33". A null or empty list leaves
        // bookIds out of the form, and the size check keeps deleteCharAt from running on an empty
        // buffer.
        if (bookIds != null && bookIds.size() > 0) {
            StringBuffer sf = new StringBuffer();
            for (long bookId: bookIds) {
                sf.append(bookId).append(",");
            }
            sf.deleteCharAt(sf.length() - 1);
            values.put("bookIds", URLEncoder.encode(sf.toString()));
        }
        values.put("originalFlag", stype);
        // A null cover is sent as an empty string, so the cover field is always present in the
        // form.
        values.put("cover", topPic == null ? "" : topPic);
        String url = Urls.getCreateColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 保存专栏
     *
     * @param columnId     专栏Id
     * @param columnName   专栏名称
     * @param introduction 专栏简介
     * @param bookIds      书籍ids
     */
    public static void createColumn(Context ctx, long columnId, String columnName, String introduction, List<Long> bookIds,
                                   ResponseListener listener) {

        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // Uses the same id join and encoding as createTopic, but is keyed by an existing columnId
        // and sends no topicId, originalFlag or cover.
        values.put("columnId", columnId);
        values.put("title", URLEncoder.encode(columnName));
        values.put("content", URLEncoder.encode(introduction));

        if (bookIds != null && bookIds.size() > 0) {
            StringBuffer sf = new StringBuffer();
            for (long bookId: bookIds) {
                sf.append(bookId).append(",");
            }
            sf.deleteCharAt(sf.length() - 1);
            values.put("bookIds", URLEncoder.encode(sf.toString()));
        }
        String url = Urls.getSaveColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 编辑专栏信息
     *
     * @param id           专栏Id
     * @param type         主题Id
     * @param columnName   专栏名称
     * @param introduction 专栏简介
     * @param bookIds      书籍ids
     * @param stype        0不是原创，1是原创
     * @param topPic       封面
     */
    public static void updateTopic(Context ctx, long type, long id, String columnName, String introduction, List<Long> bookIds,
                                   int stype, String topPic, ResponseListener listener) {

        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // The parameter order is type before id, and they are sent as topicId and columnId
        // respectively. The rest of the form is built the same way as in createTopic.
        values.put("columnId", id);
        values.put("title",URLEncoder.encode(columnName));
        values.put("topicId",type);
        values.put("content", URLEncoder.encode(introduction));
        if (bookIds != null && bookIds.size() > 0) {
            StringBuffer sf = new StringBuffer();
            for (long bookId: bookIds) {
                sf.append(bookId).append(",");
            }
            sf.deleteCharAt(sf.length() - 1);
            values.put("bookIds",URLEncoder.encode(sf.toString()));
        }
        values.put("originalFlag",stype);
        values.put("cover", topPic == null ? "" : topPic);
        String url = Urls.getUpdateColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 点赞
     * @param id 评论Id
     * @param type 0 是评论，1是回复
     */
    public static void likeComment(Context ctx, long id, int type, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("commentId", id);
        // The type int is sent as given, with no check against the values listed above.
        values.put("type", type);
        String url = Urls.getLikeCommentUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 关注用户
     *
     * @param topicId  类型
     * @param authorId 作者Id
     */
    public static void followAuthor(Context ctx, long authorId, int  topicId, ResponseListener listener) {

        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // The topicId parameter is sent under the form key type. followAuthorWithType posts the
        // same two fields to the same endpoint.
        values.put("authorId", authorId);
        values.put("type", topicId);
        String url = Urls.getFavorColumnAuthorUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }


    /**
     * 订阅专栏
     * @param id 专栏Id
     * @param type 0取关专栏 1 订阅专栏
     */
    public static void subscribeColumn(Context ctx, long id, int  type, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // The direction depends on type, not on which helper is called. subscribeColumn and
        // unsubscribeColumn both send columnId and type and differ only in the endpoint URL.
        values.put("columnId", id);
        values.put("type", type);
        String url = Urls.getLikeColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 取消订阅专栏
     * @param id 专栏Id
     * @param type 0取关专栏 1 订阅专栏
     */
    public static void unsubscribeColumn(Context ctx, long id, int  type, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("columnId", id);
        values.put("type", type);
        String url = Urls.getCollectColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 删除专栏(删除专栏调用的是这个接口)
     * @param id 专栏Id
     */
    public static void getColumnInfo(Context ctx, long id, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // The form carries only columnId, which goes to the delete endpoint from Urls.
        values.put("columnId", id);
        String url = Urls.getDeleteColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 获取举报原因
     */
    public static void getReasonList(Context ctx, ResponseListener listener) {
        // Takes no parameters beyond the listener, so the URL comes unchanged from Urls.
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getReportColumnReasonUrl();
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 专栏举报
     * @param columnId 专栏Id
     * @param reasonId 举报原因Id
     * @param desc 举报详情
     */
    public static void reportTopic(Context ctx, long columnId, int reasonId, String desc, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("columnId", columnId);
        values.put("reasonId", reasonId);
        // desc is URL-encoded and must be non-null, and reasonId is sent as an int next to it.
        values.put("reason", URLEncoder.encode(desc));
        String url = Urls.getReportColumnUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 专栏评论
     * @param columnId 专栏Id
     * @param page 评论页码
     */
    public static void getTopicComments(Context ctx, long columnId, int page, int authorId, ResponseListener listener) {
        // Only flag C is set false here and flag B keeps the builder default, unlike the other
        // comment calls, which set both false.
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagC(false).build();
        String url = Urls.getColumnCommentListUrl(columnId, page, authorId);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }


    /**
     * 回复评论
     * @param columnId 专栏Id
     * @param reasonId 被回复的评论Id
     * @param desc 回复内容
     */
    public static void replyReview(Context ctx, long columnId, long reasonId, String desc, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("columnId", columnId);
        // desc is URL-encoded and must be non-null, and the reasonId parameter is sent under the
        // key reviewId.
        values.put("content", URLEncoder.encode(desc));
        values.put("reviewId", reasonId);
        String url = Urls.getAddColumnCommentUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 删除评论
     * @param commentId 评论Id
     */
    public static void deleteComment(Context ctx, long commentId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        // Only commentId is sent, and the endpoint decides what may be deleted.
        values.put("commentId", commentId);
        String url = Urls.getDeleteColumnCommentUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 获取评论举报原因
     */
    public static void getCommentList(Context ctx, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getColumnCommentReportReasonUrl();
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 举报评论
     * @param commentId 评论Id
     * @param reasonId 举报原因id
     * @param desc 举报详情
     */
    public static void reportComment(Context ctx, long commentId, int reasonId,String desc, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("commentId", commentId);
        values.put("reasonId", reasonId);
        // Builds the same form shape as reportTopic, with commentId in place of columnId and desc
        // URL-encoded.
        values.put("reason", URLEncoder.encode(desc));
        String url = Urls.getReportColumnCommentUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }


    /**
     * 获取图片签名
     * @param cmCode 未使用
     * @param topicId 类型
     */
    public static void getListByType(Context ctx, String cmCode, int topicId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        // The type is appended as the only query parameter by string concatenation, e.g. topicId 3
        // yields the sign URL followed by ?type=3.
        String url = Urls.getImgSignUrl()+"?type="+ topicId;
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 获取关注的作者列表
     */
    public static void getRankList(Context ctx, int topicId, int authorId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Both ints are handed to the Urls builder, which places them in the query.
        String url = Urls.getMyFavorAuthorListUrl(topicId, authorId);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }


    /**
     * 关注取关用户
     * @param authorId 用户Id
     * @param topicId 类型
     */
    public static void followAuthorWithType(Context ctx, long authorId, int topicId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("authorId", authorId);
        values.put("type", topicId);
        String url = Urls.getFavorColumnAuthorUrl();
        httpClient.enqueuePost(ctx.toString(),url,values,listener);
    }

    /**
     * 用户的信息
     * @param authorId 用户Id
     */
    public static void getAuthorInfo(Context ctx, long authorId, ResponseListener listener) {
        // The only helper here that turns both flags on.
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();

        // authorId is appended as the sole query parameter, e.g. 42 gives ?authorId=42.
        String url = Urls.getColumnAuthorInfoUrl() + "?authorId=" + String.valueOf(authorId);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 专栏推荐
     * @param authorId 用户Id
     */
    public static void getRecommend(Context ctx, int authorId, int pageSize, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Only authorId and pageSize are passed; no page index is sent, so repeated calls build
        // the same URL.
        String url = Urls.getColumnTopicListUrl(authorId, pageSize);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 专栏下列表信息
     * @param topicId 专栏Id
     */
    public static void getTopicPage(Context ctx, long topicId, int moduleId, int pageIndex, int pageSize, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Arguments go to Urls in the order topicId, moduleId, pageIndex, pageSize.
        String url = Urls.getColumnTopicSpecialListUrl(topicId, moduleId, pageIndex, pageSize);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 获取专栏作者列表
     *
     * @param pageIndex 页码
     * @param pageSize  每页大小
     */
    public static void getSomeList(Context ctx, int pageIndex, int pageSize, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Here the page index comes before the page size, the reverse of getTopicListPage, so
        // arguments must follow each Urls builder's own order.
        String url = Urls.getColumnAuthorListUrl(pageIndex, pageSize);
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }

    /**
     * 获取热门专栏
     *
     */
    public static void getHotList(Context ctx, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Takes no parameters, and the URL comes straight from Urls.
        String url = Urls.getCurrentTopicUrl();
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }
}
