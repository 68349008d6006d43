/*
 * Static wrappers for the hourly red-packet (hongbao) endpoints. Each request builds a fresh
 * QDHttpClient, packs arguments into ContentValues form fields or URL-builder arguments, and
 * enqueues a GET, POST or plain request with ctx.toString() as its first argument. Most methods
 * pass the caller's JsonCallback or ResponseListener straight through. fetchReceivedList,
 * fetchSentList and exchangeRedPacketCode instead parse the JSON envelope themselves: an integer
 * "Result", a "Data" payload and a "Message" string. They turn it into typed callbacks, where
 * Result 0 means success and -2 means empty or login required, depending on the method. No state
 * is kept between calls.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSentItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketApi {

    /**
     * Posts with no form fields; the raw JSON response goes to cb unparsed, as in the other
     * pass-through methods below.
     */
    public static void fetchRedPacketSwitch(Context ctx, JsonCallback cb) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoSquareUrl(), null, cb);
    }

    public static void fetchRedPacketRules(Context ctx, JsonCallback cb) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoSquareAmountUrl(), null, cb);
    }

    /**
     * onEmpty covers both a Result of -2 and a cancelled request. onFailed carries either the
     * server's Result and Message or the transport's code and error text.
     */
    public interface ReceivedRedPacketListCallback {
        void onEmpty();
        void onLoaded(int totalAmount, int totalCount, ArrayList<HourHongBaoReceivedItem> list);
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * pageIndx is zero-based here and is sent as pageIndex + 1, so page 0 asks the server for page
     * 1.
     */
    public static void fetchReceivedList(Context ctx, int pageIndx, int pageSize,
                                         final ReceivedRedPacketListCallback listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();
        ContentValues cv = new ContentValues();
        cv.put("pageIndex", pageIndx + 1);
        cv.put("pageSize", pageSize);
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoReceivedListUrl(), cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String tag, int id) {
                if (listener != null) {
                    // The -1 default makes a missing Result count as a failure rather than as
                    // success.
                    final int code = json.optInt("Result", -1);
                    JSONObject data = json.optJSONObject("Data");

                    // Success needs both Result 0 and a Data object. Result 0 without Data falls
                    // through to onFailed with code 0 and the Message text.
                    if (code == 0 && data != null) {
                        int totalAmount = data.optInt("TotalAmount", 0);
                        int totalCount = data.optInt("Count", 0);

                        ArrayList<HourHongBaoReceivedItem> receivedList = new ArrayList<>();
                        JSONArray array = data.optJSONArray("HongbaoList");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); ++i) {
                                // Each item receives its position in the array as its second
                                // constructor argument.
                                receivedList.add(new HourHongBaoReceivedItem(array.optJSONObject(i), i));
                            }
                        }

                        // A missing or empty HongbaoList still reports onLoaded with an empty list
                        // and the totals, not onEmpty.
                        listener.onLoaded(totalAmount, totalCount, receivedList);
                    } else {
                        if (code == -2) {
                            listener.onEmpty();
                        } else {
                            String msg = json.optString("Message", "");
                            listener.onFailed(code, msg);
                        }
                    }

                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String tag) {
                // A null resp produces no callback at all.
                if (resp != null && listener != null) {
                    listener.onFailed(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            public void onCancel() {
                // Cancellation is reported the same way as a server Result of -2.
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        });
    }

    public interface SentRedPacketListCallback {
        void onEmpty();
        void onLoaded(ArrayList<HourHongBaoSentItem> list);
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Unlike the received list, Data here is the array itself and there are no totals. Result 0
     * alone therefore counts as success, and a missing Data yields onLoaded with an empty list.
     */
    public static void fetchSentList(Context ctx, int pageIndx, int pageSize,
                                     final SentRedPacketListCallback listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();

        ContentValues cv = new ContentValues();
        cv.put("pageIndex", pageIndx + 1);
        cv.put("pageSize", pageSize);
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoSentListUrl(),
                cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String tag, int id) {
                if (listener != null) {
                    int code = json.optInt("Result", -1);
                    if (code == 0) {
                        JSONArray array = json.optJSONArray("Data");
                        ArrayList<HourHongBaoSentItem> sentList = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); ++i) {
                                sentList.add(new HourHongBaoSentItem(array.optJSONObject(i), i));
                            }
                        }
                        listener.onLoaded(sentList);
                    } else {
                        if (code == -2) {
                            listener.onEmpty();
                        } else {
                            String msg = json.optString("Message", "");
                            listener.onFailed(code, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String tag) {
                if (resp != null && listener != null) {
                    listener.onFailed(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onEmpty();
                }
            }
        });
    }

    /**
     * Sends the packet id and piece id, as returned by onExchanged, as the hongbaoId and
     * hongbaoPieceId fields.
     */
    public static void receiveRedPacket(Context ctx, long packetId, long pieceId, JsonCallback cb) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();
        ContentValues cv = new ContentValues();
        cv.put("hongbaoId", packetId);
        cv.put("hongbaoPieceId", pieceId);
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoDetailUrl(), cv, cb);
    }

    /**
     * pageIndx is sent unchanged here, unlike fetchReceivedList and fetchSentList, which add 1.
     * The client uses the builder's default settings.
     */
    public static void fetchRedPacketPieces(Context ctx, long packetId, int pageIndx,
                                            int pageSize, ResponseListener l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        ContentValues cv = new ContentValues();
        cv.put("hongbaoId", packetId);
        cv.put("pageIndex", pageIndx);
        cv.put("pageSize", pageSize);
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoSentDetailUrl(), cv, l);
    }

    /**
     * Uses enqueuePlain, which takes no form fields, so the request carries only the URL.
     */
    public static void fetchRedPacketEntry(Context ctx, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueuePlain(ctx.toString(), Urls.getHongBaoEntryConfigUrl(), l);
    }

    /**
     * needRetry is false only for server Results -3000005 and -3000006. Transport failures always
     * report true.
     */
    public interface RedPacketExchangeCallback {
        void onLoginRequired();
        void onExchanged(long packetId, long pieceId);
        void onFailed(boolean needRetry, int errorCode, String errorMsg);
        void onCancelled();
    }

    //兑换红包
    public static void exchangeRedPacketCode(Context ctx, String code, String message,
                                             final RedPacketExchangeCallback listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues cv = null;
        // Form fields are sent when at least one argument is non-blank; otherwise cv stays null
        // and the post carries no fields. The argument named code goes into the "sig" field and
        // message into the "code" field.
        if (!FormatUtils.isBlank(code) || !FormatUtils.isBlank(message)) {
            cv = new ContentValues();
            cv.put("sig", code);
            cv.put("code", message);
        }

        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoGrabUrl(), cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String tag, int id) {
                if (listener != null) {
                    int result = json.optInt("Result", -1);
                    JSONObject data = json.optJSONObject("Data");
                    // Result 0 with Data gives onExchanged, with either id defaulting to 0 when
                    // absent. -2 asks for login, -2001002 is reported as cancelled, and anything
                    // else goes to onFailed. Example: Result -3000005 yields onFailed(false,
                    // -3000005, Message), while -1 yields onFailed(true, -1, Message).
                    if (result == 0 && data != null) {
                        long hongBaoId = data.optLong("HongbaoId", 0);
                        long hongbaoPieceId = data.optLong("HongbaoPieceId", 0);
                        listener.onExchanged(hongBaoId, hongbaoPieceId);
                    } else {
                        if (result == -2) {
                            listener.onLoginRequired();
                        } else if (result == -2001002) {
                            listener.onCancelled();
                        } else {
                            String msg = json.optString("Message", "");
                            boolean needRetry = !(result == -3000005 || result == -3000006);
                            listener.onFailed(needRetry, result, msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String tag) {
                if (resp != null && listener != null) {
                    listener.onFailed(true, resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request is reported as onLoginRequired, not onCancelled.
                if (listener != null) {
                    listener.onLoginRequired();
                }
            }
        });
    }

    public static void fetchRedPacketStatus(Context ctx, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();
        httpClient.enqueuePlain(ctx.toString(), Urls.getHourHongBaoSendConfigUrl(), l);
    }

    /**
     * Loads the grab settings, whose "VerifyUrl" is the captcha page shown before a grab.
     */
    public static void getVerifyUrl(Context ctx, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueuePlain(ctx.toString(), Urls.getHourHongBaoGrabConfigUrl(), l);
    }

    /**
     * Posts with no form fields to the endpoint from Urls.getHourHongBaoUuidUrl and hands the
     * response to l unparsed.
     */
    public static void fetchRedPacketNotice(Context ctx, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoUuidUrl(), null, l);
    }

    public static void sendRedPacket(Context ctx, int hourHongBaoType, long bookId, int bookType,
                                     long hbNumber, long hbTotalAmount, long uuid, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();

        // All six values are sent as form fields. The total amount and packet count travel as
        // longs, and type and bookType as ints.
        ContentValues cv = new ContentValues();
        cv.put("hbTotalAmount", hbTotalAmount);
        cv.put("hbNumber", hbNumber);
        cv.put("type", hourHongBaoType);
        cv.put("uuid", uuid);
        cv.put("bookId", bookId);
        cv.put("bookType", bookType);

        httpClient.enqueuePost(ctx.toString(), Urls.getHourHongBaoSendUrl(), cv, l);
    }

    public static void fetchBookRedPacket(Context ctx, long bookId, JsonCallback l) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(true).build();

        ContentValues cv = new ContentValues();
        cv.put("bookId", bookId);

        httpClient.enqueuePost(ctx.toString(), Urls.getHongBaoByIdUrl(), cv, l);
    }

    public static void fetchPageData(Context ctx, int page, int pageSize, ResponseListener l) {
        // A null ctx returns without sending any request, so l is never called.
        if (ctx == null) {
            return;
        }

        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // Page and page size go to the URL builder, not into form fields, because this GET takes
        // no ContentValues.
        httpClient.enqueueGet(ctx.toString(), Urls.getRecommendRedpacketListUrl(pageSize, page), l);
    }

    public static void fetchBookRewardList(Context ctx, long bookId, long lastHbId, int pageIndex, int pageSize, JsonCallback l) {
        if (ctx == null) return;
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        // lastHbId is passed alongside the page index and size to the URL builder; the response
        // goes to l unparsed.
        httpClient.enqueueGet(ctx.toString(), Urls.getHongBaoListByBookIdUrl(bookId, lastHbId, pageIndex, pageSize), l);
    }
}
