/*
 * Holds the billing endpoint URLs in one static map that selectHost clears and refills for an
 * environment. The getters only look keys up, so they return null until selectHost has run.
 * PayManager calls selectHost from init and from setEnvironment.
 */
package com.ixlefen.pay.core;

import com.ixlefen.pay.core.utils.PayLogger;

import java.util.HashMap;

/**
 * 支付API的URL接口聚合
 */
class PayUrls {

    private static HashMap<String, String> urls = new HashMap<>();

    /**
     * 0-线上环境
     * 1-预生产
     * 3-开发环境
     * 其他-海外环境
     */
    static void selectHost(int env) {
        urls.clear();

        String baseUrl;
        boolean isIntl = false;
        // Environments 0, 1 and 3 pick fixed bases; any other value, such as the 2 passed by init,
        // picks the overseas base and sets isIntl.
        switch (env) {
            case 0:
                baseUrl = "https://billing.example/ajax/sdk/";
                break;
            case 1:
                baseUrl = "https://billing-pre.example/ajax/sdk/";
                break;
            case 3:
                baseUrl = "https://billing-dev.example/ajax/sdk/";
                break;
            default:
                baseUrl = "https://billing-overseas.example/ajax/sdk/";
                isIntl = true;
                break;
        }
        if (PayManager.host != null) {
            baseUrl = PayManager.host + "ajax/sdk/";
        }
        if (isIntl) {
            urls.put("GoogleNotifyUrl", "https://callback-overseas.example/googlePayNotify");
        }
        else {
            urls.put("GoogleNotifyUrl", "https://callback.example/googlePayNotify");
        }
        urls.put("PayInfoUrl", baseUrl + "getsetting");
        urls.put("PlaceOrderUrl", baseUrl + "placeorder");
        urls.put("QueryOrderUrl", baseUrl + "queryorder");
        urls.put("ConfirmPayUrl", baseUrl + "charge");


        PayLogger.logError("host:" + baseUrl);
    }

    static String getPayInfoUrl() {
        return urls.get("PayInfoUrl");
    }

    static String getPlaceOrderUrl() {
        return urls.get("PlaceOrderUrl");
    }

    static String getQueryOrderUrl() {
        return urls.get("QueryOrderUrl");
    }

    static String getConfirmPayUrl() {
        return urls.get("ConfirmPayUrl");
    }

    static String getGoogleNotifyUrl() {
        return urls.get("GoogleNotifyUrl");
    }

}
