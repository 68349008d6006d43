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

    private static final java.util.Set<Long> collectedLists = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static void register() {
        registerLists();
        registerBookLists();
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

    /** Store lists: ads (none), categories, ranks, the library, labels, limited-free and free-read lists. */
    private static void registerLists() {
        AppServer.route("argus/api/v1/adv/getadvlistbatch", r -> AppServer.ok(new JsonObject()));
        AppServer.route("argus/api/v1/adv/getadvlist", r -> AppServer.ok(new JsonArray()));
        AppServer.route("argus/api/v1/categoryPage/getsiteuionpages",
                r -> AppServer.ok(AppServer.data("categories.json").getAsJsonObject().get("Sites")));
        AppServer.route("argus/api/v1/categoryPage/getcategoryinfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : AppServer.data("categories.json").getAsJsonObject().getAsJsonArray("Categories")) {
                JsonObject category = e.getAsJsonObject();
                if (category.get("SiteId").getAsInt() == r.intParam("siteId", 0)) {
                    JsonObject row = new JsonObject();
                    row.add("CategoryId", category.get("CategoryId"));
                    row.add("CategoryName", category.get("CategoryName"));
                    row.addProperty("TotalCount", booksOf(-1, category.get("CategoryId").getAsInt()).size());
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", list.size());
            data.add("CategoryInfoPageList", list);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/rankGroup/get", r -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : AppServer.data("ranks.json").getAsJsonArray()) {
                JsonObject rank = e.getAsJsonObject();
                if (rank.get("SiteId").getAsInt() == site(r.intParam("site", 11))) {
                    // Each rank is a tab of its own, with itself as its one choice.
                    for (JsonElement sub : rank.getAsJsonArray("SubItems")) {
                        JsonObject group = new JsonObject();
                        group.add("DefaultTopId", sub.getAsJsonObject().get("TopId"));
                        group.add("Name", sub.getAsJsonObject().get("Name"));
                        JsonArray subItems = new JsonArray();
                        subItems.add(sub);
                        group.add("SubItems", subItems);
                        groups.add(group);
                    }
                }
            }
            return AppServer.ok(groups);
        });
        AppServer.route("argus/api/v1/topBooks/get", r -> {
            JsonObject rank = null;
            for (JsonElement e : AppServer.data("ranks.json").getAsJsonArray()) {
                JsonObject found = AppServer.find(e.getAsJsonObject().getAsJsonArray("SubItems"), "TopId", r.intParam("topId", 0));
                rank = found != null ? found : rank;
            }
            JsonArray rows = new JsonArray();
            if (rank != null) {
                String order = rank.get("OrderBy").getAsString();
                java.util.List<JsonObject> books = new java.util.ArrayList<>();
                for (JsonElement e : booksOf(site(r.intParam("site", 11)), r.intParam("categoryId", -1))) {
                    books.add(e.getAsJsonObject());
                }
                books.sort((a, b) -> Long.compare(b.get(order).getAsLong(), a.get(order).getAsLong()));
                for (JsonObject book : books) {
                    JsonObject row = Books.storeItem(book);
                    row.addProperty("TopNo", rows.size() + 1);
                    row.add("ExtraValue", book.get(order));
                    row.add("ExtraName", rank.get("ExtraName"));
                    rows.add(row);
                }
            }
            return AppServer.ok(AppServer.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 20)));
        });
        AppServer.route("argus/api/v1/rankCategory/get", r -> {
            JsonArray sites = new JsonArray();
            for (int site = 0; site < 2; site++) {
                JsonArray categories = new JsonArray();
                for (JsonElement e : AppServer.data("categories.json").getAsJsonObject().getAsJsonArray("Categories")) {
                    if (e.getAsJsonObject().get("SiteId").getAsInt() == site) {
                        JsonObject row = new JsonObject();
                        row.add("Id", e.getAsJsonObject().get("CategoryId"));
                        row.add("Name", e.getAsJsonObject().get("CategoryName"));
                        categories.add(row);
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("SiteId", 11 + site);
                entry.add("CategoryList", categories);
                sites.add(entry);
            }
            return AppServer.ok(sites);
        });
        AppServer.route("argus/api/v1/bookstore/getbookstoreconf", r -> {
            JsonArray sites = new JsonArray();
            JsonArray categories = new JsonArray();
            categories.add(option(-1, "全部"));
            for (JsonElement e : AppServer.data("categories.json").getAsJsonObject().getAsJsonArray("Sites")) {
                sites.add(option(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject().get("Name").getAsString()));
            }
            for (JsonElement e : AppServer.data("categories.json").getAsJsonObject().getAsJsonArray("Categories")) {
                JsonObject category = e.getAsJsonObject();
                if (category.get("SiteId").getAsInt() == r.intParam("siteId", 0)) {
                    categories.add(option(category.get("CategoryId").getAsInt(), category.get("CategoryName").getAsString()));
                }
            }
            JsonArray status = new JsonArray();
            status.add(option(-1, "全部"));
            status.add(option(1, "连载"));
            status.add(option(2, "完本"));
            JsonArray lines = new JsonArray();
            lines.add(line("categoryId", categories));
            lines.add(line("bookStatus", status));
            JsonArray orders = new JsonArray();
            orders.add(option(1, "人气"));
            orders.add(option(2, "字数"));
            JsonObject data = new JsonObject();
            data.add("SiteList", sites);
            data.add("FiltrLines", lines);
            data.add("Orders", orders);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/bookstore/getbooks", r -> {
            int status = r.intParam("bookStatus", -1);
            java.util.List<JsonObject> books = new java.util.ArrayList<>();
            for (JsonElement e : booksOf(r.intParam("SiteType", -1), r.intParam("categoryId", -1))) {
                String bookStatus = e.getAsJsonObject().get("BookStatus").getAsString();
                if (status == -1 || (status == 2) == bookStatus.equals("完本")) {
                    books.add(e.getAsJsonObject());
                }
            }
            if (r.intParam("orders", 1) == 2) {
                books.sort((a, b) -> Integer.compare(Books.words(b), Books.words(a)));
            } else {
                books.sort((a, b) -> Long.compare(b.get("BssReadTotal").getAsLong(), a.get("BssReadTotal").getAsLong()));
            }
            JsonArray rows = new JsonArray();
            for (JsonObject book : books) {
                JsonObject row = Books.storeItem(book);
                row.addProperty("BookType", 1);
                row.addProperty("ChapterCount", book.getAsJsonArray("Chapters").size());
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", rows.size());
            data.add("Books", AppServer.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/Search/GetBookStoreWithCategory", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : Books.all()) {
                JsonObject book = e.getAsJsonObject();
                if (book.get("CategoryName").getAsString().equals(r.param("tag"))
                        || book.get("SubCategoryName").getAsString().equals(r.param("tag"))) {
                    rows.add(Books.storeItem(book));
                }
            }
            return AppServer.ok(AppServer.page(rows, r.intParam("pageIndex", 1), 20));
        });
        AppServer.route("argus/api/v1/booksquare/getlimitfreelist", r -> {
            // The limited-free books are those of the site's limited-free module on the store home.
            JsonArray ids = new JsonArray();
            long end = System.currentTimeMillis();
            JsonObject square = AppServer.data("square.json").getAsJsonObject().getAsJsonObject(String.valueOf(r.intParam("siteType", 0)));
            for (JsonElement module : square == null ? new JsonArray() : square.getAsJsonArray("ItemList")) {
                if (module.getAsJsonObject().get("Format").getAsInt() == 21) {
                    ids = module.getAsJsonObject().getAsJsonArray("BookIds");
                    end += module.getAsJsonObject().get("EndDays").getAsLong() * 86400000L;
                }
            }
            JsonObject data = new JsonObject();
            data.add("BookInfos", Books.storeItems(ids));
            data.addProperty("StartDate", System.currentTimeMillis());
            data.addProperty("EndDate", end);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/FreeRead/GetFreeReadListByPage", r -> {
            // Free to read: the site's finished books.
            JsonArray rows = new JsonArray();
            for (JsonElement e : Books.bySite(r.intParam("sId", 0))) {
                if (e.getAsJsonObject().get("BookStatus").getAsString().equals("完本")) {
                    rows.add(Books.storeItem(e.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("Title", "免费读");
            data.add("FreeReadList", AppServer.page(rows, r.intParam("page", 1), r.intParam("size", 20)));
            return AppServer.ok(data);
        });
    }

    /** Book lists: the square's labels and lists, a list's detail with its books, collecting a list. */
    private static void registerBookLists() {
        AppServer.route("argus/api/v1/booklist/getLabels",
                r -> AppServer.ok(AppServer.data("booklists.json").getAsJsonObject().get("Labels")));
        AppServer.route("argus/api/v1/booklist/getSquareList", r -> {
            long tagId = r.longParam("tagId", -1);
            JsonArray rows = new JsonArray();
            for (JsonElement e : AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Lists")) {
                JsonObject list = e.getAsJsonObject();
                boolean labelled = false;
                for (JsonElement label : list.getAsJsonArray("LabelIds")) {
                    labelled |= label.getAsLong() == tagId;
                }
                if (tagId <= 0 || labelled) {
                    rows.add(listRow(list));
                }
            }
            return AppServer.ok(AppServer.page(rows, r.intParam("page", 1), r.intParam("size", 20)));
        });
        AppServer.route("argus/api/v1/booklist/getBookListDetail", r -> {
            JsonObject list = AppServer.find(AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Lists"),
                    "Id", r.longParam("bookListId", 0));
            if (list == null) {
                return AppServer.fail(-2, "书单不存在");
            }
            JsonObject detail = listRow(list);
            JsonArray books = new JsonArray();
            for (JsonElement e : list.getAsJsonArray("Books")) {
                JsonObject book = Books.byId(e.getAsJsonObject().get("BookId").getAsLong());
                if (book != null) {
                    JsonObject row = Books.storeItem(book);
                    row.add("BookAuthor", book.get("Author"));
                    row.add("BookBriefWords", e.getAsJsonObject().get("BookBriefWords"));
                    row.add("BookIntroWords", book.get("Description"));
                    row.addProperty("Pos", books.size());
                    books.add(row);
                }
            }
            JsonArray labels = new JsonArray();
            for (JsonElement group : AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Labels")) {
                for (JsonElement label : group.getAsJsonObject().getAsJsonArray("Labels")) {
                    for (JsonElement id : list.getAsJsonArray("LabelIds")) {
                        if (id.getAsLong() == label.getAsJsonObject().get("Id").getAsLong()) {
                            labels.add(label);
                        }
                    }
                }
            }
            boolean collected = collectedLists.contains(list.get("Id").getAsLong());
            detail.add("Books", AppServer.page(books, r.intParam("page", 1), r.intParam("size", 20)));
            detail.add("Labels", labels);
            detail.add("CommentCount", list.get("CommentCount"));
            detail.add("FlowerCount", list.get("FlowerCount"));
            detail.addProperty("CollectCount", list.get("CollectCount").getAsInt() + (collected ? 1 : 0));
            detail.addProperty("IsCollect", collected ? 1 : 0);
            detail.addProperty("CanFavor", 1);
            return AppServer.ok(detail);
        });
        AppServer.route("Atom.axd/Api/BookList/Collect", r -> {
            if (LoginRoutes.signedInUser() == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (r.intParam("type", 0) == 1) {
                collectedLists.add(r.longParam("id", 0));
            } else {
                collectedLists.remove(r.longParam("id", 0));
            }
            return AppServer.ok(new JsonObject());
        });
    }

    /** A book list as the square shows it, its books named. */
    private static JsonObject listRow(JsonObject list) throws IOException {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"Id", "Name", "Des", "UserId", "AuthorId", "AuthorName", "CollectCount",
                "BookListTypeId", "BookListType"}) {
            row.add(key, list.get(key));
        }
        JsonArray books = new JsonArray();
        for (JsonElement e : list.getAsJsonArray("Books")) {
            JsonObject book = Books.byId(e.getAsJsonObject().get("BookId").getAsLong());
            JsonObject named = new JsonObject();
            named.add("BookId", e.getAsJsonObject().get("BookId"));
            named.add("BookName", book == null ? null : book.get("BookName"));
            books.add(named);
        }
        row.add("Books", books);
        row.addProperty("BookCount", books.size());
        return row;
    }

    /** The app's site (11 boy, 12 girl) as the data's (0, 1). */
    private static int site(int site) {
        return site == 12 ? 1 : 0;
    }

    /** The books of a site (-1 any) and category (-1 any). */
    private static JsonArray booksOf(int siteId, int categoryId) throws IOException {
        JsonArray books = new JsonArray();
        for (JsonElement e : Books.all()) {
            JsonObject book = e.getAsJsonObject();
            if ((siteId == -1 || book.get("SiteId").getAsInt() == siteId)
                    && (categoryId == -1 || book.get("CategoryId").getAsInt() == categoryId)) {
                books.add(book);
            }
        }
        return books;
    }

    private static JsonObject option(int id, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("Id", id);
        option.addProperty("Name", name);
        return option;
    }

    private static JsonObject line(String tag, JsonArray options) {
        JsonObject line = new JsonObject();
        line.addProperty("Tag", tag);
        line.addProperty("Level", 1);
        line.add("FilterUnions", options);
        return line;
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
