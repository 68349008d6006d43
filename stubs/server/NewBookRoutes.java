/*
 * Stand-in server (see AppServer): new books. The new book zone's 新书预告 tab (the coming books that authors announce,
 * data/notices.json) and the 三江 page's weekly recommendations (the site's books by the week their first chapter came
 * out, the latest week first, one week a page).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

final class NewBookRoutes {
    private NewBookRoutes() {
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
        AppServer.route("Atom.axd/Api/Recommend/GetSanJiangRecommend", r -> {
            // Groups 1 (三江推荐) and 4 (新书推荐) are the boys' site's, 2 (清韵推荐) and 3 (新书推荐) the girls'.
            int group = r.intParam("groupID", 0);
            if (group < 1 || group > 4) {
                return AppServer.fail(-2, "分组不存在");
            }
            TreeMap<Long, List<JsonObject>> weeks = new TreeMap<>();
            for (JsonElement e : Books.bySite(group == 1 || group == 4 ? 0 : 1)) {
                JsonObject book = e.getAsJsonObject();
                weeks.computeIfAbsent(weekStart(firstChapterTime(book)), k -> new ArrayList<>()).add(book);
            }
            JsonObject data = new JsonObject();
            JsonArray rows = new JsonArray();
            List<Long> latestFirst = new ArrayList<>(weeks.descendingKeySet());
            int index = r.intParam("pageIndex", 1) - 1;
            if (index >= 0 && index < latestFirst.size()) {
                long start = latestFirst.get(index);
                List<JsonObject> books = weeks.get(start);
                if (group == 1 || group == 2) {
                    books.sort((a, b) -> Long.compare(b.get("BssRecomTotal").getAsLong(), a.get("BssRecomTotal").getAsLong()));
                } else {
                    books.sort((a, b) -> Long.compare(firstChapterTime(b), firstChapterTime(a)));
                }
                for (JsonObject book : books) {
                    rows.add(Books.storeItem(book));
                }
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                data.addProperty("Week", "第" + (latestFirst.size() - index) + "期");
                data.addProperty("StartDate", day.format(start));
                data.addProperty("EndDate", day.format(start + 6 * 24 * 3600 * 1000L));
            }
            data.add("BookInfos", rows);
            return AppServer.ok(data);
        });
    }

    private static long firstChapterTime(JsonObject book) {
        return book.getAsJsonArray("Chapters").get(0).getAsJsonObject().get("t").getAsLong();
    }

    /** The Monday that starts the week of the time. */
    private static long weekStart(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return day.getTimeInMillis();
    }
}
