/*
 * Stand-in server (see AppServer): the app's own charge screens, the charge ways (Recharge/GetList), the Alipay
 * products and the Alipay order. An order only carries the text that the Alipay stand-in is handed; nothing is paid.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ChargeRoutes {
    private ChargeRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/Recharge/GetList",
                request -> AppServer.ok(AppServer.data("charge.json").getAsJsonObject().get("Groups")));
        AppServer.route("Atom.axd/Api/Recharge/AlipayList",
                request -> AppServer.ok(AppServer.data("charge.json").getAsJsonObject().get("AlipayProducts")));
        AppServer.route("Atom.axd/Api/Recharge/Alipay", request -> {
            double fee;
            try {
                fee = Double.parseDouble(request.param("total_fee").trim());
            } catch (RuntimeException e) {
                return AppServer.fail(-1, "充值金额不正确");
            }
            for (JsonElement product : AppServer.data("charge.json").getAsJsonObject().getAsJsonArray("AlipayProducts")) {
                if (product.getAsJsonObject().get("Amount").getAsDouble() == fee) {
                    String orderId = "QD" + System.currentTimeMillis();
                    JsonObject body = AppServer.fail(0, "");
                    body.addProperty("OrderId", orderId);
                    body.addProperty("PayType", 1);
                    body.addProperty("Status", 0);
                    JsonObject promotion = new JsonObject();
                    promotion.addProperty("IsRemainder", 0);
                    promotion.addProperty("MessageType", 0);
                    promotion.addProperty("Message", "");
                    body.add("Promotion", promotion);
                    body.addProperty("Data", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + fee + "\"");
                    return body;
                }
            }
            return AppServer.fail(-1, "充值金额不正确");
        });
    }
}
