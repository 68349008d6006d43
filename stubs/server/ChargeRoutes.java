/*
 * Stand-in server (see AppServer): the app's own charge screens, the charge ways (Recharge/GetList), the Alipay
 * products and the Alipay order. An order only carries the text that the Alipay stand-in is handed; nothing is paid.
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
