/*
 * Stand-in server (see AppServer): a book's book lists. The lists that hold a book, the signed-in user's own lists as
 * a book's detail offers them (whether the book can still go in), adding a book to one of them, and a list's flowers.
 * booklist_flowers.json holds the flowers sent to the lists (Flowers: by list, who sent how many) and the flower
 * gears that a sender picks from (Gears: flowers and their price in coins). Sending flowers costs coins and the
 * balance stays 0 (see ChargeRoutes), so no flowers are ever sent: the app asks the user to charge first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;

final class BookListRoutes {
    private BookListRoutes() {
    }

    static void register() {
        // The lists that hold the book, each with the words it gives the book.
        AppServer.route("argus/api/v1/booklist/getrelation", r -> {
            JsonArray lists = new JsonArray();
            for (JsonElement e : StoreRoutes.lists()) {
                JsonObject held = AppServer.find(e.getAsJsonObject().getAsJsonArray("Books"), "BookId", r.longParam("bookId", 0));
                if (held != null) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.add("BookIntroWords", held.get("BookBriefWords"));
                    row.addProperty("BookCount", row.getAsJsonArray("Books").size());
                    lists.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("BookLists", AppServer.page(lists, r.intParam("page", 1), r.intParam("size", 3)));
            data.addProperty("Count", lists.size());
            return AppServer.ok(data);
        });
        // The user's own lists, for the book (id): a list that holds it already can't take it again.
        AppServer.route("Atom.axd/Api/BookList/GetMyCreateBookListInBookDetail", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray mine = new JsonArray();
            for (JsonElement e : StoreRoutes.lists()) {
                JsonObject list = e.getAsJsonObject();
                if (list.get("UserId").equals(user.get("UserId"))) {
                    boolean holds = AppServer.find(list.getAsJsonArray("Books"), "BookId", r.longParam("id", 0)) != null;
                    JsonObject row = new JsonObject();
                    row.add("id", list.get("Id"));
                    row.add("name", list.get("Name"));
                    row.add("authorId", list.get("AuthorId"));
                    row.add("authorName", list.get("AuthorName"));
                    row.addProperty("bookCount", list.getAsJsonArray("Books").size());
                    row.add("collectCount", list.get("CollectCount"));
                    row.addProperty("isAddBook", holds ? 0 : 1);
                    row.addProperty("isAddBookMsg", holds ? "已在书单中" : "");
                    mine.add(row);
                }
            }
            return AppServer.ok(mine);
        });
        AppServer.route("Atom.axd/Api/BookList/AddBook", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject list = AppServer.find(StoreRoutes.lists(), "Id", r.longParam("id", 0));
            if (list == null || !list.get("UserId").equals(user.get("UserId"))) {
                return AppServer.fail(-1, "只能向自己创建的书单添加书籍");
            }
            long bookId = r.longParam("bookid", 0);
            // The app sends the words URL-encoded inside the form (so encoded twice).
            String words = r.param("recom") == null ? "" : URLDecoder.decode(r.param("recom"), "UTF-8").trim();
            if (Books.byId(bookId) == null || words.isEmpty()) {
                return AppServer.fail(-1, words.isEmpty() ? "推荐语不能为空" : "书籍不存在");
            }
            JsonArray books = list.getAsJsonArray("Books");
            synchronized (books) {
                if (AppServer.find(books, "BookId", bookId) != null) {
                    return AppServer.fail(-1, "书籍已在书单中");
                }
                JsonObject book = new JsonObject();
                book.addProperty("BookId", bookId);
                book.addProperty("BookBriefWords", words);
                books.add(book);
            }
            return AppServer.ok(new JsonObject());
        });
        // A list's words and what sending it flowers takes: the gears and the user's balance.
        AppServer.route("argus/api/v1/booklist/getBookListInfo", r -> {
            JsonObject list = AppServer.find(StoreRoutes.lists(), "Id", r.longParam("bookListId", 0));
            if (list == null) {
                return AppServer.fail(-1, "书单不存在");
            }
            JsonObject data = new JsonObject();
            data.add("Des", list.get("Des"));
            data.addProperty("ForwardWords", list.has("ForwardWords") ? list.get("ForwardWords").getAsString() : "");
            data.addProperty("FlowerUserCount", flowers(list.get("Id").getAsLong()).size());
            data.addProperty("Balance", 0);
            data.add("GearList", AppServer.data("booklist_flowers.json").getAsJsonObject().get("Gears"));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booklist/getGuestBookListFlowerList", BookListRoutes::flowerList);
        AppServer.route("argus/api/v1/booklist/getMasterBookListFlowerList", BookListRoutes::flowerList);
    }

    /** Who sent a list flowers, and how many, a page at a time; the signed-in user's own among them. */
    private static JsonObject flowerList(AppServer.Request r) throws IOException {
        JsonObject list = AppServer.find(StoreRoutes.lists(), "Id", r.longParam("bookListId", 0));
        if (list == null) {
            return AppServer.fail(-1, "书单不存在");
        }
        JsonArray senders = flowers(list.get("Id").getAsLong());
        JsonObject user = LoginRoutes.signedInUser();
        JsonObject data = new JsonObject();
        data.add("FlowerCount", list.get("FlowerCount"));
        data.addProperty("FlowerUserCount", senders.size());
        JsonObject mine = user == null ? null : AppServer.find(senders, "UserId", user.get("UserId").getAsLong());
        if (mine != null) {
            JsonObject my = new JsonObject();
            my.add("FlowerCount", mine.get("FlowerCount"));
            data.add("MyFlower", my);
        }
        data.add("FlowerBeans", AppServer.page(senders, r.intParam("page", 1), r.intParam("size", 20)));
        return AppServer.ok(data);
    }

    /** The senders of a list's flowers. */
    static JsonArray flowers(long listId) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement e : AppServer.data("booklist_flowers.json").getAsJsonObject().getAsJsonArray("Flowers")) {
            if (e.getAsJsonObject().get("ListId").getAsLong() == listId) {
                rows.add(e);
            }
        }
        return rows;
    }
}
