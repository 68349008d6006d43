/*
 * Stand-in server (see AppServer): grabbing a red packet of data/hongbao.json (signed in): one red packet by its id
 * with the sign that a grab sends back, the grab (an ordinary red packet gives a share at once; one that asks for a
 * month or recommend ticket first asks the user, then spends one of the user's tickets, see InteractionRoutes), and
 * the red packet's result: who grabbed how much. Each red packet is split into its Count shares: each grab takes the
 * amount left over the shares left. Grabs are kept in memory, beside the data file's Pieces.
 * The on-the-hour red packets (data/hour_hongbao.json) the same way: a grab takes a share of the first one that has
 * shares left and that the user has not had a share of; the user's received shares and sent red packets; a red
 * packet's detail with its shares.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class RedPacketRoutes {
    /** The shares grabbed here (HongbaoId, UserId, Amount, ReceivedTime). */
    private static final List<JsonObject> GRABBED = new ArrayList<>();
    /** The on-the-hour shares grabbed here (HongbaoPieceId, HongbaoId, UserId, UserName, Amount, ReceivedTime). */
    private static final List<JsonObject> HOUR_GRABBED = new ArrayList<>();

    private RedPacketRoutes() {
    }

    static void register() {
        registerHour();
        AppServer.route("Atom.axd/Api/HongBao/UseHongBao", request -> grab(request, false));
        AppServer.route("Atom.axd/Api/HongBao/AddDonateUseHongBao", request -> grab(request, true));
        AppServer.route("Atom.axd/Api/HongBao/GetDetail", request -> {
            JsonObject item = redPacket(request.longParam("hongbaoId", 0));
            if (item == null) {
                return AppServer.fail(-1, "红包不存在");
            }
            JsonObject user = LoginRoutes.signedInUser();
            JsonObject book = Books.byId(item.get("BookId").getAsLong());
            JsonObject data = new JsonObject();
            data.add("BookId", item.get("BookId"));
            data.add("BookName", book.get("BookName"));
            data.addProperty("CoverUrl", AppServer.url() + "qdbimg/349573/" + item.get("BookId").getAsLong() + "/150");
            data.add("HongbaoMessage", item.get("HongbaoMessage"));
            data.add("Creator", person(item.get("UserName").getAsString(), item.get("UserId").getAsLong()));
            List<JsonObject> shares = shares(item);
            JsonArray grabs = new JsonArray();
            int amount = 0;
            int mine = 0;
            for (JsonObject share : shares) {
                JsonObject row = new JsonObject();
                row.add("GrabbedUser", person(userName(share.get("UserId").getAsLong()), share.get("UserId").getAsLong()));
                row.add("ReceivedTime", share.get("ReceivedTime"));
                row.add("GrabbedMoney", share.get("Amount"));
                grabs.add(row);
                amount += share.get("Amount").getAsInt();
                if (user != null && share.get("UserId").getAsLong() == user.get("UserId").getAsLong()) {
                    mine = share.get("Amount").getAsInt();
                }
            }
            data.addProperty("MyGrabbingMoney", mine);
            data.addProperty("AlreadyReceivedCount", shares.size());
            data.add("TotalCount", item.get("Count"));
            data.addProperty("AlreadyReceivedAmount", amount);
            data.add("TotalAmount", item.get("Amount"));
            data.add("GrabList", AppServer.page(grabs, request.intParam("pn", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
    }

    private static void registerHour() {
        AppServer.route("argus/api/v1/ontimeredpacket/getrecredpacketlist", RedPacketRoutes::recommended);
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GrabRedPacket", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            long userId = user.get("UserId").getAsLong();
            synchronized (HOUR_GRABBED) {
                for (JsonElement element : AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
                    JsonObject item = element.getAsJsonObject();
                    List<JsonObject> shares = hourShares(item.get("HongbaoId").getAsLong());
                    int amount = item.get("Amount").getAsInt();
                    boolean had = false;
                    for (JsonObject share : shares) {
                        amount -= share.get("Amount").getAsInt();
                        had |= share.get("UserId").getAsLong() == userId;
                    }
                    int left = item.get("Num").getAsInt() - shares.size();
                    if (!had && left > 0) {
                        JsonObject share = new JsonObject();
                        share.addProperty("HongbaoPieceId", 1000 + HOUR_GRABBED.size());
                        share.add("HongbaoId", item.get("HongbaoId"));
                        share.addProperty("UserId", userId);
                        share.add("UserName", user.get("NickName"));
                        share.addProperty("Amount", amount / left);
                        share.addProperty("ReceivedTime", System.currentTimeMillis());
                        HOUR_GRABBED.add(share);
                        return AppServer.ok(share);
                    }
                }
            }
            return AppServer.fail(-3000005, "本场红包已抢完");
        });
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetReceivedRedPacketList", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray rows = new JsonArray();
            int total = 0;
            for (JsonElement element : AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
                for (JsonObject share : hourShares(element.getAsJsonObject().get("HongbaoId").getAsLong())) {
                    if (share.get("UserId").getAsLong() == user.get("UserId").getAsLong()) {
                        JsonObject row = hourBook(element.getAsJsonObject());
                        row.add("HongbaoPieceId", share.get("HongbaoPieceId"));
                        row.add("ReceivedTime", share.get("ReceivedTime"));
                        row.add("ReceivedAmount", share.get("Amount"));
                        rows.add(row);
                        total += share.get("Amount").getAsInt();
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalAmount", total);
            data.addProperty("Count", rows.size());
            data.add("HongbaoList", AppServer.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketList", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement element : AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("UserId").getAsLong() == user.get("UserId").getAsLong()) {
                    JsonObject row = hourBook(item);
                    row.addProperty("HongbaoType", 1);
                    row.add("SendTime", item.get("SendTime"));
                    row.add("Amount", item.get("Amount"));
                    row.add("Num", item.get("Num"));
                    row.addProperty("StatusStr", "已领取" + hourShares(item.get("HongbaoId").getAsLong()).size() + "/" + item.get("Num").getAsInt() + "个");
                    rows.add(row);
                }
            }
            return AppServer.ok(AppServer.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        });
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketDetail", request -> {
            JsonObject item = AppServer.find(AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao"),
                    "HongbaoId", request.longParam("hongbaoId", 0));
            if (item == null) {
                return AppServer.fail(-1, "红包不存在");
            }
            JsonObject data = hourBook(item);
            JsonObject book = Books.byId(item.get("BookId").getAsLong());
            data.add("CategoryName", book.get("CategoryName"));
            data.add("BssReadTotal", book.get("BssReadTotal"));
            data.add("Num", item.get("Num"));
            data.add("Amount", item.get("Amount"));
            data.addProperty("NamingDoc", item.get("UserName").getAsString() + " 冠名的整点红包");
            JsonArray grabs = new JsonArray();
            int amount = 0;
            for (JsonObject share : hourShares(item.get("HongbaoId").getAsLong())) {
                JsonObject row = new JsonObject();
                row.add("UserId", share.get("UserId"));
                row.add("UserName", share.get("UserName"));
                row.add("ReceivedTime", share.get("ReceivedTime"));
                row.add("ReceivedAmount", share.get("Amount"));
                grabs.add(row);
                amount += share.get("Amount").getAsInt();
            }
            data.addProperty("GrabNum", grabs.size());
            data.addProperty("GrabAmount", amount);
            data.add("GrabList", AppServer.page(grabs, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
    }

    /** The on-the-hour red packets on offer, with their books and senders, by page. */
    private static JsonObject recommended(AppServer.Request request) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement element : AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject row = hourBook(item);
            JsonObject book = Books.byId(item.get("BookId").getAsLong());
            row.add("CategoryName", book.get("CategoryName"));
            row.add("Description", book.get("Description"));
            row.add("SendUserId", item.get("UserId"));
            row.add("SendUserName", item.get("UserName"));
            row.add("SendAmount", item.get("Amount"));
            rows.add(row);
        }
        return AppServer.ok(AppServer.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
    }

    /** An on-the-hour red packet's id and its book. */
    private static JsonObject hourBook(JsonObject item) throws IOException {
        JsonObject book = Books.byId(item.get("BookId").getAsLong());
        JsonObject row = new JsonObject();
        row.add("HongbaoId", item.get("HongbaoId"));
        row.add("BookId", item.get("BookId"));
        row.addProperty("BookType", 1);
        row.add("BookName", book.get("BookName"));
        row.add("AuthorName", book.get("Author"));
        return row;
    }

    /** An on-the-hour red packet's shares, newest first: those grabbed here, then the data file's. */
    private static List<JsonObject> hourShares(long id) throws IOException {
        List<JsonObject> shares = new ArrayList<>();
        synchronized (HOUR_GRABBED) {
            for (int i = HOUR_GRABBED.size() - 1; i >= 0; i--) {
                if (HOUR_GRABBED.get(i).get("HongbaoId").getAsLong() == id) {
                    shares.add(HOUR_GRABBED.get(i));
                }
            }
        }
        for (JsonElement piece : AppServer.data("hour_hongbao.json").getAsJsonObject().getAsJsonArray("Pieces")) {
            if (piece.getAsJsonObject().get("HongbaoId").getAsLong() == id) {
                shares.add(piece.getAsJsonObject());
            }
        }
        return shares;
    }

    /** One red packet by its id (Atom.axd/Api/HongBao/Get with a hongBaoId), as the grab dialog shows it. */
    static JsonObject hongBao(AppServer.Request request) throws IOException {
        JsonObject item = redPacket(request.longParam("hongBaoId", 0));
        if (item == null) {
            return AppServer.fail(-1, "红包不存在");
        }
        JsonObject data = new JsonObject();
        data.add("HongBaoId", item.get("HongbaoId"));
        data.add("BookId", item.get("BookId"));
        data.add("BookName", Books.byId(item.get("BookId").getAsLong()).get("BookName"));
        data.add("UserId", item.get("UserId"));
        data.add("NickName", item.get("UserName"));
        data.add("Message", item.get("HongbaoMessage"));
        data.add("Type", item.get("Type"));
        data.add("GetRuleType", item.get("Type"));
        data.add("TotalMoney", item.get("Amount"));
        data.addProperty("HongBaoSign", sign(item));
        return AppServer.ok(data);
    }

    private static JsonObject redPacket(long id) throws IOException {
        JsonObject item = AppServer.find(AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao"), "HongbaoId", id);
        return item == null || !item.has("Count") ? null : item;
    }

    private static String sign(JsonObject item) {
        return Long.toHexString(item.get("HongbaoId").getAsLong() * 31 + item.get("BookId").getAsLong());
    }

    /** The shares of a red packet taken so far, newest first: the data file's, then those grabbed here. */
    private static List<JsonObject> shares(JsonObject item) throws IOException {
        long id = item.get("HongbaoId").getAsLong();
        List<JsonObject> shares = new ArrayList<>();
        synchronized (GRABBED) {
            for (int i = GRABBED.size() - 1; i >= 0; i--) {
                if (GRABBED.get(i).get("HongbaoId").getAsLong() == id) {
                    shares.add(GRABBED.get(i));
                }
            }
        }
        for (JsonElement piece : AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Pieces")) {
            if (piece.getAsJsonObject().get("HongbaoId").getAsLong() == id) {
                shares.add(piece.getAsJsonObject());
            }
        }
        return shares;
    }

    /**
     * A grab: with donate (the user agreed to vote), a ticket red packet first spends one of the user's tickets on
     * its book. TargetType 1 goes on to the result, 2 marks the red packet as grabbed out, 0 shows the answer.
     */
    private static JsonObject grab(AppServer.Request request, boolean donate) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        if (user == null) {
            return answer(0, AppServer.fail(-2, "请先登录"));
        }
        JsonObject item = redPacket(request.longParam("hongBaoId", 0));
        if (item == null || !sign(item).equals(request.param("sign"))) {
            return answer(0, AppServer.fail(-1, "红包参数错误"));
        }
        long userId = user.get("UserId").getAsLong();
        synchronized (GRABBED) {
            List<JsonObject> shares = shares(item);
            for (JsonObject share : shares) {
                if (share.get("UserId").getAsLong() == userId) {
                    return answer(1, AppServer.fail(0, ""));
                }
            }
            int left = item.get("Count").getAsInt() - shares.size();
            if (item.get("Status").getAsInt() == 1 || left <= 0) {
                return answer(2, AppServer.fail(-1004003, "红包已抢完"));
            }
            int rule = item.get("Type").getAsInt();
            if (rule == 1 || rule == 2) {
                String ticket = rule == 1 ? "月票" : "推荐票";
                if (!donate) {
                    JsonObject body = answer(0, AppServer.fail(-30001, "抢到这个红包要给本书投一张" + ticket));
                    body.addProperty("Title", "投" + ticket + "抢红包");
                    body.addProperty("BtnText", "投" + ticket + "并领取");
                    return body;
                }
                if (!InteractionRoutes.spend(user, item.get("BookId").getAsLong(), rule == 1)) {
                    JsonObject body = answer(0, AppServer.fail(-1, "没有可投的" + ticket));
                    body.addProperty("Title", ticket + "不足");
                    return body;
                }
            }
            int amount = item.get("Amount").getAsInt();
            for (JsonObject share : shares) {
                amount -= share.get("Amount").getAsInt();
            }
            JsonObject share = new JsonObject();
            share.add("HongbaoId", item.get("HongbaoId"));
            share.addProperty("UserId", userId);
            share.addProperty("Amount", amount / left);
            share.addProperty("ReceivedTime", System.currentTimeMillis());
            GRABBED.add(share);
        }
        return answer(1, AppServer.fail(0, ""));
    }

    private static JsonObject answer(int targetType, JsonObject body) {
        body.addProperty("TargetType", targetType);
        return body;
    }

    private static JsonObject person(String name, long userId) throws IOException {
        JsonObject person = new JsonObject();
        person.addProperty("UserName", name);
        person.addProperty("HeadIconUrl", "");
        for (JsonElement book : Books.all()) {
            if (book.getAsJsonObject().get("AuthorId").getAsLong() == userId) {
                person.addProperty("AuthorId", userId);
            }
        }
        return person;
    }

    /** A user's name: from users.json or a user made at first sign-in, else from the red packets they sent. */
    private static String userName(long userId) throws IOException {
        JsonObject user = LoginRoutes.byId(userId);
        if (user != null) {
            return user.get("NickName").getAsString();
        }
        JsonObject sender = AppServer.find(AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao"), "UserId", userId);
        return sender == null ? String.valueOf(userId) : sender.get("UserName").getAsString();
    }
}
