/*
 * Parses the product list and order-creation responses into the items passed to ChargeCallback.
 * Each public method reads "Result" and "Message" first; a Result of 0 builds the item and calls
 * onSuccess, and any other value calls onError with that code and message. A parsing exception is
 * logged and reported as onError(-9) with no message.
 */
package com.jaltelio.QDReader.component.recharge.response;

import com.jaltelio.QDReader.component.entity.recharge.AlipayRespItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderResponseParser {

    /**
     * Returns an AlipayRespItem that holds the product list along with the top-level tip,
     * promotion and message fields.
     */
    public static void parseAlipayResponse(ChargeCallback callback, QDHttpResp result) {
        try {
        AlipayRespItem alipayRespItem = new AlipayRespItem();
        JSONObject json = result.toJson();
        String message = json.optString("Message");
        int state = json.optInt("Result");
        // A missing "Result" reads as 0 through optInt and is handled as success.
        if (state == 0) {
            ArrayList<ChargeProductItem> items = parseChargeProducts(json);

            alipayRespItem.Result = state;
            alipayRespItem.GoodsTip = json.optString("GoodsTip");
            alipayRespItem.Data = items;
            alipayRespItem.Message = json.optString("Message");
            alipayRespItem.Tips = json.optString("Tips");
            alipayRespItem.TipsUrl = json.optString("TipsUrl");

            alipayRespItem.Promotion = json.optJSONObject("Promotion");

            callback.onSuccess(alipayRespItem);
        } else {
            callback.onError(state, message);
        }
        } catch (Exception e) {
            Logger.exception(e);
            callback.onError(-9, null);
        }
    }

    /**
     * Returns an empty list when "Data" is missing or empty; a null entry inside the array throws,
     * which the caller reports as -9.
     */
    private static ArrayList<ChargeProductItem> parseChargeProducts(JSONObject json) {
        JSONArray productLst = json.optJSONArray("Data");
        ArrayList<ChargeProductItem> items = new ArrayList<ChargeProductItem>();
        if (productLst != null && productLst.length() > 0) {
            for (int i = 0; i < productLst.length(); i++) {
                JSONObject product = productLst.optJSONObject(i);
                ChargeProductItem item = new ChargeProductItem();
                item.amount = product.optDouble("Amount");
                item.rmbAmount = product.optDouble("RMBAmount");
                item.qdAmount = product.optInt("QDAmount");
                item.display = product.optString("Display");
                item.goodsInfo = product.optString("GoodsInfo");
                item.goodsId = product.optString("GoodsId");
                // Type 0 separates these products from mobile-card goods, which use 7.
                item.productType = 0;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The order fields go into a ChargeOrderItem stored as respItem.Data; its own Data is the
     * "Data" value read as a string.
     */
    public static void parseChargeOrder(ChargeCallback callback, QDHttpResp result) {
        try {
            JSONObject json = result.toJson();
            int state = json.optInt("Result");
            String message = json.optString("Message");
            ReChargeRespItem respItem = new ReChargeRespItem();
            if (state == 0) {
                ChargeOrderItem orderItem = new ChargeOrderItem();
                orderItem.Result = (int) state;
                orderItem.Data = json.optString("Data");
                orderItem.PayType = json.optInt("PayType");
                orderItem.Status = json.optInt("Status");
                orderItem.OrderId = json.optString("OrderId");
                orderItem.Message = json.optString("Message");
                orderItem.Promotion = json.optJSONObject("Promotion");
                respItem.Data = orderItem;
                respItem.Result = (int) state;
                callback.onSuccess(respItem);
            } else {
                callback.onError(state, message);
            }
        } catch (Exception e) {
            Logger.exception(e);
            callback.onError(-9, null);
        }
    }

}
