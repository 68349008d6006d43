/*
 * Wraps the purchase endpoints: whole-book price lookup, the unpurchased chapter list, chapter
 * purchase (plain, discounted or gift), a blocking gift purchase and whole-book purchase. Each
 * method packs its arguments into ContentValues and posts them through a newly built QDHttpClient;
 * the asynchronous calls use context.toString() as the request tag and hand the outcome to a
 * listener or BuyCallback. The purchase paths read the response's "Result" field, where 0 means
 * success, and report elapsed time and outcome through ChannelCodes.reportFailure under
 * "DEV_BuyChapter". Successful chapter purchases also write QDConfig settings. Signed requests
 * build their signature from the shared signatureFormat and the current user ID.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.codec.TextEncoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/**
 * 说明： 购买相关接口,购买章节，整本，报错处理
 */

public class BuyApi {

    /**
     * 全本购买入口
     */
    public static void fetchBookInfo(Context context, long bookId, JsonCallback jsonCallback) {
        // The key here is "bookId" with a capital I, while the chapter endpoints below use
        // "bookid"; the raw response goes straight to the caller's JsonCallback.
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookId", String.valueOf(bookId));
        new QDHttpClient.Builder()
                .build()
                .enqueuePost(context.toString(), Urls.getFullBookPriceUrl(), contentValues, jsonCallback);


    }

    /**
     * 得到未购买的章节列表
     */
    public static void fetchChapterList(Context context, long bookId, ResponseListener listener) {
        // Only page 1 is requested, so the large page size is what keeps the list from being cut
        // short; there is no paging loop.
        ContentValues contentValues = new ContentValues();
        // 一页取全部
        contentValues.put("pageSize", "99999");
        contentValues.put("pageIndex", "1");
        contentValues.put("bookid", String.valueOf(bookId));
        new QDHttpClient.Builder()
                .build()
                .enqueuePost(context.toString(), Urls.getUnBuyChapterListUrl(), contentValues, listener);
    }

    /**
     * onError gets either the HTTP code from a transport failure or the server's "Result" value
     * with its "Message"; onSuccess gets the whole response JSON as a string.
     */
    public interface BuyCallback {
        void onError(int code, String msg);

        void onSuccess(String jsonData);
    }

