/*
 * Builds discussion-area and red packet requests. Each public method packs its arguments into a
 * GET address or a POST form of strings and enqueues it on a new client from client(). Almost
 * every method hands the raw reply to the caller's ResponseListener; only requestDiscussions reads
 * the JSON itself and turns it into SocialApiCallback calls. The red packet calls depend on each
 * other: requestBookHongBao supplies the uniqueId that sendHongBao sends, and requestHongBao
 * supplies the sign that openHongBao and grabHongBao send back. No state is kept between calls.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the book discussion area (chat, admins, fans levels, reports) and of the book red
 * packets sent and opened there.
 */
public class SocialApi {

    /**
     * Reply of a discussion page: onData and onComplete for Result 0, onError with the server
     * Message otherwise, onFailure for a body that is not JSON and onHttpError for a failed request.
     */
    public interface SocialApiCallback {
        void onError(String message);

        void onFailure(String message);

        void onData(JSONArray data);

        void onComplete(JSONObject json);

        void onHttpError(QDHttpResp error);
    }

    /**
     * Builds a new client for every request with the same two builder flags; nothing is pooled or
     * reused.
     */
    private static QDHttpClient client() {
        return new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
    }

    /**
     * Requests the given URL as it is.
     */
    public static void requestByUrl(Context context, String url, ResponseListener listener) {
        // The address is used unchanged, so the caller must already have put any parameters into
        // it.
        client().enqueueGet(context.toString(), url, listener);
    }

    /**
     * Loads the fans levels an admin can pick as the lowest level allowed to talk.
     */
    public static void requestByUrl(Context context, ResponseListener listener) {
        // Shares the name of the address-taking overload but takes no address; Urls supplies it.
        client().enqueueGet(context.toString(), Urls.getDiscussAreaFansListUrl(), listener);
    }

    /**
     * Checks an SMS code against the session the code was sent for.
     */
    public static void requestByUrlParams(Context context, String code, String sessionKey, ResponseListener listener) {
        // Both values are handed to Urls to build the GET address, and no form body is sent.
        client().enqueueGet(context.toString(), Urls.getCheckSmsCodeGlobalUrl(code, sessionKey), listener);
    }

    /**
     * Loads the admins and notice settings of a book's discussion area.
     */
    public static void requestNotice(Context context, long bookId, ResponseListener listener) {
        client().enqueueGet(context.toString(), Urls.getDiscussAreaAdminListUrl(String.valueOf(bookId)), listener);
    }

    /**
     * Every form value is sent as a string, which is why the numbers go through String.valueOf.
     */
    public static void setFansLevel(Context context, long bookId, int fansLevel, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("fansLevel", String.valueOf(fansLevel));
        client().enqueuePost(context.toString(), Urls.getSetDiscussAreaFansLevelUrl(), values, listener);
    }

    /**
     * Applies an admin operation to a user of the discussion area; 0 takes the admin role away.
     */
    public static void setUserOperation(Context context, long bookId, long userId, int operation, ResponseListener listener) {
        // The form carries the book, the target user and the operation code together, so one
        // request changes one user in one book.
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("userId", String.valueOf(userId));
        values.put("operation", String.valueOf(operation));
        client().enqueuePost(context.toString(), Urls.getSetDiscussAreaAdminUrl(), values, listener);
    }

    /**
     * Reads the current user's power type in a book's discussion area from "Data".
     */
    public static void requestBookStatus(Context context, long bookId, long userId, ResponseListener listener) {
        // Unlike the form-based calls, both ids go to Urls as longs to build the GET address.
        client().enqueueGet(context.toString(), Urls.getDiscussAreaUserPowerTypeUrl(bookId, userId), listener);
    }

    /**
     * Loads the chat settings of a book's discussion area, such as whether the user may talk.
     */
    public static void requestHongBaoDetail(Context context, long bookId, ResponseListener listener) {
        // Posted as a form that carries only bookId; the reply goes straight to the listener.
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        client().enqueuePost(context.toString(), Urls.getHongBaoChatConfUrl(), values, listener);
    }

    /**
     * The report type is posted as the form field "type", and the list of reasons comes back to
     * the listener.
     */
    public static void requestReportReasons(Context context, int reportType, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("type", String.valueOf(reportType));
        client().enqueuePost(context.toString(), Urls.getReportReasonUrl(), values, listener);
    }

    /**
     * The book id, user id, message id and text are copied from the MessageDiscuss, so a null
     * discuss throws NullPointerException before anything is sent.
     */
    public static void reportMessage(Context context, int reportState, int reasonType, int time, MessageDiscuss discuss,
                                     ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("state", String.valueOf(reportState));
        values.put("type", String.valueOf(reasonType));
        values.put("time", String.valueOf(time));
        values.put("bookId", String.valueOf(discuss.BookId));
        values.put("userId", String.valueOf(discuss.UserId));
        values.put("messageId", String.valueOf(discuss.Id));
        values.put("message", discuss.Message);
        client().enqueuePost(context.toString(), Urls.getHongBaoReportUrl(), values, listener);
    }

