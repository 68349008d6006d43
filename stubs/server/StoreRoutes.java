/* Stand-in server (see AppServer): the store's lists (categories, ranks, library, labels, free lists), book lists and search. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register() {
        AppServer.route("argus/api/v1/booksearch/getbooksearchconf", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("SiteId", r.intParam("siteId", 1));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booksearch/hotWords", r -> {
            JsonArray words = new JsonArray();
            for (JsonElement word : AppServer.data("hotwords.json").getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.add("Word", word);
                words.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("HotWordPageList", AppServer.page(words, r.intParam("pageIndex", 1), r.intParam("pageSize", 30)));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booksearch/autocomplete", r -> {
            JsonArray books = new JsonArray();
            for (JsonElement e : match(Books.all(), r.param("keyword"), "BookName", "Author")) {
                JsonObject book = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("BookId", book.get("BookId"));
                row.add("BookName", book.get("BookName"));
                row.add("AuthorId", book.get("AuthorId"));
                row.add("AuthorName", book.get("Author"));
                books.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("SimpleBookInfoPageList", AppServer.page(books, 1, r.intParam("count", 10)));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booksearch/searchbooks", r -> {
            int site = r.intParam("siteId", 1);
            String keyword = r.param("keyword");
            JsonArray found = new JsonArray();
            if (site == 4) {
                JsonArray lists = AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Lists");
                for (JsonElement e : match(lists, keyword, "Name", "Des", "AuthorName")) {
                    found.add(searchedList(e.getAsJsonObject()));
                }
            } else if (site == 2) {
                for (JsonElement e : match(AppServer.data("comics.json").getAsJsonArray(), keyword, "ComicName", "Author", "CategoryName")) {
                    JsonObject comic = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("BookType", 2);
                    row.add("CmId", comic.get("CmId"));
                    row.add("BookName", comic.get("ComicName"));
                    row.add("Author", comic.get("Author"));
                    row.add("Description", comic.get("Intro"));
                    row.add("CategoryName", comic.get("CategoryName"));
                    row.add("TagName", comic.get("TagName"));
                    row.addProperty("SectionCount", comic.getAsJsonArray("Sections").size());
                    found.add(row);
                }
            } else if (site == 3) {
                for (JsonElement e : match(AppServer.data("audio.json").getAsJsonArray(), keyword, "AudioName", "AuthorName", "AnchorName", "CategoryName")) {
                    JsonObject audio = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("BookType", 3);
                    row.add("AdId", audio.get("AdId"));
                    row.add("BookName", audio.get("AudioName"));
                    row.add("AuthorName", audio.get("AuthorName"));
                    row.add("Description", audio.get("Description"));
                    row.add("CategoryName", audio.get("CategoryName"));
                    row.addProperty("SectionCount", audio.getAsJsonArray("Chapters").size());
                    found.add(row);
                }
            } else {
                for (JsonElement e : match(Books.all(), keyword, "BookName", "Author", "CategoryName")) {
                    JsonObject row = Books.storeItem(e.getAsJsonObject());
                    row.addProperty("BookType", 1);
                    found.add(row);
                }
            }
            JsonArray page = AppServer.page(found, r.intParam("pageIndex", 1), r.intParam("pageSize", 20));
            JsonObject data = new JsonObject();
            data.add(site == 4 ? "BookListSet" : "Books", page);
            data.add("CardPage", new JsonArray());
            data.add("OrderLinePages", new JsonArray());
            data.add("FilterLinePages", new JsonArray());
            data.addProperty("TotalCount", found.size());
            return AppServer.ok(data);
        });
    }

    /** The rows whose given text fields contain the keyword (ignoring case); none for a blank keyword. */
    static JsonArray match(JsonArray rows, String keyword, String... fields) {
        JsonArray found = new JsonArray();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return found;
        }
        for (JsonElement e : rows) {
            for (String field : fields) {
                JsonElement value = e.getAsJsonObject().get(field);
                if (value != null && value.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(e);
                    break;
                }
            }
        }
        return found;
    }

    /** A book list as a search result row. */
    private static JsonObject searchedList(JsonObject list) {
        JsonObject row = new JsonObject();
        row.add("ListId", list.get("Id"));
        row.add("ListName", list.get("Name"));
        row.add("AuthorId", list.get("AuthorId"));
        row.add("AuthorName", list.get("AuthorName"));
        row.add("Des", list.get("Des"));
        row.addProperty("BookCount", list.getAsJsonArray("Books").size());
        row.add("CollectCount", list.get("CollectCount"));
        JsonArray top = new JsonArray();
        for (JsonElement b : list.getAsJsonArray("Books")) {
            top.add(b.getAsJsonObject().get("BookId"));
        }
        row.add("TopBookIds", top);
        return row;
    }
}
