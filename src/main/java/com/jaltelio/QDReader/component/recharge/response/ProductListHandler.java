/*
 * Turns recharge server JSON into ReChargeRespItem objects and delivers them through a
 * ChargeCallback. Both methods read Result and Message first. Result 0 fills the item and calls
 * onSuccess; any other value calls onError with that code and message. Anything thrown while
 * parsing, including from a missing Data array, is logged and reported as onError(-9, null)
 * instead of reaching the caller.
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

public class ProductListHandler {
    /**
     * Products parsed here are tagged with productType 5. Amount is read as a double into pamount,
     * and Lamount is read as an int into amount.
     */
    public static void parseProductsAndTips(ChargeCallback callback, QDHttpResp resp) {
        try {
            JSONObject json = resp.toJson();

            // optInt returns 0 when Result is absent or not numeric, so such a response takes the
            // success path.
            int Result = json.optInt("Result");
            String Message = json.optString("Message");
            ReChargeRespItem respItem = new ReChargeRespItem();
            if (Result == 0) {
                respItem.Tips = json.optString("Tips");
                respItem.Message = json.optString("Message");
                ArrayList<ChargeProductItem> list = new ArrayList<ChargeProductItem>();

                // optJSONArray yields null when Data is missing or not an array; array.length()
                // then throws and the catch block reports -9.
                JSONArray array = json.optJSONArray("Data");
                // 解析每个充值项目的信息列表
                for (int i = 0; i < array.length(); i++) {
                    ChargeProductItem item = new ChargeProductItem();
                    // A null or non-object element makes the next line throw, which aborts the
                    // whole list rather than skipping that element.
                    JSONObject obj = array.optJSONObject(i);
                    item.goodsId = obj.optString("GoodsId");
                    item.goodsInfo = obj.optString("GoodsInfo");
                    item.amount = obj.optInt("Lamount");
                    item.pamount = obj.optDouble("Amount");
                    item.qdAmount = obj.optInt("QDAmount");
                    item.display = obj.optString("Display");
                    item.productType = 5;
                    list.add(item);
                }

                respItem.Data = list;
                respItem.Result = 0;
                // Promotion is null when the response carries none, so consumers need to check it.
                respItem.Promotion = json.optJSONObject("Promotion");
                callback.onSuccess(respItem);
            } else {
                callback.onError(Result, Message);
            }

        } catch (Exception e) {
            Logger.exception(e);
            callback.onError(-9, null);
        }
    }

    /**
     * Parses an order payment reply. On Result 0 the Data field is kept as a raw string alongside
     * PayType, OrderId and Promotion, unlike the product list, where Data is an array.
     */
    public static void parseOrderPayResult(ChargeCallback callback, QDHttpResp resp) {
        try {
            JSONObject json = resp.toJson();
            int result = json.optInt("Result");
            String msg = json.optString("Message");

            ReChargeRespItem data = new ReChargeRespItem();
            if (result == 0) {
                data.Result = 0;
                data.Message = json.optString("Message");
                data.PayType = json.optInt("PayType");
                data.OrderId = json.optString("OrderId");
                data.Data = json.optString("Data");
                data.Promotion = json.optJSONObject("Promotion");
                callback.onSuccess(data);
            } else {
                callback.onError(result, msg);
            }

        } catch (Exception e) {
            Logger.exception(e);
            callback.onError(-9, null);
        }
    }
}
