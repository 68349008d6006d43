/* Stand-in server (see AppServer): the comic squares (data/comic_square.json: their buttons and lists, the update log by the comics' weekdays, the topics), a comic's info, its sections, the addresses of their page pictures and the comics its readers also read (data/comics.json; the pictures are served from data/comic/). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ComicRoutes {
    private static final String API = "Atom.axd/Api/";

    private ComicRoutes() {
    }

    static void register() {
        AppServer.route(API + "ComicSquare/GetSquare", request -> {
            int id = request.intParam("id", 1);
            JsonObject square = AppServer.data("comic_square.json").getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            JsonArray items = new JsonArray();
            for (JsonElement element : square.getAsJsonArray("Lists")) {
                JsonObject list = element.getAsJsonObject();
                if (list.get("SquareId").getAsInt() == id) {
                    // The square shows the first of a list's comics ("Shown", else all); 更多 shows the rest.
                    int shown = list.has("Shown") ? list.get("Shown").getAsInt() : Integer.MAX_VALUE;
                    items.add(list.has("CmIds") ? squareItem(list, 1, shown) : updateLog(list));
                }
            }
            data.add("ItemList", items);
            JsonArray buttons = new JsonArray();
            for (JsonElement button : square.getAsJsonArray("Buttons")) {
                if (button.getAsJsonObject().get("SquareId").getAsInt() == id) {
                    buttons.add(button);
                }
            }
            data.add("OperateItemList", buttons);
            JsonObject updates = new JsonObject();
            for (int offset = 0; offset < 7; offset++) {
                updates.add(String.valueOf(offset), updatedOn(offset));
            }
            data.add("UpdateMap", updates);
            return AppServer.ok(data);
        });
        AppServer.route(API + "ComicSquare/GetSquareItemDetails", request -> {
            JsonObject item = AppServer.find(lists(), "Id", request.longParam("itemId", -1));
            return item == null || !item.has("CmIds") ? AppServer.fail(-1, "no such list")
                    : AppServer.ok(squareItem(item, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        });
        AppServer.route(API + "ComicSquare/GetRecentUpdate", request -> {
            JsonArray updated = updatedOn(request.intParam("offset", 0));
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", updated.size());
            data.add("Data", AppServer.page(updated, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route(API + "ComicSquare/GetTopicList", request -> {
            JsonArray topics = new JsonArray();
            for (JsonElement element : topics()) {
                JsonObject topic = element.getAsJsonObject().deepCopy();
                topic.remove("Comics");
                topic.addProperty("ActionUrl", "QDReader://Comic/ComicTopicDetail?query={\"topicId\":" + topic.get("Id").getAsLong() + "}");
                topics.add(topic);
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", topics.size());
            data.add("Data", AppServer.page(topics, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route(API + "ComicSquare/GetTopicDetails", request -> {
            JsonObject topic = AppServer.find(topics(), "Id", request.longParam("topicId", -1));
            if (topic == null) {
                return AppServer.fail(-1, "no such topic");
            }
            JsonObject data = topic.deepCopy();
            JsonArray modules = new JsonArray();
            for (JsonElement element : data.remove("Comics").getAsJsonArray()) {
                JsonObject comic = comic(element.getAsJsonObject().get("CmId").getAsLong());
                if (comic != null) {
                    JsonObject module = new JsonObject();
                    // Type 0: a comic with the topic's word on it.
                    module.addProperty("Type", 0);
                    module.add("ComicInfo", info(comic));
                    module.add("Recommendation", element.getAsJsonObject().get("Recommendation"));
                    modules.add(module);
                }
            }
            data.add("ModuleList", modules);
            return AppServer.ok(data);
        });
        AppServer.route(API + "Comic/GetIntelligentData", request -> {
            long cmId = request.longParam("cmId", -1);
            if (comic(cmId) == null) {
                return AppServer.fail(-1, "no such comic");
            }
            // Readers of this comic also read the others, the most read first.
            List<JsonObject> others = new ArrayList<>();
            for (JsonElement element : AppServer.data("comics.json").getAsJsonArray()) {
                if (element.getAsJsonObject().get("CmId").getAsLong() != cmId) {
                    others.add(info(element.getAsJsonObject()));
                }
            }
            others.sort((a, b) -> Long.compare(b.get("ReadAll").getAsLong(), a.get("ReadAll").getAsLong()));
            JsonArray all = new JsonArray();
            others.forEach(all::add);
            JsonObject data = new JsonObject();
            data.add("Items", AppServer.page(all, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route(API + "Comic/GetComicInfo", request -> {
            JsonObject comic = comic(request.longParam("cmId", -1));
            return comic == null ? AppServer.fail(-1, "no such comic") : AppServer.ok(info(comic));
        });
        AppServer.route(API + "Comic/GetFullSecionList", request -> {
            JsonObject comic = comic(request.longParam("cmId", -1));
            return comic == null ? AppServer.fail(-1, "no such comic") : AppServer.ok(comic.getAsJsonArray("Sections"));
        });
        AppServer.route(API + "Comic/GetSubscriptionInfo", request -> {
            JsonObject comic = comic(request.longParam("cmId", -1));
            if (comic == null) {
                return AppServer.fail(-1, "no such comic");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : comic.getAsJsonArray("Sections")) {
                JsonObject status = new JsonObject();
                status.add("SectionId", element.getAsJsonObject().get("SectionId"));
                // Nothing is bought: the pay stand-in answers unpaid (free sections read without buying).
                status.addProperty("BuyStatus", 2);
                list.add(status);
            }
            JsonObject data = new JsonObject();
            data.add("SectionBuyStatusList", list);
            return AppServer.ok(data);
        });
        AppServer.route(API + "Comic/GetContent", request -> {
            long cmId = request.longParam("cmId", -1);
            long sectionId = request.longParam("sectionId", -1);
            JsonObject comic = comic(cmId);
            JsonObject section = comic == null ? null : AppServer.find(comic.getAsJsonArray("Sections"), "SectionId", sectionId);
            if (section == null) {
                return AppServer.fail(-1, "no such section");
            }
            JsonArray pics = new JsonArray();
            for (int i = 1; i <= section.get("PageCount").getAsInt(); i++) {
                JsonObject pic = new JsonObject();
                pic.addProperty("SectionId", String.valueOf(sectionId));
                pic.addProperty("PicId", sectionId + "_" + i);
                pic.addProperty("ImgUrl", AppServer.url() + "comic/" + cmId + "/" + sectionId + "/" + i + ".png");
                pic.addProperty("ComicId", String.valueOf(cmId));
                pics.add(pic);
            }
            return AppServer.ok(pics);
        });
    }

    private static JsonArray lists() throws IOException {
        return AppServer.data("comic_square.json").getAsJsonObject().getAsJsonArray("Lists");
    }

    private static JsonArray topics() throws IOException {
        return AppServer.data("comic_square.json").getAsJsonObject().getAsJsonArray("Topics");
    }

    /** The comics that update on the weekday this many days before today (their "UpdateDays", Monday 1 to Sunday 7). */
    private static JsonArray updatedOn(int daysAgo) throws IOException {
        int weekday = LocalDate.now().minusDays(daysAgo).getDayOfWeek().getValue();
        JsonArray updated = new JsonArray();
        for (JsonElement element : AppServer.data("comics.json").getAsJsonArray()) {
            JsonObject comic = element.getAsJsonObject();
            if (comic.has("UpdateDays") && comic.getAsJsonArray("UpdateDays").contains(new JsonPrimitive(weekday))) {
                updated.add(info(comic));
            }
        }
        return updated;
    }

    /** The update log's list: its total is the number of comics that update in a week. */
    private static JsonObject updateLog(JsonObject list) throws IOException {
        JsonObject result = list.deepCopy();
        Set<JsonElement> comics = new HashSet<>();
        for (int offset = 0; offset < 7; offset++) {
            updatedOn(offset).forEach(comics::add);
        }
        result.addProperty("TotalCount", comics.size());
        return result;
    }

    static JsonObject comic(long cmId) throws IOException {
        return AppServer.find(AppServer.data("comics.json").getAsJsonArray(), "CmId", cmId);
    }

    /** The comic as its info reads: the data's fields, its section count and last section, its cover here. */
    static JsonObject info(JsonObject comic) {
        JsonObject info = comic.deepCopy();
        JsonArray sections = info.remove("Sections").getAsJsonArray();
        JsonObject last = sections.get(sections.size() - 1).getAsJsonObject();
        info.addProperty("SectionCount", sections.size());
        info.add("LastUpdateSectionId", last.get("SectionId"));
        info.add("LastUpdateSectionName", last.get("SectionName"));
        info.add("LastUpdateSectionUpdateTime", last.get("UpdateTime"));
        info.addProperty("CoverUrl", AppServer.url() + "qdbimg/349573/m_" + comic.get("CmId").getAsLong() + "/300");
        for (JsonElement image : info.has("IntroImages") ? info.getAsJsonArray("IntroImages") : new JsonArray()) {
            for (String key : new String[]{"Img", "ImgPreview"}) {
                image.getAsJsonObject().addProperty(key, AppServer.url() + image.getAsJsonObject().get(key).getAsString());
            }
        }
        if (!info.has("BuyType")) {
            info.addProperty("BuyType", 1);
        }
        if (!info.has("CheckLevel")) {
            info.addProperty("CheckLevel", "0");
        }
        return info;
    }

    /** A square list with one page of its comics as RecommendList. */
    private static JsonObject squareItem(JsonObject item, int pageIndex, int pageSize) throws IOException {
        JsonObject result = item.deepCopy();
        JsonArray ids = result.remove("CmIds").getAsJsonArray();
        JsonArray books = new JsonArray();
        for (JsonElement id : AppServer.page(ids, pageIndex, pageSize)) {
            JsonObject comic = comic(id.getAsLong());
            if (comic != null) {
                books.add(info(comic));
            }
        }
        result.addProperty("TotalCount", ids.size());
        result.add("RecommendList", books);
        return result;
    }
}
