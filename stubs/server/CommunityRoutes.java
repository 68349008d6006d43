/* Stand-in server (see AppServer): the paths of messages (messages.json), red packets (hongbao.json), a book's honours (books.json) and the help and rule pages (web/). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommunityRoutes {
    private CommunityRoutes() {
    }

    static void register() {
        // Web pages (help and rule pages): small HTML files under data/web, by path.
        AppServer.route("statics/", request -> {
            File page = new File(AppServer.DATA, "web/" + request.path);
            return page.isFile() ? page : null;
        });
        // The red-packet square: the on-the-hour entry, the news line and a page of the red packets, each with its book.
        AppServer.route("Atom.axd/Api/HongBao/GetSquare", request -> {
            JsonObject all = AppServer.data("hongbao.json").getAsJsonObject();
            JsonArray page = new JsonArray();
            for (JsonElement item : AppServer.page(all.getAsJsonArray("Hongbao"), request.intParam("pn", 1), request.intParam("pz", 20))) {
                page.add(hongBao(item.getAsJsonObject()));
            }
            JsonObject list = new JsonObject();
            list.add("Data", page);
            JsonObject data = new JsonObject();
            data.add("ChatNews", all.get("ChatNews"));
            data.add("ZhengdianHongbao", all.get("ZhengdianHongbao"));
            data.add("HongbaoList", list);
            return AppServer.ok(data);
        });
        // A book's red packets, by page.
        AppServer.route("argus/api/v1/redpacket/gethongbaolistbybookid", request -> {
            long bookId = request.longParam("bookId", 0);
            if (Books.byId(bookId) == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonArray book = new JsonArray();
            for (JsonElement item : AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
                if (item.getAsJsonObject().get("BookId").getAsLong() == bookId) {
                    book.add(hongBao(item.getAsJsonObject()));
                }
            }
            JsonObject list = new JsonObject();
            list.add("Data", AppServer.page(book, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            JsonObject data = new JsonObject();
            data.add("HongbaoList", list);
            return AppServer.ok(data);
        });
        // The on-the-hour square: its entry, the rule page, the red packets of the books on offer; a new user has
        // received none.
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetRedPacketCenterInfo", request -> {
            JsonObject all = AppServer.data("hongbao.json").getAsJsonObject();
            JsonObject data = all.getAsJsonObject("ZhengdianHongbao").deepCopy();
            data.addProperty("Status", 0);
            data.addProperty("LeftGrabTimes", 0);
            data.add("MessageLoop", new JsonArray());
            data.addProperty("RuleUrl", AppServer.url() + "statics/hongbao/rule.html");
            JsonArray offered = new JsonArray();
            for (JsonElement element : all.getAsJsonArray("Hongbao")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject book = Books.byId(item.get("BookId").getAsLong());
                JsonObject row = new JsonObject();
                row.add("BookId", item.get("BookId"));
                row.addProperty("BookType", 1);
                row.add("Type", item.get("Type"));
                row.add("BookName", book.get("BookName"));
                row.add("AuthorName", book.get("Author"));
                row.add("CategoryName", book.get("CategoryName"));
                row.add("Description", book.get("Description"));
                row.add("SendUserId", item.get("UserId"));
                row.add("SendUserName", item.get("UserName"));
                row.add("SendAmount", item.get("Amount"));
                offered.add(row);
            }
            data.add("AdHongbao", offered);
            data.add("MineHongbao", new JsonArray());
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetRedPacketTotalCount", request -> {
            JsonObject data = new JsonObject();
            data.add("Count", AppServer.data("hongbao.json").getAsJsonObject().getAsJsonObject("ZhengdianHongbao").get("TotalAmount"));
            return AppServer.ok(data);
        });
        // Sending an on-the-hour red packet (signed in): the amounts on offer, a send's id, then the send. Nobody here
        // has paid money in: every send ends at 余额不足, and no money moves.
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetSendRedPacketNewConfig",
                request -> AppServer.ok(AppServer.data("hongbao.json").getAsJsonObject().get("SendConfig")));
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/GetUUID", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("UUID", System.nanoTime());
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/ZhengdianHongBao/SendRedPacket", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (Books.byId(request.longParam("bookId", 0)) == null || request.longParam("hbTotalAmount", 0) <= 0) {
                return AppServer.fail(-1, "参数错误");
            }
            JsonObject body = AppServer.fail(-3000007, "余额不足");
            JsonObject data = new JsonObject();
            data.addProperty("Title", "余额不足");
            data.addProperty("GiftMsg", "发出 " + request.longParam("hbTotalAmount", 0) + " 点需要先充值，当前余额 0 点");
            body.add("Data", data);
            return body;
        });
        // The signed-in user's red packets, newest first: the pieces received (each with its red packet, book and sender)
        // and the red packets sent, with their count and total amount.
        AppServer.route("Atom.axd/Api/HongBao/GetMyReceivedHongbaos", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject all = AppServer.data("hongbao.json").getAsJsonObject();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : all.getAsJsonArray("Pieces")) {
                JsonObject piece = element.getAsJsonObject();
                if (piece.get("UserId").getAsLong() == user.get("UserId").getAsLong()) {
                    JsonObject row = hongBao(AppServer.find(all.getAsJsonArray("Hongbao"), "HongbaoId", piece.get("HongbaoId").getAsLong()));
                    row.add("HongbaoCreator", row.remove("UserInfoOfCreateHongbao"));
                    row.add("Amount", piece.get("Amount"));
                    row.add("ReceivedTime", piece.get("ReceivedTime"));
                    mine.add(row);
                }
            }
            return AppServer.ok(mine(mine, "ReceivedTime", request));
        });
        AppServer.route("Atom.axd/Api/HongBao/GetMySentHongbaos", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao")) {
                if (element.getAsJsonObject().get("UserId").getAsLong() == user.get("UserId").getAsLong()) {
                    JsonObject row = hongBao(element.getAsJsonObject());
                    row.add("SentTime", row.get("TimeOfCreateHongbao"));
                    mine.add(row);
                }
            }
            return AppServer.ok(mine(mine, "SentTime", request));
        });
        // The red-packet ranks, week (type 1: the week up to the newest red packet) or all time (type 2): books by the
        // amount of their red packets, senders by the amount they sent.
        AppServer.route("Atom.axd/Api/HongBao/GetTopHongbaoBookList", request -> {
            JsonArray books = new JsonArray();
            for (JsonObject row : ranked(request.intParam("type", 1), "BookId")) {
                JsonObject book = Books.byId(row.get("BookId").getAsLong());
                row.addProperty("BookName", book.get("BookName").getAsString());
                row.addProperty("AuthorName", book.get("Author").getAsString());
                books.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("Books", AppServer.page(books, request.intParam("pn", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/HongBao/GetTopUserList", request -> {
            JsonArray users = new JsonArray();
            for (JsonObject row : ranked(request.intParam("type", 1), "UserId")) {
                long userId = row.get("UserId").getAsLong();
                row.addProperty("SentMoneyAmount", row.remove("TotalAmount").getAsLong());
                row.addProperty("UserName", row.remove("UserName").getAsString());
                for (JsonElement book : Books.all()) {
                    if (book.getAsJsonObject().get("AuthorId").getAsLong() == userId) {
                        row.addProperty("AuthorId", userId);
                    }
                }
                users.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("RichUsers", AppServer.page(users, request.intParam("pn", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
        // A book's honours: the badge that its detail shows and, here, the others, by page.
        AppServer.route("Atom.axd/Api/Book/GetBookHonorCount", request -> {
            JsonObject book = Books.byId(request.longParam("bookid", 0));
            return book == null ? AppServer.fail(-2, "书籍不存在") : AppServer.ok(honors(book).size());
        });
        AppServer.route("Atom.axd/Api/Book/GetBookHonors", request -> {
            JsonObject book = Books.byId(request.longParam("bookid", 0));
            return book == null ? AppServer.fail(-2, "书籍不存在")
                    : AppServer.ok(AppServer.page(honors(book), request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        });
        // The message service's push host: this server's address; it holds no push connection, so the socket fails
        // and the service keeps pulling.
        AppServer.route("Atom.axd/Api/Message/GetPushHost", request -> AppServer.ok(AppServer.url().replaceFirst("^http", "ws") + "push"));
        // Messages newer than the client's last pull time, with the senders they name.
        AppServer.route("Atom.axd/Api/Message/GetMessageList", request -> {
            long since = request.longParam("timestamp", 0);
            JsonObject all = AppServer.data("messages.json").getAsJsonObject();
            JsonArray messages = new JsonArray();
            Set<Long> senders = new HashSet<>();
            for (JsonElement item : all.getAsJsonArray("MsgList")) {
                if (item.getAsJsonObject().get("CreateTime").getAsLong() > since) {
                    messages.add(item);
                    senders.add(item.getAsJsonObject().get("FromId").getAsLong());
                }
            }
            JsonArray users = new JsonArray();
            for (JsonElement user : all.getAsJsonArray("UserList")) {
                if (senders.contains(user.getAsJsonObject().get("FromId").getAsLong())) {
                    users.add(user);
                }
            }
            JsonObject data = new JsonObject();
            data.add("UserList", users);
            data.add("MsgList", messages);
            return AppServer.ok(data);
        });
    }

    private static JsonArray honors(JsonObject book) {
        return book.has("Honors") ? book.getAsJsonArray("Honors") : new JsonArray();
    }

    /** The red packets' amounts summed by a key (BookId or UserId), largest first, numbered from 1 in TopNo. */
    private static List<JsonObject> ranked(int type, String key) throws IOException {
        JsonArray all = AppServer.data("hongbao.json").getAsJsonObject().getAsJsonArray("Hongbao");
        long newest = 0;
        for (JsonElement item : all) {
            newest = Math.max(newest, item.getAsJsonObject().get("TimeOfCreateHongbao").getAsLong());
        }
        Map<Long, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement element : all) {
            JsonObject item = element.getAsJsonObject();
            if (type == 1 && item.get("TimeOfCreateHongbao").getAsLong() < newest - 7 * 86400000L) {
                continue;
            }
            JsonObject row = rows.computeIfAbsent(item.get(key).getAsLong(), id -> {
                JsonObject r = new JsonObject();
                r.addProperty(key, id);
                r.addProperty("UserName", item.get("UserName").getAsString());
                r.addProperty("TotalAmount", 0L);
                return r;
            });
            row.addProperty("TotalAmount", row.get("TotalAmount").getAsLong() + item.get("Amount").getAsLong());
        }
        List<JsonObject> list = new ArrayList<>(rows.values());
        list.sort((a, b) -> Long.compare(b.get("TotalAmount").getAsLong(), a.get("TotalAmount").getAsLong()));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).addProperty("TopNo", i + 1);
        }
        return list;
    }

    /** A page of the user's red packets, newest first by the time field, with the count and total of all of them. */
    private static JsonObject mine(List<JsonObject> rows, String time, AppServer.Request request) {
        rows.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
        JsonArray all = new JsonArray();
        long total = 0;
        for (JsonObject row : rows) {
            all.add(row);
            total += row.get("Amount").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.addProperty("Count", rows.size());
        data.addProperty("TotalAmount", total);
        data.add("Hongbaos", AppServer.page(all, request.intParam("pn", 1), request.intParam("pz", 20)));
        return data;
    }

    /** A red packet as the square lists it: its book's name and cover, and who sent it. */
    private static JsonObject hongBao(JsonObject item) throws IOException {
        JsonObject row = item.deepCopy();
        JsonObject book = Books.byId(item.get("BookId").getAsLong());
        row.addProperty("BookName", book == null ? "" : book.get("BookName").getAsString());
        row.addProperty("CoverUrl", AppServer.url() + "qdbimg/349573/" + item.get("BookId").getAsLong() + "/150");
        JsonObject user = new JsonObject();
        user.addProperty("UserName", row.remove("UserName").getAsString());
        user.addProperty("UserId", row.remove("UserId").getAsLong());
        row.add("UserInfoOfCreateHongbao", user);
        return row;
    }
}
