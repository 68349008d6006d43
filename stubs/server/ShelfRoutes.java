/* Stand-in server (see AppServer): the shelf's quick look at one book (its dialog on a long press). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ShelfRoutes {
    private ShelfRoutes() {
    }

    static void register() {
        // The book's row with its last chapter; the signed-in user's tickets and fan rank are not kept here.
        AppServer.route("argus/api/v1/interaction/getbookshelfquickinfo", r -> {
            JsonObject book = Books.byId(r.longParam("bookId", 0));
            if (book == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject info = book.deepCopy();
            info.remove("Volumes");
            info.remove("Chapters");
            JsonArray chapters = book.getAsJsonArray("Chapters");
            JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
            info.add("LastUpdateChapterID", last.get("c"));
            info.add("LastUpdateChapterName", last.get("n"));
            info.add("LastChapterUpdateTime", last.get("t"));
            return AppServer.ok(info);
        });
    }
}