    @Deprecated
    public static void buyChapterWithDiscount(Context context,
                                              long bookId,
                                              boolean isLimitFree,
                                              String chapterList,
                                              int type,
                                              boolean isCheap,
                                              boolean isGift,
                                              String fromWhere,
                                              final BuyCallback buyCallback) {
        // Taken before the request so the durations passed to ChannelCodes.reportFailure include
        // network and server time.
        final long startTime = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", "" + bookId);
        contentValues.put("type", "" + type);
        contentValues.put("chapterlist", chapterList);
        contentValues.put("isBeginnersV2", isLimitFree ? "1" : "0");

        // The signature is added when either flag is set; with neither set the request carries no
        // "signature" key.
        if (isCheap || isGift) {
            // Example: user 123, book 456, type 3, chapters "7,8", not limit-free gives
            // "userid123bookid=456type=3chapterlist=7,8isBeginnersV2=0"; a blank chapter list is
            // written as "-1".
            String signStr = String.format(
                    signatureFormat,
                    QDUserManager.getInstance().getUserId(),
                    bookId,
                    type,
                    FormatUtils.isBlank(chapterList) ? "-1" : chapterList,
                    isLimitFree ? "1" : "0"
            );
            Logger.d("BuyApi", "Discount Signature : " + signStr);

            // If encoding throws, the exception is only logged and the request is still sent,
            // without a "signature" entry.
            try {
                contentValues.put("signature", TextEncoder.encode(signStr + "token=SIGN_SALT_PLACEHOLDER"));
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        String url;
        // Both flags set or both clear use the plain purchase URL; only isGift uses the present
        // URL; only isCheap uses the discount URL.
        if ((isCheap && isGift) || (!isCheap && !isGift)) {
            url = Urls.getBuyVipChapterUrl();
        } else if (isGift) {
            url = Urls.getBuyVipChapterWithPresentUrl();
        } else {
            url = Urls.getBuyVipChapterDiscountUrl();
        }

        new QDHttpClient.Builder()
                .build()
                .enqueuePost(context.toString(), url, contentValues, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // Transport-level failure: the caller gets the HTTP code and message, and
                        // the code is reported as the error text.
                        buyCallback.onError(resp.getCode(), resp.getErrorMessage());
                        ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, String.valueOf(resp.getCode()), "DEV_BuyChapter");

                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null) {
                            JSONObject json = resp.toJson();
                            if (json != null) {
                                // A response without "Result" defaults to -1, so it is handled as
                                // a server error.
                                int result = json.optInt("Result", -1);
                                if (result != 0) {
                                    // On -405 for a limit-free purchase, SettingFreeRead is set to
                                    // "2" before the error is passed on, the same value the
                                    // success branch writes.
                                    if (result == -405) {
                                        if (isLimitFree) {
                                            QDConfig.getInstance().SetSetting("SettingFreeRead", "2");
                                        }
                                    }

                                    String errorMsg = resp.toJson().optString("Message");
                                    ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, errorMsg, "DEV_BuyChapter");

                                    buyCallback.onError(result, errorMsg);

                                } else {
                                    if (isLimitFree) {
                                        QDConfig.getInstance().SetSetting("SettingFreeRead", "2");
                                    }
                                    // Only single-chapter, non-limit-free purchases bump the
                                    // per-book counter: "101" counts, "101,102" does not.
                                    if (!isLimitFree && chapterList != null && chapterList.split(",").length == 1) {
                                        incrementBuyBookCount(bookId);
                                    }
                                    // 保存上次购买集数
                                    if (null != chapterList) {
                                        String[] chapterIds = chapterList.split(",");
                                        // Stores the number of comma-separated IDs, e.g. "5,6,7"
                                        // saves "3"; an empty string still splits into one element
                                        // and saves "1".
                                        QDConfig.getInstance().SetSetting("SettingLastBuyChapter", "" + chapterIds.length);
                                    }
                                    // The caller is notified before tracking and timing are
                                    // reported.
                                    buyCallback.onSuccess(resp.toJson().toString());

                                    UedasUidLoader.track("qd_BuyChapterSuccess",
                                            false,
                                            new IdNamePair(20161017, String.valueOf(bookId)),
                                            new IdNamePair(20161024, fromWhere),
                                            new IdNamePair(20162012, String.valueOf(0)));
                                    // The same reporting call is used for success, with true and
                                    // an empty error string.
                                    ChannelCodes.reportFailure(true, System.currentTimeMillis() - startTime, -1, "", "DEV_BuyChapter");

                                }
                            }
                        }
                    }
                });
    }

    /**
     * 返回购买结果，同步接口
     */
    public static QDHttpResp presentChapter(long bookId, String chapterList) {
        // Unsigned variant: it posts to the plain purchase URL with no "signature" key.
        return presentChapterWithSignature(bookId, chapterList, false);
    }


    /**
     * Positional arguments: 1 user ID, 2 book ID, 3 type, 4 chapter list, 5 beginner flag; the
     * first three go through %d, so they must be integer values.
     */
    private static String signatureFormat = "userid%1$dbookid=%2$dtype=%3$dchapterlist=%4$sisBeginnersV2=%5$s";

    /**
     * 返回购买结果，同步接口
     */
    public static QDHttpResp presentChapterWithSignature(long bookId, String chapterList, boolean hasSignature) {
        // Blocking: the result is returned only after executePost finishes.
        long startTime = System.currentTimeMillis();

        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", "" + bookId);
        // With no chapter list the type is "1", otherwise "3".
        contentValues.put("type", chapterList == null ? "1" : "3");
        contentValues.put("chapterlist", chapterList);

        if (hasSignature) {
            // The signature always uses type 3 and beginner flag "0", even when the request itself
            // sends type "1" for a null chapter list.
            String signStr = String.format(
                    signatureFormat,
                    QDUserManager.getInstance().getUserId(),
                    bookId,
                    3,
                    FormatUtils.isBlank(chapterList) ? "-1" : chapterList,
                    "0"
            );
            Logger.d("BuyApi", "Present Signature : " + signStr);

            try {
                contentValues.put("signature", TextEncoder.encode(signStr + "token=SIGN_SALT_PLACEHOLDER"));
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        QDHttpClient client = new QDHttpClient.Builder().build();
        // Signed requests go to the present URL; unsigned ones to the plain purchase URL.
        String apiUrl = hasSignature ? Urls.getBuyVipChapterWithPresentUrl() : Urls.getBuyVipChapterUrl();
        QDHttpResp result = client.executePost(
                apiUrl,
                contentValues);

        // Stays empty on success, so only failures report an error code.
        String errorCode = "";
        if (result.isSuccess()) {
            UedasUidLoader.track("qd_BuyChapterSuccess",
                    false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20162012, String.valueOf(0)));
        } else {
            errorCode = String.valueOf(result.getCode());
        }

        // Reported on every outcome, with the HTTP code as the error text on failure.
        ChannelCodes.reportFailure(result.isSuccess(), System.currentTimeMillis() - startTime,
                -1, errorCode, "DEV_BuyChapter");

        return result;
    }

    /**
     * SettingBuyBookCount holds "bookId,count" entries joined by "%"; "never" turns counting off.
     * Example: "12,1%34,2" with book 34 becomes "12,1%34,3"; with book 56 it becomes
     * "12,1%34,2%56,1".
     */
    private static void incrementBuyBookCount(long bookId) {
        String nowSetting = QDConfig.getInstance().GetSetting("SettingBuyBookCount", "");
        if ("never".equals(nowSetting)) {
            return;
        }

        final String delimiter = "%";
        final String seperator = ",";

        // Matching is by substring: the first entry whose text contains the book ID is updated,
        // then the loop stops.
        if (nowSetting.contains("" + bookId)) {
            String[] items = nowSetting.split(delimiter);
            for (int i = 0, len = items.length; i < len; i++) {
                if (items[i].contains("" + bookId)) {
                    String[] item = items[i].split(seperator);
                    // An entry without a comma has no count to increase, so it is left as it is.
                    if (item.length > 1) {
                        int count = Integer.parseInt(item[1]) + 1;
                        items[i] = item[0] + seperator + count;
                    }

                    break;
                }
            }

            String tmp = "";
            for (String str : items) {
                tmp += str + delimiter;
            }

            // The rebuild loop leaves one "%" at the end, which is cut off here.
            nowSetting = tmp.substring(0, tmp.length() - 1);
        } else {
            // An empty setting starts the list without a leading delimiter.
            if (nowSetting.length() == 0) {
                nowSetting = bookId + seperator + 1;
            } else {
                nowSetting += delimiter + bookId + seperator + 1;
            }
        }
        QDConfig.getInstance().SetSetting("SettingBuyBookCount", nowSetting);
    }


    /**
     * Both discount flags are passed as false, so the plain purchase URL is used and no signature
     * is sent.
     */
    public static void buyChapter(Context context,
                                  long bookId,
                                  boolean isLimitFree,
                                  String chapterList,
                                  int type,
                                  final String fromWhere,
                                  final BuyCallback buyCallback) {
        buyChapterWithDiscount(context, bookId, isLimitFree, chapterList, type, false, false, fromWhere, buyCallback);
    }


    /**
     * 整本购买
     */
    public static void buyChapterByType(
                                  Context context,
                                  long bookId,
                                  int type,
                                  String chapterList,
                                  final BuyCallback buyCallback) {
        // Only bookId goes into the request; type and chapterList are read only by the success
        // tracking below.
        final long startTime = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bookid", String.valueOf(bookId));
        String url = Urls.getBuyFullBookUrl();
        // Unlike the chapter purchase, this client is built with setLazyLoad(false) and
        // setCacheEnabled(false).
        new QDHttpClient.Builder()
                .setLazyLoad(false)
                .setCacheEnabled(false)
                .build()

                .enqueuePost(context.toString(), url, contentValues, new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        buyCallback.onError(resp.getCode(), resp.getErrorMessage());
                        ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, String.valueOf(resp.getCode()), "DEV_BuyChapter");

                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        if (resp != null) {
                            JSONObject json = resp.toJson();
                            if (json != null) {
                                int result = json.optInt("Result", -1);
                                if (result != 0) {
                                    // Same error handling as the chapter purchase, but without the
                                    // -405 setting change and without any QDConfig writes.
                                    String errorMsg = resp.toJson().optString("Message");
                                    ChannelCodes.reportFailure(false, System.currentTimeMillis() - startTime, -1, errorMsg, "DEV_BuyChapter");
                                    buyCallback.onError(result, errorMsg);

                                } else {
                                    // The caller is notified first; the success event is tracked
                                    // only when type is not 1, with chapterList filling the slot
                                    // that chapter purchases fill with fromWhere.
                                    buyCallback.onSuccess(resp.toJson().toString());
                                    if (type != 1) {
                                        UedasUidLoader.track("qd_BuyChapterSuccess",
                                                false,
                                                new IdNamePair(20161017, String.valueOf(bookId)),
                                                new IdNamePair(20161024, chapterList),
                                                new IdNamePair(20162012, String.valueOf(0)));
                                    }
                                    ChannelCodes.reportFailure(true, System.currentTimeMillis() - startTime, -1, "", "DEV_BuyChapter");

                                }
                            }
                        }
                    }
                });
    }


}
