/*
 * Stand-in server (see AppServer): the app's own charge screens, the charge ways (Recharge/GetList), the Alipay,
 * WeChat and PayPal products and orders, and the charge cards. An order only carries what the pay stand-in is handed
 * (PayPal: the address of its checkout page, web/statics/paypal); nothing is paid, and a charge card is never paid.
 * Buying chapters: the VIP chapters ("v":1 in data/books.json) not yet bought, with their prices, and the purchase,
 * which needs the user's balance; as nothing is ever paid the balance stays 0, so a purchase answers -4 (too little
 * balance) and no chapter is ever bought. Auto-buy: the books each signed-in user switched it on for.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ChargeRoutes {
    /** The books with auto-buy on, by user id. */
    private static final Map<String, Set<Long>> autoBuy = new ConcurrentHashMap<>();

    private ChargeRoutes() {
    }

    /** A new device: the server forgets the auto-buy settings. */
    static void reset() {
        autoBuy.clear();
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
        AppServer.route("Atom.axd/Api/Recharge/WeChatPayList",
                request -> AppServer.ok(AppServer.data("charge.json").getAsJsonObject().get("WeChatProducts")));
        // A WeChat order: the object that the WeChat stand-in is handed; nothing is paid.
        AppServer.route("Atom.axd/Api/Recharge/WeChatPay", request -> {
            JsonObject product = product("WeChatProducts", "Amount", String.valueOf(request.param("total_fee")));
            return product == null ? AppServer.fail(-1, "充值金额不正确") : AppServer.ok(order(product));
        });
        AppServer.route("Atom.axd/Api/Recharge/PaypalPayList", request -> {
            JsonObject charge = AppServer.data("charge.json").getAsJsonObject();
            JsonObject body = AppServer.ok(charge.get("PaypalProducts"));
            body.add("Tips", charge.get("PaypalTips"));
            return body;
        });
        // A PayPal order: its checkout page's address, a page of the stand-in; nothing is paid.
        AppServer.route("Atom.axd/Api/Recharge/PaypalCheckOut", request -> {
            JsonObject product = product("PaypalProducts", "GoodsId", String.valueOf(request.param("gid")));
            if (product == null) {
                return AppServer.fail(-1, "充值金额不正确");
            }
            JsonObject order = order(product);
            JsonObject body = AppServer.ok(AppServer.url() + "statics/paypal/checkout.html?orderId=" + order.get("OrderId").getAsString());
            body.add("OrderId", order.get("OrderId"));
            body.addProperty("PayType", 7);
            // The PayPal screen reads the promotion inside the answer's Promotion.
            JsonObject promotion = new JsonObject();
            promotion.add("Promotion", order.get("Promotion"));
            body.add("Promotion", promotion);
            return body;
        });
        // Charge cards: a=g lists each carrier's cards; a=c charges one, which is never paid.
        AppServer.route("Atom.axd/Api/Recharge/TradeToShenZ", request -> {
            JsonArray cards = AppServer.data("charge.json").getAsJsonObject().getAsJsonArray("Cards");
            if ("g".equals(request.param("a"))) {
                return AppServer.ok(cards);
            }
            JsonObject card = null;
            for (JsonElement carrier : cards) {
                if (carrier.getAsJsonObject().get("Id").getAsString().equals(request.param("radiomtype"))) {
                    for (JsonElement e : carrier.getAsJsonObject().getAsJsonArray("ProductList")) {
                        card = e.getAsJsonObject().get("GoodsId").getAsString().equals(request.param("gid")) ? e.getAsJsonObject() : card;
                    }
                }
            }
            if (!"c".equals(request.param("a")) || card == null) {
                return AppServer.fail(-1, "充值卡面额不正确");
            }
            if (String.valueOf(request.param("sn")).trim().isEmpty() || String.valueOf(request.param("psd")).trim().isEmpty()) {
                return AppServer.fail(-2, "序列号不能为空");
            }
            return AppServer.fail(-3001, "订单未支付");
        });
        AppServer.route("argus/api/v1/subscription/getunboughtchapterlist", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            JsonObject book = Books.byId(request.longParam("bookid", 0));
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (book == null) {
                return AppServer.fail(-3, "书籍不存在");
            }
            JsonArray unbought = new JsonArray();
            int price = 0;
            for (JsonElement e : book.getAsJsonArray("Chapters")) {
                JsonObject chapter = e.getAsJsonObject();
                if (chapter.get("v").getAsInt() == 1) {
                    JsonObject item = new JsonObject();
                    item.add("CId", chapter.get("c"));
                    item.add("CN", chapter.get("n"));
                    item.add("Price", chapter.get("p"));
                    item.add("JuniorPrice", chapter.get("p"));
                    unbought.add(item);
                    price += chapter.get("p").getAsInt();
                }
            }
            JsonObject data = priceInfo(user, book, price);
            data.addProperty("IsAutoBuy", autoBuys(user).contains(book.get("BookId").getAsLong()) ? 1 : 0);
            data.add("Coupons", new JsonArray());
            data.add("Chapter", unbought);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/Billing/BuyVipChapter", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            JsonObject book = Books.byId(request.longParam("bookid", 0));
            if (user == null) {
                return AppServer.fail(-2, "登录已失效，请重新登录");
            }
            int price = 0;
            for (String id : String.valueOf(request.param("chapterlist")).split(",")) {
                JsonObject chapter = book == null ? null : AppServer.find(book.getAsJsonArray("Chapters"), "c", parse(id));
                if (chapter == null || chapter.get("v").getAsInt() != 1) {
                    return AppServer.fail(-3, "章节不存在或无需购买");
                }
                price += chapter.get("p").getAsInt();
            }
            return price > balance(user) ? AppServer.fail(-4, "余额不足，请充值") : AppServer.fail(-5, "购买失败");
        });
        AppServer.route("Atom.axd/Api/BookUnit/Buy", request -> {
            JsonObject book = Books.byId(request.longParam("bookId", 0));
            JsonObject chapter = book == null ? null
                    : AppServer.find(book.getAsJsonArray("Chapters"), "c", request.longParam("chapterId", 0));
            if (chapter == null) {
                return AppServer.fail(-3, "章节不存在");
            }
            if (chapter.get("v").getAsInt() != 1) {
                return AppServer.fail(401, "");
            }
            int whole = 0;
            for (JsonElement e : book.getAsJsonArray("Chapters")) {
                whole += e.getAsJsonObject().get("v").getAsInt() == 1 ? e.getAsJsonObject().get("p").getAsInt() : 0;
            }
            JsonObject data = priceInfo(LoginRoutes.signedInUser(), book, chapter.get("p").getAsInt());
            data.addProperty("TotalPrice", whole);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/AutoBuy/GetList", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray books = new JsonArray();
            for (long id : autoBuys(user)) {
                JsonObject book = Books.byId(id);
                JsonObject last = null;
                for (JsonElement e : book.getAsJsonArray("Chapters")) {
                    last = e.getAsJsonObject().get("v").getAsInt() == 1 ? e.getAsJsonObject() : last;
                }
                JsonObject item = new JsonObject();
                item.add("BookId", book.get("BookId"));
                item.add("BookName", book.get("BookName"));
                item.add("Author", book.get("Author"));
                item.add("LastVipUpdateChapterName", last == null ? null : last.get("n"));
                item.add("LastVipChapterUpdateTime", last == null ? null : last.get("t"));
                books.add(item);
            }
            return AppServer.ok(books);
        });
        AppServer.route("Atom.axd/Api/AutoBuy/Set", request -> setAutoBuy(request, true));
        AppServer.route("Atom.axd/Api/AutoBuy/Cancel", request -> setAutoBuy(request, false));
    }

    /** A book's price for the user: the price, the balance, no free balance, no whole-book sale, no activity. */
    private static JsonObject priceInfo(JsonObject user, JsonObject book, int price) {
        JsonObject data = new JsonObject();
        data.add("BookName", book.get("BookName"));
        data.addProperty("Price", price);
        data.addProperty("Balance", user == null ? 0 : balance(user));
        data.addProperty("FreeBalance", 0);
        data.addProperty("WholeSale", 0);
        data.addProperty("MTMActivityType", -1);
        return data;
    }

    /** The product of a charge.json list whose field holds the value (a number compared as one), or null. */
    private static JsonObject product(String list, String field, String value) throws java.io.IOException {
        for (JsonElement e : AppServer.data("charge.json").getAsJsonObject().getAsJsonArray(list)) {
            JsonElement held = e.getAsJsonObject().get(field);
            if (held.getAsString().equals(value) || held.getAsJsonPrimitive().isNumber()
                    && value.matches("\\d+(\\.\\d+)?") && held.getAsDouble() == Double.parseDouble(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new order of a product, with no promotion to tell of. */
    private static JsonObject order(JsonObject product) {
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", "QD" + System.currentTimeMillis());
        order.add("GoodsId", product.get("GoodsId"));
        JsonObject promotion = new JsonObject();
        promotion.addProperty("IsRemainder", 0);
        promotion.addProperty("MessageType", 0);
        promotion.addProperty("Message", "");
        order.add("Promotion", promotion);
        return order;
    }

    /** The user's balance: what was charged, which is nothing, as no charge is ever paid. */
    private static int balance(JsonObject user) {
        return 0;
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Set<Long> autoBuys(JsonObject user) {
        return autoBuy.computeIfAbsent(user.get("UserId").getAsString(), id -> ConcurrentHashMap.newKeySet());
    }

    /** Auto-buy on or off for a book with chapters to buy; a book without any answers with the code's failure. */
    private static JsonObject setAutoBuy(AppServer.Request request, boolean on) throws java.io.IOException {
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject book = Books.byId(request.longParam("bookId", 0));
        if (user == null) {
            return AppServer.fail(-2, "请先登录");
        }
        if (book == null) {
            return AppServer.fail(-3, "书籍不存在");
        }
        if (on) {
            autoBuys(user).add(book.get("BookId").getAsLong());
            return AppServer.fail(0, "已开启自动订阅");
        }
        autoBuys(user).remove(book.get("BookId").getAsLong());
        return AppServer.fail(0, "");
    }
}
