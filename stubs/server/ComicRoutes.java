/* Stand-in server (see AppServer): the comic square (data/comic_square.json), a comic's info, its sections and the addresses of their page pictures (data/comics.json; the pictures are served from data/comic/). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class ComicRoutes {
    private static final String API = "Atom.axd/Api/";

    private ComicRoutes() {
    }

    static void register() {
        AppServer.route(API + "ComicSquare/GetSquare", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("id", request.intParam("id", 1));
            JsonArray items = new JsonArray();
            for (JsonElement element : AppServer.data("comic_square.json").getAsJsonArray()) {
                items.add(squareItem(element.getAsJsonObject(), 1, Integer.MAX_VALUE));
            }
            data.add("ItemList", items);
            return AppServer.ok(data);
        });
        AppServer.route(API + "ComicSquare/GetSquareItemDetails", request -> {
            JsonObject item = AppServer.find(AppServer.data("comic_square.json").getAsJsonArray(), "Id", request.longParam("itemId", -1));
            return item == null ? AppServer.fail(-1, "no such list")
                    : AppServer.ok(squareItem(item, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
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
