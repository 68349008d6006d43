/*
 * Stand-in server (see AppServer): the paths the app asks for at start-up, on the store home, the account page and login.
 *
 * The data, under stubs/server/data ("${server}" in a file stands for the server's base URL):
 *   books.json             the four books: BookId, SiteId (0 boy, 1 girl), name, author, category, counts,
 *                          Volumes [{VolumeCode, VolumeName}], Chapters [{c, n, v, p, t, w, vc, o}] (GetChapterList's names; all "v":0)
 *   chapters/<BookId>/<ChapterId>.txt   a chapter's plain text, one paragraph a line
 *   covers/<id>.png        covers of the books, comics and the audio book, by id
 *   square.json            store home per site ("0", "1"): Square and ItemList; a module's BookIds become the books' rows
 *   categories.json        Sites [{Id, Name, PositionId}], Categories [{SiteId, CategoryId, CategoryName, SubCategories}]
 *   ranks.json             rank groups per site; SubItems name the book field they order by
 *   booklists.json         Labels (groups of labels), Lists (the book lists, with their owners and Books)
 *   comments.json          Book (reviews of a book), Chapter (reviews of a chapter)
 *   comics.json            two comics with Sections; pages in comic/<CmId>/<SectionId>/<n>.png
 *   audio.json             the audio book with its Chapters; files in audio/<AdId>/<Acid>.wav
 *   hongbao.json           the red-packet square
 *   account.json           the 我 page's rows, SignedOut and SignedIn
 *   users.json             phone users known at start (a new phone becomes a new user at its first sign-in)
 *   img/                   banners and the store's entry icons
 *   messages.json          message types (Config), pushed messages (Pushed) and those the push host holds (Held)
 *   discover.json          the 发现 page's rows
 *   billing.json           the pay SDK's channels and amounts (getsetting)
 *   config.json            the cloud settings (getconf; Net.Urls, the cover templates, is added)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

final class StartRoutes {
    private static final AtomicLong lastUid = new AtomicLong(10000);

    private StartRoutes() {
    }

    static void register() {
        // A new device id for each device that asks for one.
        AppServer.route("druid/Api/DataAnalysis/GetInternalUid", request -> {
            JsonObject body = new JsonObject();
            body.addProperty("Result", 0);
            body.addProperty("Uid", lastUid.incrementAndGet());
            return body;
        });
        AppServer.route("argus/api/v1/client/getconf", request -> AppServer.ok(config()));
        AppServer.route("Atom.axd/Api/Message/GetConfig",
                request -> AppServer.ok(AppServer.data("messages.json").getAsJsonObject().get("Config")));
        AppServer.route("argus/api/v1/message/getpushedmessagelist", request -> {
            JsonObject data = new JsonObject();
            data.add("MsgList", AppServer.data("messages.json").getAsJsonObject().get("Pushed"));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/user/getdiscoverpage", request -> {
            JsonObject data = new JsonObject();
            data.add("Items", AppServer.page(AppServer.data("discover.json").getAsJsonArray(),
                    request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        // Covers of books, comics ("m_<id>") and audio books ("a_<id>", "s_<id>"): qdbimg/349573/<id>/<size> (the
        // templates of Urls, which getconf points here) and cover/349573/<id>/<size> (CoverUrlBuilder).
        AppServer.Route cover = request -> {
            String[] parts = request.path.split("/");
            return parts.length < 3 ? null : file("covers/" + parts[2].replaceFirst("^[mas]_", "") + ".png");
        };
        AppServer.route("qdbimg/349573/", cover);
        AppServer.route("cover/349573/", cover);
        AppServer.route("img/", request -> file(request.path));
        AppServer.route("comic/", request -> file(request.path));
        AppServer.route("audio/", request -> file(request.path));
        AppServer.route("argus/api/v1/booksquare/getsquarepage", request -> {
            JsonElement square = AppServer.data("square.json").getAsJsonObject().get(request.param("siteType"));
            return square == null ? AppServer.fail(-1, "没有这个频道") : AppServer.ok(square(square.getAsJsonObject()));
        });
        AppServer.route("argus/api/v1/individual/getQdPersonalRecBookList", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement book : Books.bySite(request.intParam("sId", 0))) {
                items.add(Books.storeItem(book.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.addProperty("Title", "猜你喜欢");
            data.add("BookRecList", AppServer.page(items, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
    }

    /** The cloud settings of data/config.json, with the cover templates pointing at this server. */
    private static JsonObject config() throws IOException {
        JsonObject urls = new JsonObject();
        String covers = AppServer.url() + "qdbimg/349573/";
        urls.addProperty("HDCoverImageUrl", covers + "%1$d/%2$d");
        urls.addProperty("ComicCoverImageUrl", covers + "m_%1$d/%2$d");
        urls.addProperty("AudioCoverImageUrl", covers + "a_%1$d/%2$d");
        urls.addProperty("Gametasklist", AppServer.url() + "api/task/tasklist.php?page=%1$d&limit=%2$d&ver=%3$d");
        urls.addProperty("Gametaskdetail", AppServer.url() + "api/task/taskdetail.php?ibagid=%1$d");
        urls.addProperty("Gamedotask", AppServer.url() + "api/task/dotask.php?ibagid=%1$d&itype=%2$d&itaskid=%3$s");
        JsonObject net = new JsonObject();
        net.add("Urls", urls);
        JsonObject config = AppServer.data("config.json").getAsJsonObject();
        config.add("Net", net);
        config.addProperty("IsFreeReadingUser", NewUserRoutes.isNewDevice());
        return config;
    }

    /** A store home page: each module's BookIds become the books' rows, in the form its Format reads. */
    private static JsonObject square(JsonObject square) throws IOException {
        for (JsonElement element : square.getAsJsonArray("ItemList")) {
            JsonObject module = element.getAsJsonObject();
            if (module.has("BookIds")) {
                JsonArray books = Books.storeItems(module.remove("BookIds").getAsJsonArray());
                if (module.get("Format").getAsInt() == 21) {
                    JsonObject limit = new JsonObject();
                    limit.addProperty("EndTime", System.currentTimeMillis() + module.remove("EndDays").getAsLong() * 86400000L);
                    limit.add("BookInfos", books);
                    module.add("Data", limit);
                } else {
                    module.add("Data", books);
                }
            }
        }
        return square;
    }

    /** A file under the data folder, or null (404) when there is none. */
    static File file(String path) throws IOException {
        File file = new File(AppServer.DATA, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(AppServer.DATA.getCanonicalPath()) ? file : null;
    }
}
