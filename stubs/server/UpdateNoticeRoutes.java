/*
 * Stand-in server (see AppServer): the books whose updates the signed-in user is reminded of (data/update_notices.json),
 * by page, each with its newest chapter and when it came out.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class UpdateNoticeRoutes {
    private UpdateNoticeRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/UpdateNotice/GetList", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject mine = AppServer.find(AppServer.data("update_notices.json").getAsJsonArray(), "UserId", user.get("UserId").getAsLong());
            JsonArray rows = new JsonArray();
            for (JsonElement id : mine == null ? new JsonArray() : mine.getAsJsonArray("BookIds")) {
                JsonObject book = Books.byId(id.getAsLong());
                JsonObject last = Books.storeItem(book);
                JsonObject row = new JsonObject();
                row.add("BookId", book.get("BookId"));
                row.add("BookName", book.get("BookName"));
                row.add("Author", book.get("Author"));
                row.addProperty("BookType", 1);
                row.addProperty("LastUpdateInfo", last.get("LastUpdateChapterName").getAsString() + " · "
                        + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(last.get("LastChapterUpdateTime").getAsLong())));
                rows.add(row);
            }
            return AppServer.ok(AppServer.page(rows, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        });
    }
}
