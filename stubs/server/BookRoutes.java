/* Stand-in server (see AppServer): a book's detail, its chapter list and chapter texts, its last page, and comments. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLDecoder;

final class BookRoutes {
    /** The id of the cover page that the app expects first in every chapter list. */
    private static final long COVER = -10000L;

    private BookRoutes() {
    }

    static void register() {
        AppServer.route("argus/api/v11/bookdetail/get", r -> {
            JsonObject book = Books.byId(r.longParam("bookId", 0));
            return book == null ? AppServer.fail(-2, "书籍不存在") : AppServer.ok(detail(book));
        });
        AppServer.route("argus/api/v1/bookdetail/miniinfo", r -> {
            // The reader that opens a book off the shelf (a web page's openBook) reads the book's row; its chapter
            // list, with the cover page, comes from GetChapterList.
            JsonObject book = Books.byId(r.longParam("id", 0));
            if (book == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject info = book.deepCopy();
            info.remove("Volumes");
            info.remove("Chapters");
            return AppServer.ok(info);
        });
        AppServer.route("argus/api/v11/bookdetail/limitfreeinfo", r -> {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("IsInBlackList", 0);
            fresh.addProperty("IsNew", 0);
            fresh.addProperty("Status", 0);
            JsonObject data = new JsonObject();
            data.addProperty("IsLimit", 0);
            data.add("FreshManPageData", fresh);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/bookAround/get", r -> AppServer.ok(new JsonArray()));
        AppServer.route("Atom.axd/Api/Billing/GetActivityList", r -> {
            JsonObject awards = new JsonObject();
            awards.addProperty("ShowFlag", 0);
            JsonObject data = new JsonObject();
            data.add("Awards", awards);
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/Book/GetChapterList", r -> {
            JsonObject book = Books.byId(r.longParam("BookId", 0));
            if (book == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject data = book.deepCopy();
            // Every list starts with the book's cover page, chapter -10000, whose text is the book's card (see GetContent).
            JsonObject cover = new JsonObject();
            cover.addProperty("c", COVER);
            cover.addProperty("n", "版权信息");
            cover.addProperty("v", 0);
            cover.addProperty("vc", "0");
            cover.addProperty("o", "0");
            JsonArray chapters = new JsonArray();
            chapters.add(cover);
            chapters.addAll(book.getAsJsonArray("Chapters"));
            data.add("Chapters", chapters);
            data.addProperty("EnableDownloadAll", 1);
            data.addProperty("IsFreeLimit", "0");
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/Book/GetContent", r -> {
            JsonObject book = Books.byId(r.longParam("BookId", 0));
            if (book != null && r.longParam("ChapterId", 0) == COVER) {
                return AppServer.ok(card(book).toString());
            }
            File file = new File(AppServer.DATA, "chapters/" + r.longParam("BookId", 0) + "/" + r.longParam("ChapterId", 0) + ".txt");
            String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            // The app breaks paragraphs at \r\n only (ChapterPageBuilder.formatText): the text goes out with those line ends.
            return text == null ? AppServer.fail(-3, "章节不存在") : AppServer.ok(text.replaceAll("\r?\n", "\r\n"));
        });
        AppServer.route("Atom.axd/Api/Book/GetVolumeInfo", r -> {
            JsonObject book = Books.byId(r.longParam("bookId", 0));
            if (book != null) {
                for (JsonElement v : book.getAsJsonArray("Volumes")) {
                    if (v.getAsJsonObject().get("VolumeCode").getAsString().equals(r.param("volumeCode"))) {
                        return AppServer.ok(v);
                    }
                }
            }
            return AppServer.fail(-2, "分卷不存在");
        });
        AppServer.route("argus/api/v1/bookLastPage/get", r -> {
            JsonObject book = Books.byId(r.longParam("bookId", 0));
            if (book == null) {
                return AppServer.fail(-2, "书籍不存在");
            }
            JsonObject data = new JsonObject();
            data.add("BookId", book.get("BookId"));
            data.add("BookName", book.get("BookName"));
            data.add("AuthorId", book.get("AuthorId"));
            data.add("AuthorName", book.get("Author"));
            data.add("BookCategoryId", book.get("CategoryId"));
            data.add("BookCategoryName", book.get("CategoryName"));
            data.add("BookStatus", book.get("BookStatus"));
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/bookReview/get", r -> {
            JsonArray all = Comments.reviews(r.longParam("id", 0));
            JsonObject data = new JsonObject();
            data.add("TopicDataList", AppServer.page(all, r.intParam("pg", 1), r.intParam("pz", 20)));
            data.addProperty("TotalCount", all.size());
            data.addProperty("ReviewCount", all.size());
            data.addProperty("BetterCount", 0);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/reviewreply/get", r -> {
            JsonObject review = Comments.review(r.longParam("reviewId", 0));
            if (review == null) {
                return AppServer.fail(-2, "书评不存在");
            }
            JsonArray all = Comments.replies(review.get("Id").getAsLong());
            JsonObject data = new JsonObject();
            data.add("TopicData", review);
            data.add("ReplyDataList", AppServer.page(all, r.intParam("pg", 1), r.intParam("pz", 20)));
            data.addProperty("TotalCount", all.size());
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/Review/Add", r -> {
            String content = decode(r.param("content"));
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (content.trim().isEmpty() || Books.byId(r.longParam("bookId", 0)) == null) {
                return AppServer.fail(-4, "内容不能为空");
            }
            // The app reads the new comment's id as Data.
            return AppServer.ok(Comments.addReview(r.longParam("bookId", 0), user, content).get("Id"));
        });
        AppServer.route("Atom.axd/Api/Review/AddReply", r -> {
            String content = decode(r.param("content"));
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (content.trim().isEmpty() || Comments.review(r.longParam("reviewId", 0)) == null) {
                return AppServer.fail(-4, "内容不能为空");
            }
            return AppServer.ok(Comments.addReply(r.longParam("reviewId", 0), user, content).get("ReplyId"));
        });
        AppServer.route("Atom.axd/Api/ChapterReview/GetChapterReview", r -> {
            JsonArray all = Comments.chapterReviews(r.longParam("bookid", 0), r.longParam("chapterId", 0));
            JsonObject data = new JsonObject();
            data.add("ReviewList", AppServer.page(all, r.intParam("pageIndex", 1), r.intParam("pageSize", 20)));
            data.add("ReplyList", new JsonArray());
            data.addProperty("TotalCount", all.size());
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/ChapterReview/AddChapterReview", r -> {
            String content = decode(r.param("content"));
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject book = Books.byId(r.longParam("bookid", 0));
            if (book == null || AppServer.find(book.getAsJsonArray("Chapters"), "c", r.longParam("chapterId", 0)) == null) {
                return AppServer.fail(-3, "章节不存在");
            }
            if (content.trim().isEmpty()) {
                return AppServer.fail(-4, "内容不能为空");
            }
            return AppServer.ok(Comments.addChapterReview(r.longParam("bookid", 0), r.longParam("chapterId", 0), user, content).get("ReviewId"));
        });
    }

    /** The cover page's text: the book's card as the reader draws it (name, author, category, words, status, first shelved). */
    private static JsonObject card(JsonObject book) {
        JsonObject card = new JsonObject();
        for (String key : new String[]{"BookName", "Author", "CategoryName", "BookStatus"}) {
            card.add(key, book.get(key));
        }
        card.addProperty("WordsCnt", String.valueOf(Books.words(book)));
        long first = book.getAsJsonArray("Chapters").get(0).getAsJsonObject().get("t").getAsLong();
        card.addProperty("PunishTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(first)));
        return card;
    }

    /** The fields the detail page reads, from the book's row, its chapters, comments and the same site's other books. */
    private static JsonObject detail(JsonObject book) throws IOException {
        JsonObject detail = book.deepCopy();
        JsonArray chapters = book.getAsJsonArray("Chapters");
        detail.remove("Volumes");
        detail.remove("Chapters");
        detail.addProperty("WordsCnt", Books.words(book));
        detail.addProperty("TotalChapterCount", chapters.size());
        if (chapters.size() > 0) {
            JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
            detail.add("LastUpdateChapterID", last.get("c"));
            detail.add("LastUpdateChapterName", last.get("n"));
            detail.add("LastChapterUpdateTime", last.get("t"));
        }
        JsonArray reviews = Comments.reviews(book.get("BookId").getAsLong());
        detail.add("BookReviewList", AppServer.page(reviews, 1, 3));
        detail.addProperty("BookForumCount", reviews.size());
        JsonArray same = new JsonArray();
        for (JsonElement e : Books.all()) {
            JsonObject other = e.getAsJsonObject();
            if (!other.get("BookId").equals(book.get("BookId")) && other.get("SiteId").equals(book.get("SiteId"))) {
                JsonObject item = new JsonObject();
                item.add("BookId", other.get("BookId"));
                item.add("BookName", other.get("BookName"));
                same.add(item);
            }
        }
        detail.add("SameRecommend", same);
        CommunityRoutes.addToDetail(detail);
        return detail;
    }

    /** The app URL-encodes comment texts before it posts them as a form. */
    private static String decode(String value) throws IOException {
        return value == null ? "" : URLDecoder.decode(value, "UTF-8");
    }
}
