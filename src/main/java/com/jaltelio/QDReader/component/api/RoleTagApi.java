/*
 * Sends role and tag requests for a book as asynchronous calls. POSTs set like status, add tags or
 * submit role data; GETs page through role stories, chapters and tag results. Each method builds a
 * client with both flags false, fills ContentValues or a URL from its arguments and passes the raw
 * reply to the caller's ResponseListener. Nothing is parsed or stored here, so reading the reply
 * is left to the listener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.net.URLEncoder;

public class RoleTagApi {

    /**
     * Numbers are sent as decimal strings through string concatenation; for example, status 1
     * becomes "1".
     */
    public static void postBookLike(Context context, long bookId, long roleId, int status, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("bookId", "" + bookId);
        cv.put("roleId", "" + roleId);
        cv.put("likeStatus", "" + status);
        String url = Urls.getSetRoleLikeStatusUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    /**
     * Same form shape as postBookLike, with roleId and tagId in place of bookId and roleId.
     */
    public static void postTagLike(Context context, long roleId, long tagId, int status, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("roleId", "" + roleId);
        cv.put("tagId", tagId + "");
        cv.put("likeStatus", status + "");
        String url = Urls.getSetTagLikeStatusUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    public static void addRoleTag(Context context, long roleId, String name, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("roleId", "" + roleId);
        // The name is URL-encoded with the platform default charset before it goes into the form
        // values, so "a b" becomes "a+b". name must not be null.
        cv.put("tagName", URLEncoder.encode(name));
        String url = Urls.getAddRoleTagUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    public static void addRoleTagById(Context context, long roleId, long tagId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("roleId", "" + roleId);
        cv.put("tagId", tagId + "");
        String url = Urls.getDeleteRoleTagUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    /**
     * roleId alone selects the story query URL.
     */
    public static void requestRoleInfo(Context context, long roleId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleStoryQueryUrl(roleId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * cv is posted exactly as the caller built it, with no keys added.
     */
    public static void postRoleData(Context context, ContentValues cv, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleStorySubmitUrl();
        httpClient.enqueuePost(context.toString(), url, cv, listener);
    }

    public static void requestChapterList(Context context, long bookId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleStoryChapterListUrl(bookId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * pageNo and pageSize go straight into the URL builder, with no range checks.
     */
    public static void requestRolePage(Context context, long bookId, long roleId,
                                       int pageNo, int pageSize, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleStoriesDetailUrl(bookId, roleId, pageNo, pageSize);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    public static void requestTagBooks(Context context, long bookId, long tagId, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleDetailsUrl(bookId, tagId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }


    public static void requestRoleTagPage(Context context, long bookId, long roleId, long tagId, int pageSize, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getGiveRoleGiftUrl(bookId, roleId, tagId, pageSize);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * 角色标签返回的角色列表
     */
    public static void requestRoleTagBooks(Context context, long bookId, long roleId, long tagId, int pageNo, int pageSize, ResponseListener listener) {
        // Takes the same paging arguments as requestRolePage, plus tagId, and passes them all to
        // the URL builder unchanged.
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getRoleGiftContributorListUrl(bookId, roleId, tagId, pageNo, pageSize);
        httpClient.enqueueGet(context.toString(), url, listener);
    }


}
