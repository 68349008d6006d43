/*
 * Static facade over the billing server's HTTP calls. init stores the ids, device id, source and
 * extra parameters in AppState and builds the URL table through PayUrls, so init must run before
 * any request. getPayInfo sends a GET. The order calls POST form values built on top of
 * buildContentValues, and each hands its reply to its own handler. handlePayResult turns a
 * pay_result extra into a broadcast PayResultItem.
 */
package com.ixlefen.pay.core;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixlefen.pay.core.handler.PayHandler;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayResultItem;
import com.ixlefen.pay.core.network.CookieManager2;
import com.ixlefen.pay.core.network.HttpManager;
import com.ixlefen.pay.core.utils.AppState;
import com.ixlefen.pay.core.utils.DeviceProfile;
import com.ixlefen.pay.core.utils.PayLogger;
import com.ixlefen.pay.core.utils.ChannelPayConfig;
import com.ixlefen.pay.core.utils.ResultBroadcaster;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Map;

/**
 * PayManager is a class which wrap all pay-related
 * http request for all pay product.
 * It is responsible for send all http request and return the response
 * <p>
 */
public class PayManager {

    /**
     * registered pay handlers
     */
    static SparseArray<PayHandler> handler;

    /** When set, the billing server's address whatever the environment (the app's qd.server.url setting). */
    public static String host;

    /**
     * init sdk, need pass key parameters
     *
     * @param app application context
     * @param appId id of each app
     * @param areaId area id of each app
     * @param imei device id sent as "imei"
     * @param source value sent as "source"
     * @param extra extra parameters sent with each request
     */
    public static void init(Application app, int appId, int areaId, String imei, String source, Map<String, String> extra) {
        if (app == null) {
            throw new RuntimeException("app is null");
        }
        // A null device id becomes an empty string, so getPayInfo's query never carries the text
        // imei=null.
        if (imei == null) {
            imei = "";
        }
        // Values go into differently named AppState slots: appId to platformId, areaId to
        // platformVersion, imei to appId and source to appKey.
        AppState.setApplication(app);
        AppState.platformId = appId;
        AppState.platformVersion = areaId;
        AppState.appId = imei;
        AppState.appKey = source;
        // After this, selectHost(2) falls into PayUrls' default case, so init always starts on the
        // overseas addresses, or on host if that was set beforehand; call setEnvironment
        // afterwards to switch.
        AppState.extraParams = extra;

        // select which host is used
        PayUrls.selectHost(2);
    }

