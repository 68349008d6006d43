/* Stand-in server (see AppServer): the paths of messages (messages.json), red packets (hongbao.json), a book's honours (books.json) and the help and rule pages (web/). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CommunityRoutes {
    /** The comments sent on each dynamic (by its id) and the dynamics published while the server runs. */
    private static final Map<Long, JsonArray> addedComments = new HashMap<>();
    private static final JsonArray addedTalks = new JsonArray();

    private CommunityRoutes() {
    }

    static void register() {
        registerPeople();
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
        // Sending an ordinary red packet (signed in): the kinds a book offers, the rules and words, a send's id, then
        // the send. Nobody here has paid money in: every send ends at 余额不足, and no money moves.
        AppServer.route("Atom.axd/Api/HongBao/Get", request -> request.param("hongBaoId") != null ? RedPacketRoutes.hongBao(request) : Books.byId(request.longParam("bookId", 0)) == null
                ? AppServer.fail(-2, "书籍不存在") : AppServer.ok(AppServer.data("hongbao.json").getAsJsonObject().get("Types")));
        AppServer.route("Atom.axd/Api/HongBao/GetHongBaoConfInfo", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject data = AppServer.data("hongbao.json").getAsJsonObject().getAsJsonObject("Rule").deepCopy();
            data.addProperty("GetRuleType", request.intParam("getRuleType", 0));
            data.addProperty("AcoinBalance", 0);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/HongBao/GetHongBaoUUID", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("UniqueID", String.valueOf(System.nanoTime()));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/HongBao/AddHongBao", request -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            long total = request.longParam("totalMoney", 0);
            if (Books.byId(request.longParam("bookId", 0)) == null || total <= 0 || request.longParam("totalCount", 0) <= 0) {
                return AppServer.fail(-1, "参数错误");
            }
            JsonObject body = AppServer.fail(-3000007, "余额不足");
            body.addProperty("Title", "余额不足");
            body.addProperty("GiftMsg", "发出 " + total + " 点需要先充值，当前余额 0 点");
            body.addProperty("BtnText", "去充值");
            body.addProperty("ActionUrl", "QDReader://Mcms/Recharge?fromType=1");
            return body;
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
        // The message service's push host: the push stand-in (PushServer), which confirms where the reader is.
        AppServer.route("Atom.axd/Api/Message/GetPushHost", request -> AppServer.ok(PushServer.url()));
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

    /** The people around the books (community.json): a book's fans and roles, the authors' pages. */
    private static void registerPeople() {
        // A book's fans by their fan value, a page at a time, with the number of all its fans.
        AppServer.route("Atom.axd/Api/BookStore/GetBookFansList", request -> {
            if (Books.byId(request.longParam("bookId", 0)) == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonArray fans = fans(request.longParam("bookId", 0));
            JsonObject body = AppServer.ok(AppServer.page(fans, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            body.addProperty("TotalCount", fans.size());
            return body;
        });
        // The fans who hold a fame of the book (gold, silver, top fan, ticket king).
        AppServer.route("Atom.axd/Api/BookStore/GetBookFansFames", request -> {
            JsonArray fames = new JsonArray();
            for (JsonElement fan : fans(request.longParam("bookId", 0))) {
                if (fan.getAsJsonObject().has("FameType")) {
                    fames.add(fan);
                }
            }
            return AppServer.ok(fames);
        });
        // The signed-in reader's own fan value and place among the book's fans (0 when not a fan).
        AppServer.route("argus/api/v1/bookdetail/getuserbookfansvalue", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject value = new JsonObject();
            value.addProperty("Amount", 0);
            value.addProperty("FansRank", 0);
            JsonObject fan = AppServer.find(fans(request.longParam("bookId", 0)), "UserId", user.get("UserId").getAsLong());
            if (fan != null) {
                value.add("Amount", fan.get("Amount"));
                value.add("FansRank", fan.get("OrderId"));
                value.add("Rank", fan.get("Rank"));
                value.add("RankName", fan.get("RankName"));
            }
            return AppServer.ok(value);
        });
        // A book's roles, a page at a time, with the number of all of them.
        AppServer.route("argus/api/v1/bookrole/getroleinfolist", request -> {
            if (Books.byId(request.longParam("bookId", 0)) == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonArray roles = roles(request.longParam("bookId", 0));
            JsonObject data = new JsonObject();
            data.add("Items", AppServer.page(roles, request.intParam("page", 1), request.intParam("count", 20)));
            data.addProperty("TotalCount", roles.size());
            return AppServer.ok(data);
        });
        // An author's page, by author id or by the author's user id: who they are and their books.
        AppServer.route("argus/api/v1/user/getuserpageinfo", request -> {
            JsonObject author = AppServer.find(community().getAsJsonArray("Authors"), "AuthorId", request.longParam("authorId", 0));
            if (author == null) {
                author = AppServer.find(community().getAsJsonArray("Authors"), "UserId", request.longParam("userId", 0));
            }
            if (author == null) {
                return AppServer.fail(-2, "作者不存在");
            }
            JsonArray books = new JsonArray();
            for (JsonElement book : Books.all()) {
                if (book.getAsJsonObject().get("AuthorId").equals(author.get("AuthorId"))) {
                    books.add(Books.storeItem(book.getAsJsonObject()));
                }
            }
            JsonObject authorBooks = new JsonObject();
            authorBooks.addProperty("Count", books.size());
            authorBooks.add("BookList", books);
            // The readers who hold the author's fan title: the fans of the author's books.
            JsonArray fans = authorFans(author.get("AuthorId").getAsLong());
            JsonArray heads = new JsonArray();
            fans.forEach(fan -> heads.add(fan.getAsJsonObject().get("FansImg")));
            JsonObject title = new JsonObject();
            title.add("TitleName", author.get("FansTitle"));
            title.addProperty("TitleCount", fans.size());
            title.add("HeadImages", heads);
            JsonObject data = new JsonObject();
            data.add("AuthorTitle", title);
            data.add("AuthorInfo", author);
            data.add("AuthorBooks", authorBooks);
            return AppServer.ok(data);
        });
        // The fans who hold the author's fan title, a page at a time.
        AppServer.route("argus/api/v1/authortitle/getfans", request -> AppServer.ok(AppServer.page(
                authorFans(request.longParam("authorId", 0)), request.intParam("pageIndex", 1), request.intParam("pageSize", 20))));
        // A user's columns, newest first, a page (of 20) at a time.
        AppServer.route("argus/api/v1/column/getusercolumnlist", request -> {
            List<JsonObject> columns = new ArrayList<>();
            for (JsonElement column : community().getAsJsonArray("Columns")) {
                if (column.getAsJsonObject().get("UserId").getAsLong() == request.longParam("userId", 0)) {
                    columns.add(columnRow(column.getAsJsonObject()));
                }
            }
            columns.sort((a, b) -> Long.compare(b.get("UpdateTime").getAsLong(), a.get("UpdateTime").getAsLong()));
            JsonArray all = new JsonArray();
            columns.forEach(all::add);
            JsonObject data = new JsonObject();
            data.addProperty("Count", all.size());
            data.add("ColumnList", AppServer.page(all, request.intParam("pageIndex", 1), 20));
            return AppServer.ok(data);
        });
        // The special-column square: the best columns (most liked first) or the latest, a page at a time, with the
        // column writers and the topics.
        AppServer.route("argus/api/v1/columnsquare/getgoodcolumnlist", request -> AppServer.ok(columnSquare(request, "LikeCount")));
        AppServer.route("argus/api/v1/columnsquare/getlatestcolumnlist", request -> AppServer.ok(columnSquare(request, "UpdateTime")));
        // A column: its writer, title and topic, its text paragraph by paragraph with the books it names.
        AppServer.route("Atom.axd/Api/Column/GetColumnDetail", request -> {
            JsonObject column = AppServer.find(community().getAsJsonArray("Columns"), "ColumnId", request.longParam("columnId", 0));
            if (column == null) {
                return AppServer.fail(-2, "专栏不存在");
            }
            JsonArray content = new JsonArray();
            for (String paragraph : column.get("Content").getAsString().split("\n")) {
                JsonObject text = new JsonObject();
                text.addProperty("Type", 1);
                text.addProperty("Text", paragraph);
                content.add(text);
            }
            for (JsonElement bookId : column.getAsJsonArray("BookIds")) {
                JsonObject book = Books.byId(bookId.getAsLong());
                if (book != null) {
                    JsonObject text = new JsonObject();
                    text.addProperty("Type", 2);
                    text.addProperty("Text", Books.storeItem(book).toString());
                    content.add(text);
                }
            }
            JsonObject detail = new JsonObject();
            detail.add("columnId", column.get("ColumnId"));
            detail.add("authorId", column.get("UserId"));
            detail.add("authorName", column.get("NickName"));
            detail.add("title", column.get("Title"));
            detail.add("shortDes", column.get("ShortDes"));
            detail.addProperty("content", content.toString());
            detail.add("likeCount", column.get("LikeCount"));
            detail.add("commentCount", column.get("CommentCount"));
            detail.add("updateTime", column.get("UpdateTime"));
            detail.add("bookIds", column.get("BookIds"));
            detail.addProperty("originalFlag", 1);
            JsonObject topic = AppServer.find(community().getAsJsonArray("Topics"), "TopicId", column.get("TopicId").getAsLong());
            if (topic != null) {
                detail.add("topicId", topic.get("TopicId"));
                detail.add("topicName", topic.get("Title"));
            }
            ColumnRoleRoutes.addComments(detail);
            return AppServer.ok(detail);
        });
        // A user's dynamics (what they posted), newest first, a page at a time.
        AppServer.route("argus/api/v1/authortalk/getusertalklist", request -> {
            long userId = request.longParam("userId", 0);
            if (nickName(userId) == null) {
                return AppServer.fail(-2, "用户不存在");
            }
            List<JsonObject> talks = new ArrayList<>();
            for (JsonElement talk : talks()) {
                if (talk.getAsJsonObject().get("UserId").getAsLong() == userId) {
                    talks.add(talkRow(talk.getAsJsonObject()));
                }
            }
            talks.sort((a, b) -> Long.compare(b.get("CreateTime").getAsLong(), a.get("CreateTime").getAsLong()));
            JsonArray all = new JsonArray();
            talks.forEach(all::add);
            JsonObject data = new JsonObject();
            data.addProperty("Count", all.size());
            data.add("AuthorTalkList", AppServer.page(all, request.intParam("pg", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
        // One dynamic (a micro-blog post) with its comments, oldest first, a page at a time.
        AppServer.route("argus/api/v1/authortalk/getcomments", request -> {
            JsonObject talk = AppServer.find(talks(), "TalkId", request.longParam("talkId", 0));
            return talk == null ? AppServer.fail(-2, "动态不存在") : AppServer.ok(talkDetail(talk, request));
        });
        // A feed of the people followed is a dynamic (its id the dynamic's): its detail is the same.
        AppServer.route("argus/api/v1/feeds/detailinfo", request -> {
            JsonObject talk = AppServer.find(talks(), "TalkId", request.longParam("feedId", 0));
            return talk == null ? AppServer.fail(-2, "动态不存在") : AppServer.ok(talkDetail(talk, request));
        });
        // A signed-in reader's new dynamic (text; its images' addresses in imglist): kept in memory.
        AppServer.route("argus/api/v1/authortalk/create", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            String content = request.param("content") == null ? "" : request.param("content").trim();
            if (content.isEmpty()) {
                return AppServer.fail(-1, "内容不能为空");
            }
            JsonObject talk = new JsonObject();
            boolean first = true;
            for (JsonElement other : talks()) {
                first &= other.getAsJsonObject().get("UserId").getAsLong() != user.get("UserId").getAsLong();
            }
            synchronized (addedTalks) {
                talk.addProperty("TalkId", 800000 + addedTalks.size());
                talk.add("UserId", user.get("UserId"));
                talk.addProperty("Content", content);
                talk.addProperty("CreateTime", System.currentTimeMillis());
                talk.addProperty("LikeCount", 0);
                talk.add("Comments", new JsonArray());
                talk.add("ImageList", CosRoutes.imageList(request.param("imglist")));
                addedTalks.add(talk);
            }
            JsonObject data = new JsonObject();
            data.add("TalkId", talk.get("TalkId"));
            data.addProperty("IsFirstCreate", first ? 1 : 0);
            JsonObject body = AppServer.ok(data);
            body.addProperty("Message", "发布成功");
            return body;
        });
        // A signed-in reader's comment on a dynamic (a reply names its parent comment): kept in memory, after the others.
        AppServer.route("argus/api/v1/feeds/comment", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject talk = AppServer.find(talks(), "TalkId", request.longParam("feedId", 0));
            String content = request.param("content") == null ? "" : request.param("content").trim();
            if (talk == null || content.isEmpty()) {
                return AppServer.fail(-1, "参数错误");
            }
            JsonObject comment = new JsonObject();
            synchronized (addedComments) {
                comment.addProperty("CommentId", 700000 + addedComments.size());
                comment.add("UserId", user.get("UserId"));
                comment.addProperty("Content", content);
                comment.addProperty("CreateTime", System.currentTimeMillis());
                comment.addProperty("ParentId", request.longParam("parentId", 0));
                addedComments.computeIfAbsent(talk.get("TalkId").getAsLong(), id -> new JsonArray()).add(comment);
            }
            JsonObject body = AppServer.ok(comment);
            body.addProperty("Message", "评论成功");
            return body;
        });
        // A role of a book: who it is, its tags and its story so far (none told yet).
        AppServer.route("argus/api/v1/bookrole/getroledetails", request -> {
            JsonObject book = Books.byId(request.longParam("bookId", 0));
            JsonObject role = book == null ? null : AppServer.find(roles(book.get("BookId").getAsLong()), "RoleId", request.longParam("roleId", 0));
            if (role == null) {
                return AppServer.fail(-2, "角色不存在");
            }
            JsonObject tags = new JsonObject();
            tags.addProperty("Title", "角色标签");
            tags.addProperty("TotalCount", role.getAsJsonArray("TagList").size());
            tags.addProperty("UserCount", 0);
            tags.add("Items", role.get("TagList"));
            JsonObject stories = new JsonObject();
            stories.addProperty("Title", "大事记");
            stories.addProperty("StoryCount", 0);
            stories.add("StoryInfoList", new JsonArray());
            JsonObject detail = role.deepCopy();
            detail.remove("TagList");
            detail.add("BookName", book.get("BookName"));
            detail.add("TagInfo", tags);
            detail.add("StoryInfo", stories);
            ColumnRoleRoutes.addRoleParts(detail);
            return AppServer.ok(detail);
        });
        // What the book lists the signed-in reader follows added lately, newest first, a page at a time: each with its
        // list (its name, owner and books) and the book added.
        AppServer.route("argus/api/v1/feeds/booklist", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject follows = AppServer.find(community().getAsJsonArray("BookListFollows"), "UserId", user.get("UserId").getAsLong());
            List<JsonObject> updates = new ArrayList<>();
            for (JsonElement element : community().getAsJsonArray("BookListUpdates")) {
                JsonObject update = element.getAsJsonObject();
                if (follows != null && follows.getAsJsonArray("ListIds").contains(update.get("ListId"))) {
                    updates.add(bookListUpdate(update));
                }
            }
            updates.sort((a, b) -> Long.compare(b.get("Time").getAsLong(), a.get("Time").getAsLong()));
            JsonArray all = new JsonArray();
            updates.forEach(all::add);
            return AppServer.ok(AppServer.page(all, request.intParam("pg", 1), request.intParam("pz", 20)));
        });
        // The people the signed-in reader follows, a page at a time: authors carry their author id.
        AppServer.route("argus/api/v1/feeds/getfavorlist", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray followed = new JsonArray();
            JsonObject follows = AppServer.find(community().getAsJsonArray("Follows"), "UserId", user.get("UserId").getAsLong());
            for (JsonElement id : follows == null ? new JsonArray() : follows.getAsJsonArray("Follows")) {
                JsonObject row = new JsonObject();
                row.add("UserId", id);
                row.addProperty("Name", nickName(id.getAsLong()));
                JsonObject author = AppServer.find(community().getAsJsonArray("Authors"), "UserId", id.getAsLong());
                if (author != null) {
                    row.add("AuthorId", author.get("AuthorId"));
                }
                followed.add(row);
            }
            return AppServer.ok(AppServer.page(followed, request.intParam("pg", 1), request.intParam("pz", 20)));
        });
    }

    /** A dynamic with a page of its comments (pg, pz), oldest first. */
    private static JsonObject talkDetail(JsonObject talk, AppServer.Request request) throws IOException {
        JsonArray comments = new JsonArray();
        for (JsonElement element : comments(talk)) {
            JsonObject comment = element.getAsJsonObject();
            JsonObject user = new JsonObject();
            user.add("UserId", comment.get("UserId"));
            user.addProperty("Name", nickName(comment.get("UserId").getAsLong()));
            JsonObject row = new JsonObject();
            row.add("Id", comment.get("CommentId"));
            row.add("Content", comment.get("Content"));
            row.add("CreateTime", comment.get("CreateTime"));
            row.addProperty("LikeCount", 0);
            row.add("UserInfo", user);
            comments.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("AuthorTalk", talkRow(talk));
        data.add("BetterCommentList", new JsonArray());
        data.add("CommentList", AppServer.page(comments, request.intParam("pg", 1), request.intParam("pz", 20)));
        return data;
    }

    /** The fans of an author's books, each once, by the largest fan value first: their name and head image. */
    private static JsonArray authorFans(long authorId) throws IOException {
        List<JsonObject> fans = new ArrayList<>();
        for (JsonElement book : Books.all()) {
            if (book.getAsJsonObject().get("AuthorId").getAsLong() == authorId) {
                for (JsonElement fan : fans(book.getAsJsonObject().get("BookId").getAsLong())) {
                    fans.add(fan.getAsJsonObject());
                }
            }
        }
        fans.sort((a, b) -> Long.compare(b.get("Amount").getAsLong(), a.get("Amount").getAsLong()));
        JsonArray rows = new JsonArray();
        Set<Long> seen = new HashSet<>();
        for (JsonObject fan : fans) {
            if (seen.add(fan.get("UserId").getAsLong())) {
                JsonObject row = new JsonObject();
                row.add("UserId", fan.get("UserId"));
                row.add("FansName", fan.get("NickName"));
                row.addProperty("FansImg", "");
                rows.add(row);
            }
        }
        return rows;
    }

    /** The dynamics: the data file's, then those published since the server started. */
    private static JsonArray talks() throws IOException {
        JsonArray talks = community().getAsJsonArray("Talks");
        synchronized (addedTalks) {
            talks.addAll(addedTalks);
        }
        return talks;
    }

    /** A dynamic's comments: the data file's, then those sent since the server started. */
    private static JsonArray comments(JsonObject talk) {
        JsonArray comments = talk.getAsJsonArray("Comments").deepCopy();
        synchronized (addedComments) {
            comments.addAll(addedComments.getOrDefault(talk.get("TalkId").getAsLong(), new JsonArray()));
        }
        return comments;
    }

    /** A book list's update as the feeds read it: who added what to which list, with the list's words on it. */
    private static JsonObject bookListUpdate(JsonObject update) throws IOException {
        JsonObject list = AppServer.find(AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Lists"), "Id", update.get("ListId").getAsLong());
        JsonObject book = Books.byId(update.get("BookId").getAsLong());
        JsonArray bookIds = new JsonArray();
        list.getAsJsonArray("Books").forEach(b -> bookIds.add(b.getAsJsonObject().get("BookId")));
        JsonObject entity = new JsonObject();
        entity.add("Id", list.get("Id"));
        entity.add("BookListName", list.get("Name"));
        entity.add("OwnerName", list.get("AuthorName"));
        entity.addProperty("BookCount", bookIds.size());
        entity.add("FavorCount", list.get("CollectCount"));
        entity.add("BookIds", bookIds);
        JsonObject added = new JsonObject();
        added.add("BookId", book.get("BookId"));
        added.add("BookName", book.get("BookName"));
        added.add("AuthorName", book.get("Author"));
        added.add("BookStatus", book.get("BookStatus"));
        added.add("CategoryName", book.get("CategoryName"));
        added.addProperty("WordsCount", Books.words(book));
        added.add("Description", book.get("Description"));
        for (JsonElement listed : list.getAsJsonArray("Books")) {
            if (listed.getAsJsonObject().get("BookId").equals(book.get("BookId"))) {
                added.add("Recommendation", listed.getAsJsonObject().get("BookBriefWords"));
            }
        }
        JsonArray books = new JsonArray();
        books.add(added);
        JsonObject bookList = new JsonObject();
        bookList.add("BookListEntity", entity);
        bookList.add("BookInfoList", books);
        JsonObject owner = new JsonObject();
        owner.add("UserId", list.get("UserId"));
        owner.add("Name", list.get("AuthorName"));
        JsonObject row = new JsonObject();
        row.addProperty("Id", update.get("ListId").getAsLong() * 100000 + update.get("BookId").getAsLong());
        row.add("Time", update.get("Time"));
        row.addProperty("FeedTitle", "更新了书单《" + list.get("Name").getAsString() + "》");
        row.add("UserInfo", owner);
        row.add("BookList", bookList);
        return row;
    }

    /** A dynamic as the lists read it: its text, time, counts and who posted it. */
    private static JsonObject talkRow(JsonObject talk) throws IOException {
        JsonObject user = new JsonObject();
        user.add("UserId", talk.get("UserId"));
        user.addProperty("Name", nickName(talk.get("UserId").getAsLong()));
        JsonObject row = new JsonObject();
        row.add("TalkId", talk.get("TalkId"));
        row.add("Content", talk.get("Content"));
        row.add("CreateTime", talk.get("CreateTime"));
        row.add("LikeCount", talk.get("LikeCount"));
        row.addProperty("CommentCount", comments(talk).size());
        row.addProperty("IsLike", 0);
        row.add("UserInfo", user);
        row.add("ImageList", talk.get("ImageList"));
        return row;
    }

    /** The name a user goes by: a reader's nickname (users.json or made at first sign-in, a book's fans) or an author's name; null if unknown. */
    static String nickName(long userId) throws IOException {
        JsonObject user = LoginRoutes.byId(userId);
        if (user != null) {
            return user.get("NickName").getAsString();
        }
        JsonObject author = AppServer.find(community().getAsJsonArray("Authors"), "UserId", userId);
        if (author != null) {
            return author.get("AuthorName").getAsString();
        }
        JsonObject fan = AppServer.find(community().getAsJsonArray("Fans"), "UserId", userId);
        return fan == null ? null : fan.get("NickName").getAsString();
    }

    private static JsonObject columnSquare(AppServer.Request request, String order) throws IOException {
        List<JsonObject> columns = new ArrayList<>();
        Map<Long, JsonObject> writers = new LinkedHashMap<>();
        for (JsonElement element : community().getAsJsonArray("Columns")) {
            JsonObject column = element.getAsJsonObject();
            columns.add(columnRow(column));
            JsonObject writer = writers.computeIfAbsent(column.get("UserId").getAsLong(), id -> {
                JsonObject w = new JsonObject();
                w.addProperty("UserId", id);
                w.add("NickName", column.get("NickName"));
                w.addProperty("ColumnCount", 0);
                return w;
            });
            writer.addProperty("ColumnCount", writer.get("ColumnCount").getAsInt() + 1);
        }
        columns.sort((a, b) -> Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
        JsonArray sorted = new JsonArray();
        columns.forEach(sorted::add);
        JsonArray diarists = new JsonArray();
        writers.values().forEach(diarists::add);
        JsonObject diaristList = new JsonObject();
        diaristList.add("Data", diarists);
        JsonObject topicList = new JsonObject();
        topicList.add("Data", community().getAsJsonArray("Topics"));
        JsonObject data = new JsonObject();
        data.add("ColumnList", AppServer.page(sorted, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        data.add("DiaristList", diaristList);
        data.add("TopicList", topicList);
        return data;
    }

    /** A column as the lists read it: its writer as AuthorId and AuthorName, its counts (the square reads CommnetCount,
     * a home page CommentCount) and its short description. */
    private static JsonObject columnRow(JsonObject column) {
        JsonObject row = new JsonObject();
        row.add("ColumnId", column.get("ColumnId"));
        row.add("AuthorId", column.get("UserId"));
        row.add("AuthorName", column.get("NickName"));
        row.add("Title", column.get("Title"));
        row.add("ShortDes", column.get("ShortDes"));
        row.add("LikeCount", column.get("LikeCount"));
        row.add("CommnetCount", column.get("CommentCount"));
        row.add("CommentCount", column.get("CommentCount"));
        row.add("Description", column.get("ShortDes"));
        row.add("BookIds", column.get("BookIds"));
        row.add("UpdateTime", column.get("UpdateTime"));
        return row;
    }

    /** What a book's detail shows of its community: the number of fans with the first three, and its roles. */
    static void addToDetail(JsonObject detail) throws IOException {
        JsonArray fans = fans(detail.get("BookId").getAsLong());
        detail.addProperty("TotalFansCount", fans.size());
        detail.add("FansList", AppServer.page(fans, 1, 3));
        if (fans.size() > 0) {
            detail.add("BookFansUserName", fans.get(0).getAsJsonObject().get("NickName"));
            detail.add("BookFansRankName", fans.get(0).getAsJsonObject().get("RankName"));
        }
        JsonArray roles = roles(detail.get("BookId").getAsLong());
        detail.addProperty("TotalRoleCount", roles.size());
        detail.add("RoleList", AppServer.page(roles, 1, 5));
    }

    private static JsonObject community() throws IOException {
        return AppServer.data("community.json").getAsJsonObject();
    }

    /** A book's fans, the largest fan value first, numbered from 1 in OrderId. */
    static JsonArray fans(long bookId) throws IOException {
        List<JsonObject> fans = new ArrayList<>();
        for (JsonElement fan : community().getAsJsonArray("Fans")) {
            if (fan.getAsJsonObject().get("BookId").getAsLong() == bookId) {
                fans.add(fan.getAsJsonObject());
            }
        }
        fans.sort((a, b) -> Long.compare(b.get("Amount").getAsLong(), a.get("Amount").getAsLong()));
        JsonArray sorted = new JsonArray();
        for (JsonObject fan : fans) {
            fan.addProperty("OrderId", sorted.size() + 1);
            sorted.add(fan);
        }
        return sorted;
    }

    /** A book's roles as its lists read them, their tags named in TagList. */
    private static JsonArray roles(long bookId) throws IOException {
        JsonArray roles = new JsonArray();
        for (JsonElement element : community().getAsJsonArray("Roles")) {
            JsonObject role = element.getAsJsonObject();
            if (role.get("BookId").getAsLong() == bookId) {
                JsonArray tags = new JsonArray();
                for (JsonElement name : role.getAsJsonArray("Tags")) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("TagId", role.get("RoleId").getAsLong() * 10 + tags.size() + 1);
                    tag.add("RoleId", role.get("RoleId"));
                    tag.add("TagName", name);
                    tag.addProperty("Likes", 0);
                    tags.add(tag);
                }
                JsonObject row = role.deepCopy();
                row.remove("Tags");
                row.add("TagList", tags);
                roles.add(row);
            }
        }
        return roles;
    }
}
