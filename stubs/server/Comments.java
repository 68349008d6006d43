/*
 * Stand-in server (see AppServer): book reviews, their replies and chapter reviews, from the data set plus what the app
 * posts while the server runs (kept in memory, newest first).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Comments {
    private static final List<JsonObject> postedReviews = new ArrayList<>();
    private static final List<JsonObject> postedReplies = new ArrayList<>();
    private static final List<JsonObject> postedChapterReviews = new ArrayList<>();
    private static long nextId = 900000;

    private Comments() {
    }

    private static List<JsonObject> allReviews() throws IOException {
        List<JsonObject> all = new ArrayList<>(postedReviews);
        for (JsonElement e : AppServer.data("comments.json").getAsJsonObject().getAsJsonArray("Book")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    static synchronized JsonArray reviews(long bookId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject review : allReviews()) {
            if (review.get("BookId").getAsLong() == bookId) {
                JsonObject row = review.deepCopy();
                row.addProperty("PostCount", replies(review.get("Id").getAsLong()).size());
                row.add("PostDate", review.get("CreateTime"));
                list.add(row);
            }
        }
        return list;
    }

    static synchronized JsonObject review(long reviewId) throws IOException {
        for (JsonObject review : allReviews()) {
            if (review.get("Id").getAsLong() == reviewId) {
                return review;
            }
        }
        return null;
    }

    static synchronized JsonArray replies(long reviewId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject reply : postedReplies) {
            if (reply.get("TopicId").getAsLong() == reviewId) {
                list.add(reply);
            }
        }
        for (JsonElement reply : AppServer.data("comment_replies.json").getAsJsonArray()) {
            if (reply.getAsJsonObject().get("TopicId").getAsLong() == reviewId) {
                list.add(reply);
            }
        }
        return list;
    }

    static synchronized JsonArray chapterReviews(long bookId, long chapterId) throws IOException {
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>(postedChapterReviews);
        for (JsonElement e : AppServer.data("comments.json").getAsJsonObject().getAsJsonArray("Chapter")) {
            all.add(e.getAsJsonObject());
        }
        for (JsonObject review : all) {
            if (review.get("BookId").getAsLong() == bookId
                    && (chapterId == 0 || review.get("ChapterId").getAsLong() == chapterId)) {
                list.add(review);
            }
        }
        return list;
    }

    static synchronized JsonObject addReview(long bookId, JsonObject user, String content) {
        JsonObject review = new JsonObject();
        review.addProperty("Id", nextId++);
        review.addProperty("BookId", bookId);
        review.add("UserId", user.get("UserId"));
        review.add("UserName", user.get("NickName"));
        review.addProperty("Body", content);
        review.addProperty("PostCount", 0);
        review.addProperty("CreateTime", System.currentTimeMillis());
        postedReviews.add(0, review);
        return review;
    }

    static synchronized JsonObject addChapterReview(long bookId, long chapterId, JsonObject user, String content) {
        JsonObject review = new JsonObject();
        review.addProperty("ReviewId", nextId++);
        review.addProperty("BookId", bookId);
        review.addProperty("ChapterId", chapterId);
        review.add("UserId", user.get("UserId"));
        review.add("UserName", user.get("NickName"));
        review.addProperty("Content", content);
        review.addProperty("CreateTime", System.currentTimeMillis());
        review.addProperty("AgreeAmount", 0);
        postedChapterReviews.add(0, review);
        return review;
    }

    static synchronized JsonObject addReply(long reviewId, JsonObject user, String content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ReplyId", nextId++);
        reply.addProperty("TopicId", reviewId);
        reply.add("UserId", user.get("UserId"));
        reply.add("NickName", user.get("NickName"));
        reply.addProperty("Body", content);
        reply.addProperty("CreateTime", System.currentTimeMillis());
        postedReplies.add(0, reply);
        return reply;
    }
}
