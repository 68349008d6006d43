/*
 * Parses recharge responses whose Data is either a product array or a single object, wraps them in
 * ReChargeRespItem, and chooses onSuccess or onError from Result. The two product parsers differ
 * only in the productType they stamp, 3 or 2, and build each item with the ChargeProductItem
 * JSONObject constructor. Errors inside the per-element loop are logged and the element is
 * skipped; anything thrown elsewhere is not caught here.
 */
package com.jaltelio.QDReader.component.recharge.response;

import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypedProductHandler {

    /**
     * Tags every element that parses with productType 3 and also returns AppID and the top-level
     * Promotion. optInt makes a missing Result count as 0, which means success.
     */
    public static void parseType3Products(ChargeCallback callback, QDHttpResp resp) {

        JSONObject json = resp.toJson();
        final int result = json.optInt("Result");
        final String msg = json.optString("Message");
        final JSONArray data = json.optJSONArray("Data");
        String appId = json.optString("AppID");
        JSONObject promotion = json.optJSONObject("Promotion");

        ArrayList<ChargeProductItem> itemList = new ArrayList<ChargeProductItem>();
        // A missing Data array is null here, so data.length() throws outside the per-element try.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject obj = data.getJSONObject(i);
                ChargeProductItem item = new ChargeProductItem(obj);
                item.productType = 3;
                itemList.add(item);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        ReChargeRespItem respItem = new ReChargeRespItem();
        respItem.Data = itemList;
        respItem.Result = result;
        respItem.Message = msg;
        respItem.AppId = appId;
        respItem.Promotion = promotion;

        if (respItem.Result == 0) {
            callback.onSuccess(respItem);

        } else {
            callback.onError(result, msg);
        }
    }

    /**
     * Hands Data through as a JSONObject without reading its fields. A missing or non-object Data
     * gives null, and Result is used unchanged.
     */
    public static void parseDataObject(ChargeCallback callback, QDHttpResp resp) {
        JSONObject json = resp.toJson();
        int result = json.optInt("Result");
        JSONObject data = json.optJSONObject("Data");
        String msg = json.optString("Message");

        ReChargeRespItem respItem = new ReChargeRespItem();
        respItem.Result = result;
        respItem.Data = data;
        respItem.Message = msg;

        if (respItem.Result == 0) {
            callback.onSuccess(respItem);

        } else {
            callback.onError(result, msg);
        }
    }

    /**
     * Same flow as parseType3Products, except that each item gets productType 2.
     */
    public static void parseType2Products(ChargeCallback callback, QDHttpResp resp) {

        JSONObject json = resp.toJson();
        final int result = json.optInt("Result");
        final String msg = json.optString("Message");
        final JSONArray data = json.optJSONArray("Data");
        String appId = json.optString("AppID");
        JSONObject promotion = json.optJSONObject("Promotion");

        ArrayList<ChargeProductItem> itemList = new ArrayList<ChargeProductItem>();
        for (int i = 0; i < data.length(); i++) {
            try {
                // getJSONObject throws for a non-object element; the catch logs it and the loop
                // moves on to the next index.
                JSONObject obj = data.getJSONObject(i);
                ChargeProductItem item = new ChargeProductItem(obj);
                item.productType = 2;
                itemList.add(item);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        ReChargeRespItem respItem = new ReChargeRespItem();
        respItem.Data = itemList;
        respItem.Result = result;
        respItem.Message = msg;
        respItem.AppId = appId;
        respItem.Promotion = promotion;

        if (respItem.Result == 0) {
            callback.onSuccess(respItem);

        } else {
            callback.onError(result, msg);
        }
    }

    /**
     * Works like parseDataObject but also lifts Promotion from inside Data rather than from the
     * top level. The null check leaves Promotion unset when Data is absent.
     */
    public static void parsePromotionData(ChargeCallback callback, QDHttpResp resp) {
        JSONObject json = resp.toJson();
        int result = json.optInt("Result");
        JSONObject data = json.optJSONObject("Data");
        String msg = json.optString("Message");

        ReChargeRespItem respItem = new ReChargeRespItem();
        respItem.Result = result;
        respItem.Data = data;
        respItem.Message = msg;
        if (data != null) {
            respItem.Promotion = data.optJSONObject("Promotion");
        }

        if (respItem.Result == 0) {
            callback.onSuccess(respItem);

        } else {
            callback.onError(result, msg);
        }
    }
}
