/*
 * Parses product-list and plain data-object responses into ReChargeRespItem and routes them to a
 * ChargeCallback according to Result. The product parser builds each item through the
 * ChargeProductItem JSONObject constructor and tags it with productType 1. Exceptions outside the
 * per-element loop are not caught here and propagate to the caller.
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

public class ProductTypeOneHandler {

    public static void parseType1Products(ChargeCallback callback, QDHttpResp resp) {

        JSONObject json = resp.toJson();
        final int result = json.optInt("Result");
        final String msg = json.optString("Message");
        final JSONArray data = json.optJSONArray("Data");
        String appId = json.optString("AppID");
        JSONObject promotion = json.optJSONObject("Promotion");

        ArrayList<ChargeProductItem> itemList = new ArrayList<ChargeProductItem>();
        // The try sits inside the loop, so an element that fails to parse is logged and skipped
        // while the rest are kept. A missing Data array, however, throws at data.length() outside
        // any catch.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject obj = data.getJSONObject(i);
                ChargeProductItem item = new ChargeProductItem(obj);
                item.productType = 1;
                itemList.add(item);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        // The response item is filled before Result is checked, but on failure only the code and
        // message reach the callback.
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
     * Passes the Data object through unparsed. Data is null when absent or not an object, and
     * Result 0 still reports success.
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
}