    /**
     * Loads one page of a discussion area, newest first; lastTimeSpan -1 asks for the first page.
     */
    public static void requestDiscussions(Context context, long targetId, int type, int pageIndex, int pageSize,
                                          long lastTimeSpan, final SocialApiCallback callback) {
        // Every argument, including -1 for the first page, is turned into a string for the
        // address.
        String url = Urls.getHongBaoChatListUrl(String.valueOf(targetId), String.valueOf(type),
                String.valueOf(pageIndex), String.valueOf(pageSize), String.valueOf(lastTimeSpan));
        client().enqueueGet(context.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                // A body that is not JSON goes to onFailure with the -10021 message. This is kept
                // separate from onHttpError, which is for a request that failed.
                JSONObject json = resp.toJson();
                if (json == null) {
                    callback.onFailure(ErrorCode.getResultMessage(-10021));
                } else if (json.optInt("Result", -1) == 0) {
                    callback.onData(json.optJSONArray("Data"));
                    callback.onComplete(json);
                } else {
                    // A missing Result counts as -1 and lands here, and a missing Message arrives
                    // as an empty string. No extra completion call follows any of the four
                    // outcomes.
                    callback.onError(json.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                // The raw response is passed on so the caller can read its code and error message.
                callback.onHttpError(resp);
            }
        });
    }

    /**
     * Asks for the unique id that a red packet about to be sent for this book must carry.
     */
    public static void requestBookHongBao(Context context, long bookId, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        client().enqueuePost(context.toString(), Urls.getHongBaoUuidUrl(), values, listener);
    }

    /**
     * Loads the count and money limits of a red packet rule for this book.
     */
    public static void requestHongBaoRule(Context context, long bookId, int ruleType, ResponseListener listener) {
        // ruleType is sent as getRuleType, the same form field that sendHongBao fills from the
        // packet.
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("getRuleType", String.valueOf(ruleType));
        client().enqueuePost(context.toString(), Urls.getHongBaoConfInfoUrl(), values, listener);
    }

    /**
     * Counts and money are sent as the string form of the item's getters, alongside the uniqueId
     * obtained from requestBookHongBao.
     */
    public static void sendHongBao(Context context, HongBaoItem hongBao, String uniqueId, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(hongBao.getBookId()));
        values.put("getRuleType", String.valueOf(hongBao.getGetRuleType()));
        values.put("hongBaoType", String.valueOf(hongBao.getHongBaoType()));
        values.put("totalCount", String.valueOf(hongBao.getTotalCount()));
        values.put("totalMoney", String.valueOf(hongBao.getTotalMoney()));
        values.put("hongBaoMsg", hongBao.getHongBaoMsg());
        values.put("uniqueId", uniqueId);
        client().enqueuePost(context.toString(), Urls.getSendHongBaoUrl(), values, listener);
    }

    /**
     * Opens a red packet after the captcha check, whose ticket and random string are passed on.
     */
    public static void openHongBao(Context context, String ticket, String randStr, String siteTypeId, long hongBaoId,
                                   long bookId, String sign, ResponseListener listener) {
        // ticket and randStr come from the captcha check, and sign is the value requestHongBao
        // returned. sId carries the site type id.
        ContentValues values = new ContentValues();
        values.put("ticket", ticket);
        values.put("randStr", randStr);
        values.put("sId", siteTypeId);
        values.put("hongBaoId", String.valueOf(hongBaoId));
        values.put("bookId", String.valueOf(bookId));
        values.put("sign", sign);
        client().enqueuePost(context.toString(), Urls.getUseHongBaoUrl(), values, listener);
    }

    /**
     * Takes the same fields as openHongBao but without the captcha values, and posts them to a
     * different address.
     */
    public static void grabHongBao(Context context, String siteTypeId, long hongBaoId, long bookId, String sign,
                                   ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("sId", siteTypeId);
        values.put("hongBaoId", String.valueOf(hongBaoId));
        values.put("bookId", String.valueOf(bookId));
        values.put("sign", sign);
        client().enqueuePost(context.toString(), Urls.getAddDonateUseHongBaoUrl(), values, listener);
    }

    /** Loads one red packet by its id, with the sign that opening it sends back. */
    public static void requestHongBao(Context context, long hongBaoId, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("hongBaoId", String.valueOf(hongBaoId));
        client().enqueuePost(context.toString(), Urls.getHongBaoByIdUrl(), values, listener);
    }
}