    /**
     * get supported pay product
     *
     * @param cookies
     * @param userGuid
     * @param callback
     */
    public static void getPayInfo(Context context, String cookies, String userGuid, PayCallback callback) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        // The query is built by hand: appId and areaId always, userGuid URI-encoded and only when
        // non-empty, then ver and imei. Example: appId 5, areaId 1, no guid and imei abc give
        // getsetting?appId=5&areaId=1&ver=<channelType>&imei=abc.
        StringBuilder builder = new StringBuilder(PayUrls.getPayInfoUrl());
        builder.append("?")
                .append("appId=").append(AppState.platformId).append("&")
                .append("areaId=").append(AppState.platformVersion).append("&");
        if (!TextUtils.isEmpty(userGuid)) {
            builder.append("userGuid=").append(Uri.encode(userGuid)).append("&");
        }
        builder.append("ver=").append(DeviceProfile.getInstance().channelType).append("&")
                .append("imei=").append(AppState.appId);
        // Cookies never appear in the URL; they are handed to CookieManager2 before the request is
        // sent.
        if (!TextUtils.isEmpty(cookies)) {
            CookieManager2.getInstance().setCookies(cookies);
        }
        HttpManager httpManager = new HttpManager();
        // Only this settings call asks for cache-first; the other requests use a fresh HttpManager
        // without that setting.
        httpManager.setCacheFirst(true);
        String url = builder.toString();
        PayLogger.logError("getPayInfo:" + url);
        httpManager.get(context, url, new ResponseHandler(callback));
    }


    /**
     * register message receiver which implement PayResultReceiver for pay process
     *
     * @param context
     * @param receiver
     */
    public static void registerResultReceiver(Context context, PayResultReceiver receiver) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        // Only intents with this action reach the receiver; PayResultReceiver reads the PayResult
        // extra from them.
        IntentFilter f = new IntentFilter();
        f.addAction("com.ixlefen.pay.action.PAY_RESULT");
        context.registerReceiver(receiver, f);
    }

    /**
     * unregister message receiver
     *
     * @param context
     * @param receiver
     */
    public static void unregisterResultReceiver(Context context, PayResultReceiver receiver) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        // Pass the same receiver that was registered; Android throws IllegalArgumentException for
        // one that is not registered.
        context.unregisterReceiver(receiver);
    }


    /**
     * place order to server
     *
     * @param context
     * @param payParam
     */
    public static void placeOrder(Context context, OrderInfo payParam) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (payParam == null) {
            throw new RuntimeException("payParam is null");
        }
        // The order's description is passed as the userGuid argument of buildContentValues, and
        // its name as the cookies argument.
        ContentValues params = buildContentValues(payParam.getDescription(), payParam.getName());
        // An exception in any put below is only logged; the post after the block still goes out
        // with whatever fields were set before it.
        try {
            // Server keys differ from the getters that fill them: channelId comes from getCount,
            // channelType from getKind and ywamount from getTimestamp.
            params.put("channelId", payParam.getCount());
            params.put("channelType", payParam.getKind());
            params.put("userType", 0);
            params.put("imei", AppState.appId);
            params.put("ywamount", payParam.getTimestamp());
            // String.valueOf keeps the short decimal text, and scale 2 with RoundingMode.DOWN
            // truncates toward zero: 12.349 becomes 12.34 and -1.005 becomes -1.00.
            BigDecimal b = new BigDecimal(String.valueOf(payParam.getWeight()));
            params.put("amount", b.setScale(2, RoundingMode.DOWN).toString());
            if (!TextUtils.isEmpty(payParam.getTitle())) {
                params.put("memo", payParam.getTitle());
            }
            params.put("returnUrl", "http://mobile-site.example/");
            if (!TextUtils.isEmpty(payParam.getSubtitle())) {
                params.put("noticeUrl", payParam.getSubtitle());
            }
            params.put("from", "android");
            params.put("ver", DeviceProfile.getInstance().channelType);
            if (!TextUtils.isEmpty(payParam.getNote())) {
                params.put("phone", payParam.getNote());
            }
            // sn and password are sent only as a pair; if either is empty, neither is sent.
            if (!TextUtils.isEmpty(payParam.getPrimaryTag()) && !TextUtils.isEmpty(payParam.getSecondaryTag())) {
                params.put("sn", payParam.getPrimaryTag());
                params.put("password", payParam.getSecondaryTag());
            }

            // the password is kept out of the log
            ContentValues logParams = new ContentValues(params);
            // The copy constructor gives a separate ContentValues, so removing password here
            // leaves it in the params that are posted.
            logParams.remove("password");
            PayLogger.logDebug("placeOrder param:" + logParams.toString());
        } catch (Exception e) {
            PayLogger.logException(e);
        }

        // return http request
        HttpManager httpManager = new HttpManager();
        String url = PayUrls.getPlaceOrderUrl();
        httpManager.post(context, url, params, new PlaceOrderHandler(context, payParam));
    }

    /**
     * confirm the transaction
     *
     * @param context
     * @param channelId
     * @param orderId
     * @param validateCode
     * @param callback success or fail of the transation
     */
    public static void confirmPay(Context context, String cookies, String userGuid,
                                  int channelId, String orderId, String validateCode, OrderCallback callback) {
        // Unlike the other entry points this one throws IllegalArgumentException, and it also
        // rejects an empty validation code before any request is built.
        if (context == null)
            throw new IllegalArgumentException("Context is Null");
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(validateCode))
            throw new IllegalArgumentException("OrderId or ValidateCode is empty");

        try {
            ContentValues params = buildContentValues(userGuid, cookies);
            params.put("channelId", channelId);
            params.put("orderId", orderId);
            params.put("code", validateCode);
            String url = PayUrls.getConfirmPayUrl();
            HttpManager httpManager = new HttpManager();
            httpManager.post(context, url, params, new ConfirmPayHandler(callback, orderId));
        } catch (Exception e) {
            PayLogger.logException(e);
        }
    }

    /**
     * send a google purchase to the notify server
     *
     * @param context
     * @param cookies
     * @param userGuid
     * @param sign
     * @param purchase
     * @param callback
     */
    public static void confirmGooglePay(Context context, String cookies, String userGuid, String sign, String purchase, OrderCallback callback) {
        // sign and purchase must be non-null, because URLEncoder.encode throws
        // NullPointerException on null; both are added UTF-8 URL-encoded.
        ContentValues params = buildContentValues(userGuid, cookies);
        try {
            params.put("sign", URLEncoder.encode(sign, "utf-8"));
            params.put("purchaseData", URLEncoder.encode(purchase, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        HttpManager httpManager = new HttpManager();
        // The notify URL follows only the environment chosen in PayUrls, not host.
        String url = PayUrls.getGoogleNotifyUrl();
        httpManager.post(context, url, params, new GooglePayConfirmHandler(callback));
    }

    /**
     * query the result of the transaction
     *
     * @param context
     * @param cookies
     * @param userGuid
     * @param orderId
     * @param channelId
     * @param callback
     */
    public static void queryOrder(Context context, String cookies, String userGuid, String orderId,
                                  int channelId, OrderCallback callback) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        if (TextUtils.isEmpty(orderId)) {
            throw new RuntimeException("orderId is null");
        }

        try {
            ContentValues params = buildContentValues(userGuid, cookies);
            params.put("channelId", channelId);
            // This endpoint takes the key orderID with a capital ID, unlike confirmPay's orderId.
            params.put("orderID", orderId);
            String url = PayUrls.getQueryOrderUrl();
            HttpManager httpManager = new HttpManager();
            httpManager.post(context, url, params, new QueryOrderHandler(orderId, channelId, callback));
        } catch (Exception e) {
            PayLogger.logException(e);
        }
    }

    /**
     * extract the pay broadcast result code
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public static boolean handlePayResult(int requestCode, int resultCode, Intent data) {
        // Only the pay_result string extra decides the outcome; a missing intent, a missing bundle
        // or an empty string returns false without broadcasting.
        if (data == null || data.getExtras() == null) {
            return false;
        }
        String str = data.getExtras().getString("pay_result", "");
        if (str.isEmpty()) {
            return false;
        }

        ChannelPayConfig session = ChannelPayConfig.getInstance(11);
        int payResultCode;
        String errInfo = "";
        PayResultItem result = new PayResultItem();
        // success
        if ("success".equalsIgnoreCase(str)) {
            payResultCode = 0;
            errInfo = AppState.getApplication().getString(ResIds.StringRes.ywpay_pay_success);
            // Order details are copied only when both the session and its listener exist;
            // otherwise the success item carries just code and info. Count fills status, weight
            // fills ratio, and the session's app key fills orderId.
            if (session != null){
                if (session.getListener() != null){
                    result.status = session.getListener().getCount();
                    result.ratio = session.getListener().getWeight();
                    result.timestamp = session.getListener().getTimestamp();
                    result.orderId = session.getAppKey();
                }
            }
            result.code =  payResultCode;
            result.info = errInfo;
            ResultBroadcaster.broadcastResult(result);
            return true;
            // failed
        } else {
            if ("fail".equalsIgnoreCase(str)) {
                payResultCode = -1;
                errInfo = AppState.getApplication().getString(ResIds.StringRes.ywpay_pay_fail);
                result.code =  payResultCode;
                result.info = errInfo;
                ResultBroadcaster.broadcastResult(result);
                return true;
                // cancelled
            } else if ("cancel".equalsIgnoreCase(str)) {
                payResultCode = -2;
                errInfo = AppState.getApplication().getString(ResIds.StringRes.ywpay_pay_cancel);

                result.code =  payResultCode;
                result.info = errInfo;
                ResultBroadcaster.broadcastResult(result);
                return true;
            }
        }
        return false;
    }

    /**
     * build necessary parameters
     *
     * @param userGuid
     * @param cookies
     * @return
     */
    private static ContentValues buildContentValues(String userGuid, String cookies) {
        // appId and areaId are always present, while userGuid and source are added only when
        // non-empty; cookies are never added here and go to CookieManager2 instead.
        ContentValues params = new ContentValues();
        try {
            params.put("appId", AppState.platformId);
            params.put("areaId", AppState.platformVersion);
            if (!TextUtils.isEmpty(userGuid)) {
                params.put("userGuid", userGuid);
            }
            if (!TextUtils.isEmpty(cookies)) {
                CookieManager2.getInstance().setCookies(cookies);
            }
            if (!TextUtils.isEmpty(AppState.appKey)) {
                params.put("source", AppState.appKey);
            }
            // Extras are put last, so one named appId, areaId, userGuid or source replaces that
            // value; keys the callers add afterwards replace an extra of the same name. Example:
            // extras {areaId=9} with stored areaId 1 sends areaId=9.
            if (AppState.extraParams != null) {
                for (Map.Entry<String, String> entry : AppState.extraParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e1) {
            ThrowableExtension.printStackTrace(e1);
        }
        // A failure part-way is only printed, and the partly filled values are still returned.
        return params;
    }

    /**
     * Rebuilds the URL table for another environment; it affects later requests and uses host if
     * host was set first.
     */
    public static void setEnvironment(int type) {
        PayUrls.selectHost(type);
    }


}
