/* Stand-in server (see AppServer): the new book zone's 新书预告 tab, the coming books that authors announce, by site. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class NoticeRoutes {
    private NoticeRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/BookStore/GetNewBookNoticeByPage", r -> {
            JsonArray notices = new JsonArray();
            for (JsonElement e : AppServer.data("notices.json").getAsJsonArray()) {
                if (e.getAsJsonObject().get("SiteId").getAsInt() == r.intParam("sId", 0)) {
                    JsonObject notice = e.getAsJsonObject().deepCopy();
                    notice.addProperty("HasReminded", 0);
                    notices.add(notice);
                }
            }
            JsonObject data = new JsonObject();
            // The tab names the author of the site's first notice.
            data.addProperty("TopAuthor", notices.size() == 0 ? "" : notices.get(0).getAsJsonObject().get("AuthorName").getAsString());
            data.add("NoticeInfoList", AppServer.page(notices, r.intParam("page", 1), r.intParam("size", 20)));
            return AppServer.ok(data);
        });
    }
}
