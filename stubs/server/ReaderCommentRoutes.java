/*
 * Stand-in server (see AppServer): the comments that the reader shows on a chapter's pages, from Comments (the data
 * set's chapter reviews in comments.json and those posted while the server runs, with data/img/avatar/user.png as
 * their writers' picture), and the comments on its paragraphs
 * (data/paragraph_comments.json: Id, BookId, ChapterId, ParagraphId (1 for the chapter's first paragraph), UserId,
 * UserName, Content, CreateTime, AgreeAmount; those posted while the server runs come first, a marked text's
 * (Sentence/Add, ParagraphId 0) with the text it quotes, RefferContent).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

final class ReaderCommentRoutes {
    private static final List<JsonObject> postedParagraphComments = new ArrayList<>();
    private static long nextId = 950000;

    private ReaderCommentRoutes() {
    }

    static void register() {
        // The chapter end's preview: the chapter's most agreed reviews (up to 3) and how many it has.
        AppServer.route("Atom.axd/Api/ChapterReview/GetEssenceReview", r -> {
            JsonArray all = Comments.chapterReviews(r.longParam("bookid", 0), r.longParam("chapterId", 0));
            List<JsonObject> sorted = new ArrayList<>();
            for (JsonElement review : all) {
                sorted.add(review.getAsJsonObject());
            }
            sorted.sort((a, b) -> Integer.compare(b.get("AgreeAmount").getAsInt(), a.get("AgreeAmount").getAsInt()));
            JsonArray essence = new JsonArray();
            for (JsonObject review : sorted.subList(0, Math.min(3, sorted.size()))) {
                // The page draws each one beside its writer's picture (img/avatar/user.png for all).
                JsonObject row = review.deepCopy();
                row.addProperty("UserHeadIcon", AppServer.url() + "img/avatar/user.png");
                essence.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("EssenceReviewList", essence);
            data.addProperty("TotalCount", all.size());
            return AppServer.ok(data);
        });
        // How many comments each paragraph of the chapter has; containSelf marks those with one of the user's own.
        AppServer.route("Atom.axd/Api/Paragraph/GetParagraphsCommentCounts", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            JsonArray counts = new JsonArray();
            for (JsonElement e : paragraphComments(r.longParam("bookId", 0), r.longParam("chapterId", 0), 0)) {
                JsonObject comment = e.getAsJsonObject();
                JsonObject count = AppServer.find(counts, "ParagraphId", comment.get("ParagraphId").getAsLong());
                if (count == null) {
                    count = new JsonObject();
                    count.add("ParagraphId", comment.get("ParagraphId"));
                    count.addProperty("CommentCount", 0);
                    count.addProperty("containSelf", 0);
                    counts.add(count);
                }
                count.addProperty("CommentCount", count.get("CommentCount").getAsInt() + 1);
                if (user != null && user.get("UserId").equals(comment.get("UserId"))) {
                    count.addProperty("containSelf", 1);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("ChapterId", r.longParam("chapterId", 0));
            data.add("DataList", counts);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/chapterreview/getparagraphscomments", r -> {
            JsonArray all = paragraphComments(r.longParam("bookId", 0), r.longParam("chapterId", 0), r.longParam("paragraphId", 0));
            JsonObject data = new JsonObject();
            data.add("DataList", AppServer.page(all, r.intParam("pageIndex", 1), r.intParam("pageSize", 20)));
            data.addProperty("TotalCount", all.size());
            return AppServer.ok(data);
        });
        // A signed-in user's comment on a paragraph, or on a marked text (Sentence/Add, which quotes it as refferContent);
        // the app reads the new comment's id as Data.
        AppServer.route("Atom.axd/Api/Sentence/Add", ReaderCommentRoutes::addParagraphComment);
        // The agrees of the comments that a mark lists, by their ids.
        AppServer.route("Atom.axd/Api/ChapterReview/GetAgrees", r -> {
            List<String> ids = java.util.Arrays.asList(String.valueOf(r.param("reviewIds")).split(","));
            JsonArray agrees = new JsonArray();
            for (JsonElement e : paragraphComments(r.longParam("bookId", 0), r.longParam("chapterId", 0), 0)) {
                JsonObject comment = e.getAsJsonObject();
                if (ids.contains(comment.get("Id").getAsString())) {
                    JsonObject agree = new JsonObject();
                    agree.add("ReviewId", comment.get("Id"));
                    agree.add("AgreeAmount", comment.get("AgreeAmount"));
                    agree.addProperty("InteractionStatus", 0);
                    agrees.add(agree);
                }
            }
            return AppServer.ok(agrees);
        });
        AppServer.route("Atom.axd/Api/Paragraph/Add", ReaderCommentRoutes::addParagraphComment);
    }

    private static Object addParagraphComment(AppServer.Request r) throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        if (user == null) {
            return AppServer.fail(-2, "请先登录");
        }
        String content = r.param("content") == null ? "" : URLDecoder.decode(r.param("content"), "UTF-8");
        JsonObject book = Books.byId(r.longParam("bookId", 0));
        if (book == null || AppServer.find(book.getAsJsonArray("Chapters"), "c", r.longParam("chapterId", 0)) == null) {
            return AppServer.fail(-3, "章节不存在");
        }
        if (content.trim().isEmpty()) {
            return AppServer.fail(-4, "内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("Id", nextId++);
        comment.addProperty("BookId", r.longParam("bookId", 0));
        comment.addProperty("ChapterId", r.longParam("chapterId", 0));
        comment.addProperty("ParagraphId", r.longParam("paragraphId", 0));
        comment.add("UserId", user.get("UserId"));
        comment.add("UserName", user.get("NickName"));
        comment.addProperty("Content", content);
        comment.addProperty("CreateTime", System.currentTimeMillis());
        comment.addProperty("AgreeAmount", 0);
        if (r.param("refferContent") != null) {
            comment.addProperty("RefferContent", URLDecoder.decode(r.param("refferContent"), "UTF-8"));
        }
        synchronized (postedParagraphComments) {
            postedParagraphComments.add(0, comment);
        }
        return AppServer.ok(comment.get("Id"));
    }

    /** The chapter's paragraph comments, newest posted first; paragraph 0 means all of its paragraphs. */
    private static JsonArray paragraphComments(long bookId, long chapterId, long paragraphId) throws IOException {
        List<JsonElement> all;
        synchronized (postedParagraphComments) {
            all = new ArrayList<>(postedParagraphComments);
        }
        for (JsonElement e : AppServer.data("paragraph_comments.json").getAsJsonArray()) {
            all.add(e);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            JsonObject comment = e.getAsJsonObject();
            if (comment.get("BookId").getAsLong() == bookId && comment.get("ChapterId").getAsLong() == chapterId
                    && (paragraphId == 0 || comment.get("ParagraphId").getAsLong() == paragraphId)) {
                list.add(comment);
            }
        }
        return list;
    }
}
