/* Stand-in server (see AppServer): the signed-in reader's own comments (comments.json and what the app posted), special columns and book roles beyond what CommunityRoutes answers. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ColumnRoleRoutes {
    private ColumnRoleRoutes() {
    }

    static void register() {
        // The books the signed-in reader commented on, with how many book and chapter comments each, a page at a time.
        AppServer.route("argus/api/v1/bookreview/getmyreviewaggregation", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonArray books = new JsonArray();
            for (JsonElement element : Books.all()) {
                JsonObject book = element.getAsJsonObject();
                int reviews = 0;
                int chapterReviews = 0;
                for (JsonObject comment : myComments(book, user)) {
                    if (comment.get("Type").getAsInt() == 1) {
                        reviews++;
                    } else {
                        chapterReviews++;
                    }
                }
                if (reviews + chapterReviews > 0) {
                    JsonObject row = new JsonObject();
                    row.add("BookId", book.get("BookId"));
                    row.add("BookName", book.get("BookName"));
                    row.addProperty("BookType", 1);
                    row.addProperty("BookCommentCount", reviews);
                    row.addProperty("ChapterCommentCount", chapterReviews);
                    row.addProperty("IsJingPai", 0);
                    books.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("ReviewList", AppServer.page(books, request.intParam("pg", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
        // The signed-in reader's comments on one book, newest first, a page at a time.
        AppServer.route("argus/api/v1/bookreview/getmyreviewlist", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject book = Books.byId(request.longParam("id", 0));
            if (book == null) {
                return AppServer.fail(-1, "书籍不存在");
            }
            List<JsonObject> mine = myComments(book, user);
            mine.sort((a, b) -> Long.compare(b.get("Date").getAsLong(), a.get("Date").getAsLong()));
            JsonArray all = new JsonArray();
            mine.forEach(all::add);
            JsonObject data = new JsonObject();
            data.add("ReviewList", AppServer.page(all, request.intParam("pg", 1), request.intParam("pz", 20)));
            return AppServer.ok(data);
        });
    }

    /** The user's comments on a book as the app reads them: Type 1 a book review with its replies, else a chapter comment. */
    private static List<JsonObject> myComments(JsonObject book, JsonObject user) throws IOException {
        long bookId = book.get("BookId").getAsLong();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : Comments.reviews(bookId)) {
            JsonObject review = element.getAsJsonObject();
            if (review.get("UserId").equals(user.get("UserId"))) {
                JsonObject row = new JsonObject();
                row.addProperty("Type", 1);
                row.add("Content", review.get("Body"));
                row.add("Date", review.get("CreateTime"));
                row.add("ReplyCount", review.get("PostCount"));
                row.addProperty("FavorCount", 0);
                mine.add(row);
            }
        }
        for (JsonElement element : Comments.chapterReviews(bookId, 0)) {
            JsonObject review = element.getAsJsonObject();
            if (review.get("UserId").equals(user.get("UserId"))) {
                JsonObject chapter = AppServer.find(book.getAsJsonArray("Chapters"), "c", review.get("ChapterId").getAsLong());
                JsonObject row = new JsonObject();
                row.addProperty("Type", 0);
                row.add("Content", review.get("Content"));
                row.add("Date", review.get("CreateTime"));
                row.addProperty("ReplyCount", 0);
                row.add("FavorCount", review.get("AgreeAmount"));
                row.add("ChapterName", chapter == null ? null : chapter.get("n"));
                mine.add(row);
            }
        }
        return mine;
    }
}
