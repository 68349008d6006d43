/* Stand-in server (see AppServer): a book's discuss area (discuss.json): who may talk and with what rights, its
 * messages by page, a signed-in reader's message, its admins and the lowest fan level allowed to talk. What is sent
 * and changed is kept in memory while the server runs. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DiscussRoutes {
    /** Each area as it is now (the data file's, changed by what was sent and set), by book id. */
    private static final Map<Long, JsonObject> areas = new HashMap<>();
    private static long nextId = 100000;

    private DiscussRoutes() {
    }

    static void register() {
        // The area's settings and the reader's rights there: a signed-in reader talks; the book's author has power
        // type 0, its admins 1, the others 2.
        AppServer.route("Atom.axd/Api/HongBaoChat/GetHongBaoChatConf", request -> {
            JsonObject area = area(request.longParam("bookId", 0));
            if (area == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject user = LoginRoutes.signedInUser();
            JsonObject data = new JsonObject();
            data.add("OnLineNum", area.get("OnLineNum"));
            data.add("IgnoreFansLevel", area.get("IgnoreFansLevel"));
            data.addProperty("IgnoreFansLevelText", levelName(area.get("IgnoreFansLevel").getAsInt()));
            data.addProperty("CurrentAdminCount", area.getAsJsonArray("AdminIds").size());
            data.add("MaxAdminCount", area.get("MaxAdminCount"));
            data.addProperty("CanTalk", user == null ? 0 : 1);
            data.addProperty("Message", user == null ? "登录后参与讨论" : "");
            if (user != null) {
                JsonObject speaker = speaker(area, user.get("UserId").getAsLong());
                data.add("PowerType", speaker.get("PowerType"));
                data.add("FansLevel", speaker.get("Level"));
                data.add("Fans", speaker.get("FansLevel"));
            }
            return AppServer.ok(data);
        });
        // A page of the area's messages, newest first: all of them (Type 0) or the red packets (Type 1).
        AppServer.route("Atom.axd/Api/HongBaoChat/GetList", request -> {
            JsonObject area = area(request.longParam("BookId", 0));
            if (area == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject user = LoginRoutes.signedInUser();
            List<JsonObject> messages = new ArrayList<>();
            for (JsonElement element : area.getAsJsonArray("Messages")) {
                JsonObject message = element.getAsJsonObject();
                if (request.intParam("Type", 0) == 0 || message.get("Type").getAsInt() == 1) {
                    JsonObject row = message.deepCopy();
                    long userId = message.get("UserId").getAsLong();
                    row.add("BookId", area.get("BookId"));
                    row.addProperty("UserName", CommunityRoutes.nickName(userId));
                    row.addProperty("IsSelf", user != null && user.get("UserId").getAsLong() == userId ? 1 : 0);
                    JsonObject speaker = speaker(area, userId);
                    speaker.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                    messages.add(0, row);
                }
            }
            JsonArray all = new JsonArray();
            messages.forEach(all::add);
            return AppServer.ok(AppServer.page(all, request.intParam("PageIndex", 1), request.intParam("PageSize", 50)));
        });
        // A signed-in reader's message: kept, with its new id.
        AppServer.route("Atom.axd/Api/HongBaoChat/SendMessage", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(401, "请先登录");
            }
            JsonObject area = area(request.longParam("BookId", 0));
            String text = request.param("Message") == null ? "" : request.param("Message").trim();
            if (area == null || text.isEmpty()) {
                return AppServer.fail(-1, "参数错误");
            }
            JsonObject message = new JsonObject();
            synchronized (areas) {
                message.addProperty("Id", ++nextId);
            }
            message.add("UserId", user.get("UserId"));
            message.addProperty("Type", 0);
            message.addProperty("Message", text);
            message.addProperty("TimeSpan", System.currentTimeMillis());
            area.getAsJsonArray("Messages").add(message);
            JsonObject data = new JsonObject();
            data.add("Id", message.get("Id"));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/HongBaoChat/GetUserRole", request -> {
            JsonObject area = area(request.longParam("bookId", 0));
            return area == null ? AppServer.fail(-2, "书籍不存在")
                    : AppServer.ok(speaker(area, request.longParam("userId", 0)).get("PowerType"));
        });
        // The admins (with their names and fan levels) and the lowest fan level allowed to talk.
        AppServer.route("Atom.axd/Api/HongBaoChat/GetAdminList", request -> {
            JsonObject area = area(request.longParam("bookId", 0));
            if (area == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonArray admins = new JsonArray();
            for (JsonElement id : area.getAsJsonArray("AdminIds")) {
                JsonObject admin = new JsonObject();
                admin.add("UserId", id);
                admin.addProperty("NickName", CommunityRoutes.nickName(id.getAsLong()));
                admin.add("FansLevel", speaker(area, id.getAsLong()).get("FansLevel"));
                admins.add(admin);
            }
            JsonObject data = new JsonObject();
            data.add("Adminlist", admins);
            data.addProperty("IgnoreFansLevelText", levelName(area.get("IgnoreFansLevel").getAsInt()));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/HongBaoChat/GetFansLevelList",
                request -> AppServer.ok(AppServer.data("discuss.json").getAsJsonObject().get("FansLevels")));
        // The book's author (only) sets the lowest fan level and removes admins (operation 0); the count is answered.
        AppServer.route("Atom.axd/Api/HongBaoChat/SetLeastFansLevel", request -> {
            JsonObject area = authorsArea(request.longParam("bookId", 0));
            if (area == null) {
                return AppServer.fail(-1, "只有作者可以设置");
            }
            area.addProperty("IgnoreFansLevel", request.intParam("fansLevel", 0));
            JsonObject body = AppServer.ok(area.get("IgnoreFansLevel"));
            body.addProperty("Message", "设置成功");
            return body;
        });
        AppServer.route("Atom.axd/Api/HongbaoChat/SetAdmin", request -> {
            JsonObject area = authorsArea(request.longParam("bookId", 0));
            if (area == null) {
                return AppServer.fail(-1, "只有作者可以设置");
            }
            JsonArray admins = area.getAsJsonArray("AdminIds");
            for (int i = admins.size() - 1; i >= 0 && request.intParam("operation", -1) == 0; i--) {
                if (admins.get(i).getAsLong() == request.longParam("userId", 0)) {
                    admins.remove(i);
                }
            }
            JsonObject body = AppServer.ok(admins.size());
            body.addProperty("Message", "操作成功");
            return body;
        });
    }

    /** A book's area as it is now, or null when the book has none. */
    private static JsonObject area(long bookId) throws IOException {
        synchronized (areas) {
            if (areas.isEmpty()) {
                for (JsonElement area : AppServer.data("discuss.json").getAsJsonObject().getAsJsonArray("Areas")) {
                    areas.put(area.getAsJsonObject().get("BookId").getAsLong(), area.getAsJsonObject());
                }
            }
            return areas.get(bookId);
        }
    }

    /** The area of a book whose author is the signed-in reader, or null. */
    private static JsonObject authorsArea(long bookId) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject area = area(bookId);
        return user == null || area == null || speaker(area, user.get("UserId").getAsLong()).get("PowerType").getAsInt() != 0 ? null : area;
    }

    /** Who a user is in an area: PowerType (0 author, 1 admin, 2 reader), Level (-1 author, else the fan rank) and
     * FansLevel (its name). */
    private static JsonObject speaker(JsonObject area, long userId) throws IOException {
        JsonObject speaker = new JsonObject();
        JsonObject book = Books.byId(area.get("BookId").getAsLong());
        JsonObject author = AppServer.find(AppServer.data("community.json").getAsJsonObject().getAsJsonArray("Authors"), "UserId", userId);
        if (author != null && author.get("AuthorId").equals(book.get("AuthorId"))) {
            speaker.addProperty("PowerType", 0);
            speaker.addProperty("Level", -1);
            speaker.addProperty("FansLevel", "作者");
            return speaker;
        }
        boolean admin = false;
        for (JsonElement id : area.getAsJsonArray("AdminIds")) {
            admin |= id.getAsLong() == userId;
        }
        speaker.addProperty("PowerType", admin ? 1 : 2);
        JsonObject fan = AppServer.find(CommunityRoutes.fans(area.get("BookId").getAsLong()), "UserId", userId);
        speaker.addProperty("Level", fan == null ? 0 : fan.get("Rank").getAsInt());
        speaker.addProperty("FansLevel", fan == null ? "" : fan.get("RankName").getAsString());
        return speaker;
    }

    private static String levelName(int fansId) throws IOException {
        JsonObject level = AppServer.find(AppServer.data("discuss.json").getAsJsonObject().getAsJsonArray("FansLevels"), "FansId", fansId);
        return level == null ? "" : level.get("FansLevel").getAsString();
    }
}
