/*
 * Stand-in server (see AppServer): the store's lists (categories, ranks, library, labels, free lists, special topics
 * (topics.json, by the topic module's item id), new books), book lists and search.
 * booklist_extras.json holds the book-list square's entries (Ads, by ad position), its activities (Actions), the
 * settings for writing a list (Config) and the lists' comments (Comments). Lists, comments and deletions that users
 * make are kept in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

final class StoreRoutes {
    private StoreRoutes() {
    }

    /** The book lists that users collected, as "userId:listId". */
    private static final java.util.Set<String> collectedLists = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static void register() {
        registerLists();
        registerBookLists();
        registerSquareEntries();
        registerOwnLists();
        registerComments();
        registerRanks();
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
            data.add("CardPage", site == 1 && r.intParam("pageIndex", 1) == 1 ? labelCards(keyword) : new JsonArray());
            data.add("OrderLinePages", new JsonArray());
            data.add("FilterLinePages", new JsonArray());
            data.addProperty("TotalCount", found.size());
            return AppServer.ok(data);
        });
    }

    /** Store lists: ads (none), categories, ranks, the library, labels, limited-free and free-read lists. */
    private static void registerLists() {
        // The ads of the positions asked for that the data has (the book-list square's), by position.
        AppServer.route("argus/api/v1/adv/getadvlistbatch", r -> {
            JsonObject all = AppServer.data("booklist_extras.json").getAsJsonObject().getAsJsonObject("Ads");
            JsonObject ads = new JsonObject();
            for (String position : String.valueOf(r.param("positions")).split(",")) {
                if (all.has(position)) {
                    ads.add(position, all.get(position));
                }
            }
            return AppServer.ok(ads);
        });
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
                if (category.get("SiteId").getAsInt() == librarySite(r.intParam("siteId", 0))) {
                    categories.add(option(category.get("CategoryId").getAsInt(), category.get("CategoryName").getAsString()));
                }
            }
            JsonArray status = new JsonArray();
            status.add(option(-1, "全部"));
            status.add(option(1, "连载"));
            status.add(option(2, "完本"));
            JsonArray lines = new JsonArray();
            lines.add(line("categoryid", categories));
            lines.add(line("bookStatus", status));
            JsonArray orders = new JsonArray();
            orders.add(option(1, "人气"));
            orders.add(option(2, "字数"));
            orders.add(option(3, "最新上架"));
            JsonObject data = new JsonObject();
            data.add("SiteList", sites);
            data.add("FiltrLines", lines);
            data.add("Orders", orders);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/bookstore/getbooks", r -> {
            // The chosen filters come as "filters=categoryid=21,bookStatus=2", the site and the order apart.
            java.util.Map<String, Integer> filters = new java.util.HashMap<>();
            for (String pair : String.valueOf(r.param("filters")).split(",")) {
                String[] kv = pair.split("=");
                if (kv.length == 2) {
                    filters.put(kv[0].toLowerCase(Locale.ROOT), Integer.parseInt(kv[1].trim()));
                }
            }
            int status = filters.getOrDefault("bookstatus", -1);
            java.util.List<JsonObject> books = new java.util.ArrayList<>();
            for (JsonElement e : booksOf(librarySite(r.intParam("siteId", 0)), filters.getOrDefault("categoryid", -1))) {
                String bookStatus = e.getAsJsonObject().get("BookStatus").getAsString();
                if (status == -1 || (status == 2) == bookStatus.equals("完本")) {
                    books.add(e.getAsJsonObject());
                }
            }
            if (r.intParam("order", 1) == 2) {
                books.sort((a, b) -> Integer.compare(Books.words(b), Books.words(a)));
            } else if (r.intParam("order", 1) == 3) {
                books.sort((a, b) -> Long.compare(firstChapterTime(b), firstChapterTime(a)));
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
            // The limited-free books are those of the site's limited-free module on the store home: one batch, the
            // first (serialNo 1); there is no other.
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
            data.add("BookInfos", r.intParam("serialNo", 1) == 1 ? Books.storeItems(ids) : new JsonArray());
            // The list shows the dates as they come: "MM月dd日".
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MM月dd日", Locale.CHINA);
            data.addProperty("StartDate", day.format(new java.util.Date()));
            data.addProperty("EndDate", day.format(new java.util.Date(end)));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booksquare/gettopicitemlist", r -> {
            JsonElement topics = AppServer.data("topics.json").getAsJsonObject().get(String.valueOf(r.intParam("itemId", 0)));
            if (topics == null) {
                return AppServer.fail(-2, "专题不存在");
            }
            JsonObject data = new JsonObject();
            data.add("TopicList", AppServer.page(topics.getAsJsonArray(), r.intParam("pageIndex", 1), r.intParam("pageSize", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/BookStore/GetNewBookExpressPage", r -> {
            // New books: the site's books, the latest to come out (by its first chapter) first. The page reads Group
            // beside Result, not inside Data.
            java.util.List<JsonObject> books = new java.util.ArrayList<>();
            for (JsonElement e : Books.bySite(r.intParam("sId", 0))) {
                books.add(e.getAsJsonObject());
            }
            books.sort((a, b) -> Long.compare(firstChapterTime(b), firstChapterTime(a)));
            JsonArray rows = new JsonArray();
            for (JsonObject book : books) {
                rows.add(Books.storeItem(book));
            }
            JsonObject group = new JsonObject();
            group.addProperty("Direction", 0);
            group.addProperty("Title", "新书速递");
            group.addProperty("Subtitle", "");
            group.add("Data", rows);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject body = AppServer.fail(0, "");
            body.add("Group", groups);
            return body;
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
            JsonObject list = AppServer.find(lists(), "Id", r.longParam("bookListId", 0));
            if (list == null) {
                // A list that is not shown (deleted, or never made): -605 to one who still collects it.
                JsonObject user = LoginRoutes.signedInUser();
                boolean collected = user != null && collectedLists.contains(user.get("UserId") + ":" + r.longParam("bookListId", 0));
                return AppServer.fail(collected ? -605 : -604, "书单已被单主删除");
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
                    // On sale: the app reads IsOffLine 0 as taken off (as RecomBookItem reads isOffLine).
                    row.addProperty("IsOffLine", 1);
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
            JsonObject user = LoginRoutes.signedInUser();
            boolean collected = user != null && collectedLists.contains(user.get("UserId") + ":" + list.get("Id"));
            detail.add("Books", AppServer.page(books, r.intParam("page", 1), r.intParam("size", 20)));
            // The books from this page on: the whole list on the first page, 0 past its end (where the app stops asking).
            detail.addProperty("BookCount", Math.max(0, books.size() - (r.intParam("page", 1) - 1) * r.intParam("size", 20)));
            detail.add("Labels", labels);
            detail.addProperty("CommentCount", comments(list, false).size());
            detail.add("FlowerCount", list.get("FlowerCount"));
            detail.addProperty("FlowerUserCount", String.valueOf(BookListRoutes.flowers(list.get("Id").getAsLong()).size()));
            detail.addProperty("CollectCount", list.get("CollectCount").getAsInt() + (collected ? 1 : 0));
            detail.addProperty("IsCollect", collected ? 1 : 0);
            detail.addProperty("CanFavor", 1);
            JsonArray others = ownerLists(list.get("UserId").getAsLong(), list.get("Id").getAsLong());
            detail.add("OwnerOtherBookLists", AppServer.page(others, 1, 3));
            detail.addProperty("OwnerOtherBookListsCount", others.size());
            boolean own = user != null && user.get("UserId").equals(list.get("UserId"));
            detail.addProperty("IsSelfCreate", own ? 1 : 0);
            detail.addProperty("IsAddBook", own ? 1 : 0);
            return AppServer.ok(detail);
        });
        // Posting a comment first asks whether the user has a safe (bound) phone: one who signed in by SMS has.
        AppServer.route("Atom.axd/Api/User/CheckSafePhone", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("Status", user.has("Phone") ? 1 : 0);
            return user.has("Phone") ? AppServer.ok(data) : AppServer.fail(-3, "请先绑定手机");
        });
        AppServer.route("Atom.axd/Api/BookList/Collect", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (AppServer.find(lists(), "Id", r.longParam("id", 0)) == null) {
                return AppServer.fail(-1, "书单不存在");
            }
            // The app sends the list's state before the tap: type 0 collects it, type 1 takes it out.
            String collected = user.get("UserId") + ":" + r.longParam("id", 0);
            if (r.intParam("type", 0) == 1) {
                collectedLists.remove(collected);
            } else {
                collectedLists.add(collected);
            }
            return AppServer.ok(new JsonObject());
        });
    }

    /** The square's activities (by id, their lists a page at a time) and the top lists (by collects). */
    private static void registerSquareEntries() {
        AppServer.route("Atom.axd/Api/BookList/GetActivityDetail", r -> {
            JsonObject action = AppServer.find(extras().getAsJsonArray("Actions"), "Id", r.longParam("id", 0));
            if (action == null) {
                return AppServer.fail(-1, "活动不存在");
            }
            JsonArray lists = new JsonArray();
            for (JsonElement id : action.getAsJsonArray("ListIds")) {
                JsonObject list = AppServer.find(lists(), "Id", id.getAsLong());
                JsonObject row = new JsonObject();
                row.add("id", list.get("Id"));
                row.add("name", list.get("Name"));
                row.add("des", list.get("Des"));
                row.add("authorName", list.get("AuthorName"));
                row.add("collectCount", list.get("CollectCount"));
                row.addProperty("bookCount", list.getAsJsonArray("Books").size());
                row.add("bookListType", list.get("BookListType"));
                row.add("bookListTypeId", list.get("BookListTypeId"));
                JsonArray books = new JsonArray();
                for (JsonElement b : listRow(list).getAsJsonArray("Books")) {
                    JsonObject book = new JsonObject();
                    book.add("bookId", b.getAsJsonObject().get("BookId"));
                    book.add("bookName", b.getAsJsonObject().get("BookName"));
                    books.add(book);
                }
                row.add("books", books);
                lists.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("pic", action.get("Pic"));
            data.add("title", action.get("Title"));
            data.add("des", action.get("Des"));
            data.add("bookList", AppServer.page(lists, r.intParam("page", 1), r.intParam("size", 20)));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/booklist/getTop100", r -> {
            java.util.List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonElement e : lists()) {
                rows.add(listRow(e.getAsJsonObject()));
            }
            rows.sort((a, b) -> b.get("CollectCount").getAsInt() - a.get("CollectCount").getAsInt());
            JsonArray top = new JsonArray();
            rows.forEach(top::add);
            return AppServer.ok(AppServer.page(top, r.intParam("page", 1), r.intParam("size", 20)));
        });
    }

    /** Last week's book-list ranks: 1 by books, 2 by collects, 3 by flowers. */
    private static void registerRanks() {
        AppServer.route("Atom.axd/Api/BookListRank/GetRankListDetail", r -> {
            String[] by = {"Books", "CollectCount", "FlowerCount"};
            int rank = r.intParam("id", 0);
            if (rank < 1 || rank > by.length) {
                return AppServer.fail(-1, "榜单不存在");
            }
            java.util.List<JsonObject> rows = new java.util.ArrayList<>();
            for (JsonElement e : lists()) {
                JsonObject list = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("Id", list.get("Id"));
                row.add("Name", list.get("Name"));
                row.add("Des", list.get("Des"));
                row.add("OwnerUserId", list.get("UserId"));
                row.add("OwnerName", list.get("AuthorName"));
                row.add("CollectCount", list.get("CollectCount"));
                row.addProperty("BookCount", list.getAsJsonArray("Books").size());
                row.add("IncreasedCount", rank == 1 ? row.get("BookCount") : list.get(by[rank - 1]));
                JsonArray covers = new JsonArray();
                for (JsonElement b : list.getAsJsonArray("Books")) {
                    covers.add(b.getAsJsonObject().get("BookId"));
                }
                row.add("ThreeBookIds", covers);
                rows.add(row);
            }
            rows.sort((a, b) -> b.get("IncreasedCount").getAsInt() - a.get("IncreasedCount").getAsInt());
            JsonArray ranked = new JsonArray();
            rows.forEach(ranked::add);
            JsonObject data = new JsonObject();
            data.add("BookList", ranked);
            return AppServer.ok(data);
        });
    }

    /** An owner's lists, but the one given, as the square shows them. */
    private static JsonArray ownerLists(long userId, long but) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement e : lists()) {
            JsonObject list = e.getAsJsonObject();
            if (list.get("UserId").getAsLong() == userId && list.get("Id").getAsLong() != but) {
                rows.add(listRow(list));
            }
        }
        return rows;
    }

    private static JsonObject extras() throws IOException {
        return AppServer.data("booklist_extras.json").getAsJsonObject();
    }

    /** The book lists: the data's and those that users created. */
    static JsonArray lists() throws IOException {
        JsonArray lists = AppServer.data("booklists.json").getAsJsonObject().getAsJsonArray("Lists");
        synchronized (created) {
            created.values().forEach(lists::add);
        }
        for (int i = lists.size() - 1; i >= 0; i--) {
            if (deletedLists.contains(lists.get(i).getAsJsonObject().get("Id").getAsLong())) {
                lists.remove(i);
            }
        }
        return lists;
    }

    /** The ids of the lists that their owners deleted. */
    private static final java.util.Set<Long> deletedLists = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** The lists that users created, by id. */
    private static final java.util.Map<Long, JsonObject> created = new java.util.LinkedHashMap<>();

    /** A text that the app sends URL-encoded inside the form (so encoded twice), as written. */
    private static String text(AppServer.Request r, String name) throws IOException {
        return r.param(name) == null ? "" : java.net.URLDecoder.decode(r.param(name), "UTF-8").trim();
    }

    /** A user's own lists: the settings for writing one, creating one, the lists they created and collected. */
    private static void registerOwnLists() {
        AppServer.route("argus/api/v1/booklist/getConfig", r -> AppServer.ok(extras().get("Config")));
        AppServer.route("argus/api/v1/booklist/addBookList", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            String name = text(r, "name");
            String des = text(r, "des");
            JsonObject config = extras().getAsJsonObject("Config");
            if (name.isEmpty() || des.isEmpty() || name.length() > config.get("BookListMaxLength").getAsInt()
                    || des.length() > config.get("BookListDesMaxLength").getAsInt()) {
                return AppServer.fail(-1, "书单名称或简介不符合要求");
            }
            JsonObject list = new JsonObject();
            synchronized (created) {
                list.addProperty("Id", 8001L + created.size());
                created.put(list.get("Id").getAsLong(), list);
            }
            list.addProperty("Name", name);
            list.addProperty("Des", des);
            list.addProperty("ForwardWords", text(r, "forwardWords"));
            list.add("UserId", user.get("UserId"));
            list.add("AuthorId", user.get("UserId"));
            list.add("AuthorName", user.get("NickName"));
            JsonArray labels = new JsonArray();
            if (r.intParam("labelId", 0) > 0) {
                labels.add(r.intParam("labelId", 0));
            }
            list.add("LabelIds", labels);
            list.addProperty("CollectCount", 0);
            list.addProperty("CommentCount", 0);
            list.addProperty("FlowerCount", 0);
            list.addProperty("BookListTypeId", r.intParam("labelId", 0));
            list.addProperty("BookListType", "");
            list.add("Books", new JsonArray());
            JsonObject data = new JsonObject();
            data.add("BookListId", list.get("Id"));
            return AppServer.ok(data);
        });
        // A user's (or author's) lists, but the list the request comes from.
        AppServer.route("argus/api/v1/booklist/gettabooklist", r -> {
            JsonObject data = new JsonObject();
            data.add("BookLists", ownerLists(r.longParam("userIdOrAuthorId", 0), r.longParam("bookListId", 0)));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/BookList/Del", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject list = AppServer.find(lists(), "Id", r.longParam("id", 0));
            if (list == null || !list.get("UserId").equals(user.get("UserId"))) {
                return AppServer.fail(-1, "只能删除自己创建的书单");
            }
            deletedLists.add(list.get("Id").getAsLong());
            return AppServer.ok(new JsonObject());
        });
        AppServer.route("Atom.axd/Api/BookList/GetMyCreateBookList", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray mine = new JsonArray();
            for (JsonElement e : lists()) {
                if (e.getAsJsonObject().get("UserId").equals(user.get("UserId"))) {
                    mine.add(mineRow(e.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("enable", 0);
            data.add("myCreate", mine);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/BookList/GetMyCollectBookList", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray collected = new JsonArray();
            for (JsonElement e : lists()) {
                if (collectedLists.contains(user.get("UserId") + ":" + e.getAsJsonObject().get("Id"))) {
                    collected.add(mineRow(e.getAsJsonObject()));
                }
            }
            return AppServer.ok(AppServer.page(collected, r.intParam("page", 1), r.intParam("size", 20)));
        });
    }

    /** The comments posted on lists, after the data's. */
    private static final java.util.List<JsonObject> posted = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** A list's comments, newest first; lookType 1 only its owner's. */
    private static JsonArray comments(JsonObject list, boolean ownerOnly) throws IOException {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : extras().getAsJsonArray("Comments")) {
            all.add(e.getAsJsonObject());
        }
        synchronized (posted) {
            all.addAll(posted);
        }
        JsonArray rows = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject comment = all.get(i);
            if (comment.get("ListId").equals(list.get("Id"))
                    && (!ownerOnly || comment.get("UserId").getAsLong() == list.get("UserId").getAsLong())) {
                rows.add(comment);
            }
        }
        return rows;
    }

    /** A list's comments, a page at a time, and posting one (signed in). */
    private static void registerComments() {
        AppServer.route("Atom.axd/Api/BookListComment/GetList", r -> {
            JsonObject list = AppServer.find(lists(), "Id", r.longParam("bookListId", 0));
            if (list == null) {
                return AppServer.fail(-1, "书单不存在");
            }
            JsonArray rows = comments(list, r.intParam("lookType", 0) == 1);
            JsonObject body = AppServer.ok(AppServer.page(rows, r.intParam("page", 1), r.intParam("size", 20)));
            body.addProperty("commentCount", rows.size());
            body.add("id", list.get("UserId"));
            return body;
        });
        AppServer.route("Atom.axd/Api/BookListComment/Add", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject list = AppServer.find(lists(), "Id", r.longParam("bookListId", 0));
            String content = text(r, "content");
            if (list == null || content.isEmpty()) {
                return AppServer.fail(-1, list == null ? "书单不存在" : "评论不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("Id", 72001L + posted.size());
            comment.add("ListId", list.get("Id"));
            comment.add("UserId", user.get("UserId"));
            comment.add("NickName", user.get("NickName"));
            comment.addProperty("Content", content);
            comment.addProperty("CreateTime", System.currentTimeMillis());
            posted.add(comment);
            return AppServer.ok(new JsonObject());
        });
    }

    /** A list as the user's own lists show it: counts, and its first books' covers. */
    private static JsonObject mineRow(JsonObject list) throws IOException {
        JsonObject row = new JsonObject();
        row.add("id", list.get("Id"));
        row.add("name", list.get("Name"));
        row.add("authorId", list.get("AuthorId"));
        row.add("authorName", list.get("AuthorName"));
        row.addProperty("bookCount", list.getAsJsonArray("Books").size());
        row.add("collectCount", list.get("CollectCount"));
        row.addProperty("commentCount", comments(list, false).size());
        row.addProperty("isAddBook", 1);
        JsonArray covers = new JsonArray();
        for (JsonElement b : list.getAsJsonArray("Books")) {
            JsonObject cover = new JsonObject();
            cover.add("imgUrl", b.getAsJsonObject().get("BookId"));
            covers.add(cover);
        }
        row.add("imgUrls", covers);
        return row;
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

    /** The library's site: the data's (0 boy, 1 girl), or the app's book type (11 boy, 12 girl) where it names none. */
    private static int librarySite(int site) {
        return site >= 11 ? site(site) : site;
    }

    /** When the book came out: the time of its first chapter. */
    private static long firstChapterTime(JsonObject book) {
        return book.getAsJsonArray("Chapters").get(0).getAsJsonObject().get("t").getAsLong();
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

    /**
     * The label that a keyword names (the books' labels are their sub-categories, as GetBookStoreWithCategory reads
     * them): a card with the label and its books, which opens the label's list.
     */
    private static JsonArray labelCards(String keyword) throws IOException {
        JsonArray cards = new JsonArray();
        JsonArray labelled = match(Books.all(), keyword, "SubCategoryName");
        if (labelled.size() > 0) {
            JsonObject first = labelled.get(0).getAsJsonObject();
            JsonArray books = new JsonArray();
            for (JsonElement e : Books.all()) {
                if (e.getAsJsonObject().get("SubCategoryName").equals(first.get("SubCategoryName"))) {
                    books.add(Books.storeItem(e.getAsJsonObject()));
                }
            }
            JsonObject tag = new JsonObject();
            tag.add("TagId", first.get("SubCategoryId"));
            tag.add("TagName", first.get("SubCategoryName"));
            tag.addProperty("Description", books.size() + "本" + first.get("SubCategoryName").getAsString() + "作品");
            JsonObject card = new JsonObject();
            card.addProperty("SpecificCardType", 3);
            card.add("TagCard", tag);
            card.add("Books", books);
            cards.add(card);
        }
        return cards;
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
