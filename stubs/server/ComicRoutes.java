/* Stand-in server (see AppServer): the comic square, a comic's info, its sections and their page pictures (data/comics.json, data/comic/). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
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
            for (JsonElement element : comics().getAsJsonArray("Square")) {
                items.add(squareItem(element.getAsJsonObject(), 0, Integer.MAX_VALUE));
            }
            data.add("ItemList", items);
            return AppServer.ok(data);
        });
        AppServer.route(API + "ComicSquare/GetSquareItemDetails", request -> {
            for (JsonElement element : comics().getAsJsonArray("Square")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("Id").getAsLong() == request.longParam("itemId", -1)) {
                    int size = request.intParam("pageSize", 20);
                    return AppServer.ok(squareItem(item, (request.intParam("pageIndex", 1) - 1) * size, size));
                }
            }
            return AppServer.fail(-1, "no such list");
        });
        AppServer.route(API + "Comic/GetComicInfo", request -> {
            JsonObject comic = comic(request.param("cmId"));
            if (comic == null) {
                return AppServer.fail(-1, "no such comic");
            }
            JsonObject info = comic.deepCopy();
            info.remove("Sections");
            info.addProperty("SectionCount", comic.getAsJsonArray("Sections").size());
            return AppServer.ok(info);
        });
        AppServer.route(API + "Comic/GetFullSecionList", request -> {
            JsonObject comic = comic(request.param("cmId"));
            return comic == null ? AppServer.fail(-1, "no such comic") : AppServer.ok(comic.getAsJsonArray("Sections"));
        });
        AppServer.route(API + "Comic/GetSubscriptionInfo", request -> {
            JsonObject comic = comic(request.param("cmId"));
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
            String cmId = request.param("cmId");
            String sectionId = request.param("sectionId");
            JsonObject section = section(comic(cmId), sectionId);
            if (section == null) {
                return AppServer.fail(-1, "no such section");
            }
            JsonArray pics = new JsonArray();
            for (int i = 1; i <= section.get("PageCount").getAsInt(); i++) {
                JsonObject pic = new JsonObject();
                pic.addProperty("SectionId", sectionId);
                pic.addProperty("PicId", sectionId + "_" + i);
                pic.addProperty("ImgUrl", AppServer.url() + "comic/" + cmId + "/" + sectionId + "/" + i + ".png");
                pic.addProperty("ComicId", cmId);
                pics.add(pic);
            }
            return AppServer.ok(pics);
        });
        // The page pictures: comic/<cmId>/<sectionId>/<n>.png under data.
        AppServer.route("comic/", request -> {
            File file = new File(AppServer.DATA, request.path);
            return file.isFile() && file.getCanonicalPath().startsWith(AppServer.DATA.getCanonicalPath()) ? file : null;
        });
    }

    private static JsonObject comics() throws IOException {
        return AppServer.data("comics.json").getAsJsonObject();
    }

    static JsonObject comic(String cmId) throws IOException {
        for (JsonElement element : comics().getAsJsonArray("Comics")) {
            if (element.getAsJsonObject().get("CmId").getAsString().equals(cmId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject section(JsonObject comic, String sectionId) {
        if (comic != null) {
            for (JsonElement element : comic.getAsJsonArray("Sections")) {
                if (element.getAsJsonObject().get("SectionId").getAsString().equals(sectionId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A square list with its comics (from index 'from', at most 'count' of them) as RecommendList. */
    private static JsonObject squareItem(JsonObject item, int from, int count) throws IOException {
        JsonObject result = item.deepCopy();
        JsonArray ids = result.remove("CmIds").getAsJsonArray();
        JsonArray books = new JsonArray();
        for (int i = from; i < ids.size() && books.size() < count; i++) {
            JsonObject comic = comic(ids.get(i).getAsString()).deepCopy();
            comic.addProperty("SectionCount", comic.remove("Sections").getAsJsonArray().size());
            books.add(comic);
        }
        result.addProperty("TotalCount", ids.size());
        result.add("RecommendList", books);
        return result;
    }
}
