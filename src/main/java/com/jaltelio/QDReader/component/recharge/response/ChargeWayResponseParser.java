/*
 * Turns a charge-ways response into a ReChargeRespItem holding groups of ChargeWayItem and hands
 * it to a ChargeCallback. A Result of 0 leads to onSuccess with the parsed groups, while any other
 * Result goes to onError with the server's code and Message. Any exception during parsing goes to
 * onError with -10006 and no message.
 */
package com.jaltelio.QDReader.component.recharge.response;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChargeWayGroupItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeWayResponseParser {

    /**
     * optInt returns 0 for a missing "Result", so a response without that key is parsed as a
     * success.
     */
    public static void parseChargeWays(ChargeCallback callback, Context context, QDHttpResp result) {
        try {
            ReChargeRespItem respItem = new ReChargeRespItem();
            JSONObject json = result.toJson();
            int state = json.optInt("Result");
            String message = json.optString("Message");

            if (state == 0) {
                respItem.Result = state;
                respItem.Message = json.optString("Message");

                callback.onSuccess(parseChargeWayGroups(json, respItem));
            } else {
                callback.onError(state, message);
            }
        } catch (Exception e) {
            Logger.exception(e);
            // Covers toJson failures and any null group or "Modes" entry met while parsing, with
            // the server message dropped.
            callback.onError(-10006, null);
        }
    }

    /**
     * Appends one ChargeWayGroupItem per entry of "Data", keeping server order, and each group
     * keeps the order of its "Modes".
     */
    private static ReChargeRespItem parseChargeWayGroups(JSONObject json, ReChargeRespItem respItem) {
        ArrayList<ChargeWayGroupItem> list = new ArrayList<ChargeWayGroupItem>();
        JSONArray jsonArray = json.optJSONArray("Data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                ArrayList<ChargeWayItem> items = new ArrayList<ChargeWayItem>();
                ChargeWayGroupItem group = new ChargeWayGroupItem();
                JSONObject item = jsonArray.optJSONObject(i);
                group.GroupId = item.optInt("GroupId");
                group.GroupName = item.optString("GroupName");
                JSONArray modes = item.optJSONArray("Modes");
                // A group without a "Modes" array makes modes null and throws here, which fails
                // the whole response with -10006.
                for (int j = 0; j < modes.length(); j++) {
                    JSONObject o = modes.optJSONObject(j);
                    ChargeWayItem mode = new ChargeWayItem();
                    mode.Key = o.optString("Key");
                    mode.Name = o.optString("Name");
                    mode.Description = o.optString("Description");
                    mode.Uri = o.optString("Uri");
                    mode.Icon = o.optString("Icon");
                    mode.ActionText = o.optString("ActionText");
                    mode.ActionUrl = o.optString("ActionUrl");
                    mode.ItemNo = o.optInt("ItemNo");
                    mode.PromotionInfo = o.optJSONObject("PromotionInfo");
                    items.add(mode);
                }
                group.Modes = items;
                group.ActionText = item.optString("ActionText");
                group.ActionUrl = item.optString("ActionUrl");
                list.add(group);
                // Data is assigned only inside the loop, so a missing or empty "Data" array leaves
                // respItem.Data unset.
                respItem.Data = list;
            }
        }
        return respItem;
    }

}
