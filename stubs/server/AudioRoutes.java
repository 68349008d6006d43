/* Stand-in server (see AppServer): the audio square (data/audio_square.json: book lists by id, entrance buttons, the week's limited-free books, topics with their albums), the audio books' lists (the latest updated first), details, chapters ("IsVip" ones with their "Price" and no file until bought), the chapters left to buy with the
 * balance, and the purchase (data/audio.json; the chapter files are served from data/audio/). As in ChargeRoutes nothing
 * is ever paid: the balance stays 0, a VIP chapter's file is never handed out (-11001) and a purchase answers -4. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

final class AudioRoutes {
    private static final String AUDIO = "Atom.axd/Api/Audio/";

    private AudioRoutes() {
    }

    static void register() {
        AppServer.route("argus/api/v1/audiosquare/getsquare", request -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : AppServer.data("audio_square.json").getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                // A list names its books by id; the entrance buttons carry their own Data.
                if (item.has("AdIds")) {
                    item.add("Data", books(item.remove("AdIds").getAsJsonArray()));
                } else if (item.has("LimitAdIds")) {
                    JsonObject limit = new JsonObject();
                    limit.addProperty("EndTime", limitEnd().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    limit.add("AudioInfos", books(item.remove("LimitAdIds").getAsJsonArray()));
                    item.add("Data", limit);
                } else if (item.has("Topics")) {
                    JsonArray topics = new JsonArray();
                    for (JsonElement topic : item.remove("Topics").getAsJsonArray()) {
                        JsonObject entry = topic.getAsJsonObject().deepCopy();
                        entry.remove("Groups");
                        topics.add(entry);
                    }
                    item.add("Data", topics);
                }
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("SquareItems", items);
            return AppServer.ok(data);
        });
        AppServer.route(AUDIO + "GetSquareAudioList", request -> {
            JsonObject item = AppServer.find(AppServer.data("audio_square.json").getAsJsonArray(), "Id", request.longParam("itemId", -1));
            return item == null || !item.has("AdIds") ? AppServer.fail(-1, "no such list") : AppServer.ok(page(item.getAsJsonArray("AdIds"), request));
        });
        AppServer.route(AUDIO + "GetAll", request -> {
            JsonArray ids = new JsonArray();
            for (JsonElement book : all()) {
                ids.add(book.getAsJsonObject().get("AdId"));
            }
            return AppServer.ok(page(ids, request));
        });
        AppServer.route("argus/api/v1/audiosquare/getlimitfreelist", request -> {
            // One week of limited-free books (this week's, Monday to Sunday): the first page, then none.
            JsonObject data = new JsonObject();
            data.addProperty("StartDate", limitEnd().minusDays(7).toString());
            data.addProperty("EndDate", limitEnd().minusDays(1).toString());
            JsonArray books = new JsonArray();
            for (JsonElement element : AppServer.data("audio_square.json").getAsJsonArray()) {
                if (element.getAsJsonObject().has("LimitAdIds") && request.intParam("pageIndex", 1) == 1) {
                    books.addAll(books(element.getAsJsonObject().getAsJsonArray("LimitAdIds")));
                }
            }
            data.add("AudioInfos", books);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/audiosquare/getlatestupdate", request -> {
            // Every book, the one with the latest chapter first.
            List<JsonObject> latest = new ArrayList<>();
            for (JsonElement book : all()) {
                latest.add(item(book.getAsJsonObject()));
            }
            latest.sort((a, b) -> Long.compare(b.get("UpdateTime").getAsLong(), a.get("UpdateTime").getAsLong()));
            JsonArray books = new JsonArray();
            latest.forEach(books::add);
            return AppServer.ok(AppServer.page(books, request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
        });
        AppServer.route(AUDIO + "GetTopic", request -> {
            for (JsonElement element : AppServer.data("audio_square.json").getAsJsonArray()) {
                JsonArray topics = element.getAsJsonObject().getAsJsonArray("Topics");
                JsonObject topic = topics == null ? null : AppServer.find(topics, "TopicId", request.longParam("topicId", -1));
                if (topic != null) {
                    // One item of albums (Type 0): each group with its books.
                    JsonObject data = topic.deepCopy();
                    JsonArray groups = new JsonArray();
                    for (JsonElement group : data.remove("Groups").getAsJsonArray()) {
                        JsonObject album = group.getAsJsonObject().deepCopy();
                        album.add("Audios", books(album.remove("AdIds").getAsJsonArray()));
                        groups.add(album);
                    }
                    JsonObject albums = new JsonObject();
                    albums.addProperty("Type", 0);
                    albums.add("ItemData", groups);
                    JsonArray items = new JsonArray();
                    items.add(albums);
                    data.add("Items", items);
                    return AppServer.ok(data);
                }
            }
            return AppServer.fail(-1, "no such topic");
        });
        AppServer.route("argus/api/v1/audio/get", request -> {
            JsonObject book = book(request.longParam("adId", -1));
            return book == null ? AppServer.fail(-1, "no such audio book") : AppServer.ok(detail(book));
        });
        AppServer.route(AUDIO + "GetAudio", request -> {
            JsonObject book = book(request.longParam("adid", -1));
            return book == null ? AppServer.fail(-1, "no such audio book") : AppServer.ok(item(book));
        });
        AppServer.route(AUDIO + "GetAudioChapterList", request -> {
            JsonObject book = book(request.longParam("adid", -1));
            if (book == null) {
                return AppServer.fail(-1, "no such audio book");
            }
            JsonArray chapters = new JsonArray();
            long latest = 0;
            int index = 0;
            for (JsonElement element : book.getAsJsonArray("Chapters")) {
                chapters.add(chapter(element.getAsJsonObject(), index++));
                latest = Math.max(latest, element.getAsJsonObject().get("UpdateTime").getAsLong());
            }
            JsonObject data = new JsonObject();
            data.addProperty("IsFreeLimit", 0);
            // The app sends the time of the list it holds; an older one is replaced.
            data.addProperty("IsReload", request.longParam("timeStamp", 0) < latest ? 1 : 0);
            data.add("ChapterList", chapters);
            return AppServer.ok(data);
        });
        AppServer.route(AUDIO + "GetUnBuyAudioChapterList", request -> {
            JsonObject book = book(request.longParam("adid", -1));
            if (book == null) {
                return AppServer.fail(-1, "no such audio book");
            }
            // No chapter is ever bought: every VIP chapter is left to buy, with its price.
            JsonArray unbought = new JsonArray();
            int index = 0;
            for (JsonElement element : book.getAsJsonArray("Chapters")) {
                JsonObject chapter = chapter(element.getAsJsonObject(), index++);
                if (vip(chapter)) {
                    unbought.add(chapter);
                }
            }
            JsonObject data = new JsonObject();
            data.add("ChapterList", unbought);
            data.addProperty("Balance", 0);
            data.addProperty("WholeSale", 0);
            return AppServer.ok(data);
        });
        AppServer.route(AUDIO + "GetAudioChapter", request -> {
            JsonObject book = book(request.longParam("adid", -1));
            JsonArray chapters = book == null ? new JsonArray() : book.getAsJsonArray("Chapters");
            for (int i = 0; i < chapters.size(); i++) {
                JsonObject chapter = chapters.get(i).getAsJsonObject();
                if (chapter.get("Acid").getAsLong() == request.longParam("acid", -1)) {
                    JsonObject data = new JsonObject();
                    data.add("ChapterInfo", chapter(chapter, i));
                    if (vip(chapter)) {
                        // Not bought: the chapter and the balance, which is too little.
                        data.addProperty("Balance", 0);
                        JsonObject body = AppServer.fail(-11001, "余额不足，请充值");
                        body.add("Data", data);
                        return body;
                    }
                    return AppServer.ok(data);
                }
            }
            return AppServer.fail(-1, "no such chapter");
        });
        AppServer.route(AUDIO + "BuyVipAudioChapter", request -> {
            JsonObject book = book(request.longParam("adid", -1));
            for (String id : String.valueOf(request.param("chapterList")).split(",")) {
                JsonObject chapter = book == null ? null : AppServer.find(book.getAsJsonArray("Chapters"), "Acid", acid(id));
                if (chapter == null || !vip(chapter)) {
                    return AppServer.fail(-3, "章节不存在或无需购买");
                }
            }
            return AppServer.fail(-4, "余额不足，请充值");
        });
    }

    private static boolean vip(JsonObject chapter) {
        return chapter.has("IsVip") && chapter.get("IsVip").getAsInt() == 1;
    }

    private static long acid(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The day after this week's Sunday: when the week's limited-free books end. */
    private static LocalDate limitEnd() {
        LocalDate today = LocalDate.now();
        return today.plusDays(8 - today.getDayOfWeek().getValue());
    }

    private static JsonArray all() throws IOException {
        return AppServer.data("audio.json").getAsJsonArray();
    }

    private static JsonObject book(long adId) throws IOException {
        return AppServer.find(all(), "AdId", adId);
    }

    /** One page (pageIndex, pageSize) of the books these ids name, with the total. */
    private static JsonObject page(JsonArray ids, AppServer.Request request) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("TotalCount", ids.size());
        data.add("Data", books(AppServer.page(ids, request.intParam("pageIndex", 1), request.intParam("pageSize", 20))));
        return data;
    }

    private static JsonArray books(JsonArray ids) throws IOException {
        JsonArray books = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject book = book(id.getAsLong());
            if (book != null) {
                books.add(item(book));
            }
        }
        return books;
    }

    /** The book as the lists read it (AudioBookItem): its fields, chapter count and last chapter, free of charge. */
    private static JsonObject item(JsonObject book) {
        JsonObject item = book.deepCopy();
        JsonArray chapters = item.remove("Chapters").getAsJsonArray();
        JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
        item.add("Adid", book.get("AdId"));
        item.addProperty("ChapterCount", chapters.size());
        item.addProperty("AllAudioChapters", chapters.size());
        item.add("LastChapterId", last.get("Acid"));
        item.add("LastChapterName", last.get("AudioChapterName"));
        item.add("UpdateTime", last.get("UpdateTime"));
        item.add("Intro", book.get("Description"));
        item.addProperty("CoverUrl", AppServer.url() + "qdbimg/349573/a_" + book.get("AdId").getAsLong() + "/300");
        for (String key : new String[]{"ChargeType", "Price"}) {
            item.addProperty(key, book.has(key) ? book.get(key).getAsInt() : 0);
        }
        return item;
    }

    /** The book as its detail reads it (AudioDetailItem). */
    private static JsonObject detail(JsonObject book) {
        JsonObject detail = item(book);
        for (String key : new String[]{"Adid", "AllAudioChapters", "UpdateTime", "Intro", "CoverUrl", "AuthorName", "BookId"}) {
            detail.remove(key);
        }
        detail.add("LastChapterCreateTime", item(book).get("UpdateTime"));
        detail.add("LastChapterUpdateTime", item(book).get("UpdateTime"));
        return detail;
    }

    /** A chapter as the list and the player read it: its file's address here (none for a VIP one), its place in the book, its price. */
    private static JsonObject chapter(JsonObject chapter, int index) {
        JsonObject result = chapter.deepCopy();
        result.addProperty("CosUrl", result.has("File") ? AppServer.url() + result.remove("File").getAsString() : "");
        result.addProperty("ChapterIndex", index + 1);
        result.addProperty("Sort", index + 1);
        for (String key : new String[]{"IsVip", "Price"}) {
            result.addProperty(key, chapter.has(key) ? chapter.get(key).getAsInt() : 0);
        }
        result.addProperty("ChapterMD5", "");
        return result;
    }
}
