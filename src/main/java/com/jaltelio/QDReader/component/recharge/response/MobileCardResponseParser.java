/*
 * Parses the two mobile-card responses: the product list grouped by card type, and the order
 * reply. Both read "Result" and "Message" first, call onSuccess only when Result is 0, and send
 * other codes to onError with the server message. Parsing exceptions are logged and reported as
 * -10006 for products and -9 for orders.
 */
package com.jaltelio.QDReader.component.recharge.response;

import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.MobileCardChargeProductItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileCardResponseParser {

    /**
     * A missing "Data" array still succeeds with an empty list, but a group without "ProductList"
     * throws and ends in onError(-10006).
     */
    public static void parseMobileCardProducts(ChargeCallback callback, QDHttpResp result) {
        try {
            JSONObject json = result.toJson();
            String message = json.optString("Message");
            int state = json.optInt("Result");
            ReChargeRespItem respItem = new ReChargeRespItem();
            if (state == 0) {
                ArrayList<MobileCardChargeProductItem> items = new ArrayList<MobileCardChargeProductItem>();
                JSONArray jsonArray = json.optJSONArray("Data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        MobileCardChargeProductItem mobileCardChargeProducts = new MobileCardChargeProductItem();
                        mobileCardChargeProducts.id = item.optString("Id");
                        mobileCardChargeProducts.payType = item.optString("Radiomtype");
                        JSONArray productList = item.optJSONArray("ProductList");
                        List<ChargeProductItem> list = new ArrayList<ChargeProductItem>();
                        for (int j = 0; j < productList.length(); j++) {
                            JSONObject obj = productList.optJSONObject(j);
                            ChargeProductItem good = new ChargeProductItem();
                            good.goodsId = obj.optString("GoodsId");
                            good.goodsInfo = obj.optString("GoodsInfo");
                            good.amount = obj.optDouble("Amount");
                            good.qdAmount = obj.optInt("QDAmount");
                            good.display = obj.optString("Display");
                            // Each good takes its group's id as a number; for example, group id
                            // "3" gives mobileOperationType 3, and a non-numeric id throws,
                            // failing the whole parse.
                            good.mobileOperationType = Integer.parseInt(mobileCardChargeProducts.id);
                            // Type 7 marks goods from this parser; OrderResponseParser uses 0 for
                            // its products.
                            good.productType = 7;
                            list.add(good);
                        }
                        mobileCardChargeProducts.goods = list;
                        items.add(mobileCardChargeProducts);
                    }
                }
                respItem.Data = items;
                respItem.Result = state;
                callback.onSuccess(respItem);
            } else {
                callback.onError(state, message);
            }
        } catch (Exception e) {
            Logger.exception(e);
            callback.onError(-10006, null);
        }
    }

    /**
     * On success Data holds the raw QDHttpResp rather than parsed JSON, together with the PayType
     * and OrderId read from the top level.
     */
    public static void parseMobileCardOrder(ChargeCallback callback, QDHttpResp result) {
        try {
            JSONObject json = result.toJson();
            int state = json.optInt("Result");
            String message = json.optString("Message");
            ReChargeRespItem respItem = new ReChargeRespItem();
            if (state == 0) {
                respItem.Result = (int) state;
                respItem.Data = result;
                respItem.PayType = json.optInt("PayType");
                respItem.OrderId = json.optString("OrderId");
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
