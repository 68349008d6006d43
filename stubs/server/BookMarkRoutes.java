/*
 * Stand-in server (see AppServer): the signed-in user's marks of each book, as the app's sync sends them while the
 * server runs (BookMark/Add; BookMark/GetBookMarkList answers the marks and takes the ids the app deleted), and the
 * cloud reading progress (BookMark/GetTopList: the user's reading-place marks, MarkType 1, of the book, newest first).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class BookMarkRoutes {
    private static final List<JsonObject> marks = new ArrayList<>();
    private static long nextId = 70000;

    private BookMarkRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/BookMark/Add", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject refer = new JsonObject();
            refer.addProperty("StartPos", r.intParam("spos", 0));
            refer.addProperty("EndPos", r.intParam("epos", 0));
            refer.addProperty("MarkSelectedContent", r.param("markselectedcontent"));
            JsonObject mark = new JsonObject();
            mark.addProperty("BookMarkId", nextId++);
            mark.add("UserId", user.get("UserId"));
            mark.addProperty("BookId", r.longParam("bookid", 0));
            mark.addProperty("MarkType", r.intParam("marktype", 2));
            mark.addProperty("ChapterId", r.longParam("chapterid", 0));
            mark.addProperty("Position", r.longParam("position", 0));
            mark.addProperty("ChapterName", decode(r.param("chaptername")));
            mark.addProperty("WordsDesc", decode(r.param("wordsdesc")));
            mark.addProperty("UploadTime", r.longParam("uploadtime", 0));
            mark.addProperty("CreateDate", System.currentTimeMillis());
            mark.addProperty("ReferContent", refer.toString());
            synchronized (marks) {
                marks.add(0, mark);
            }
            JsonObject body = answer();
            body.add("BookMarkId", mark.get("BookMarkId"));
            return body;
        });
        // The app sends the ids of the marks that it has (bookmarkid) and of those it deleted (delebmid); the answer
        // lists the user's other marks of the book.
        AppServer.route("Atom.axd/Api/BookMark/GetBookMarkList", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            List<String> known = Arrays.asList(String.valueOf(r.param("bookmarkid")).split(","));
            List<String> deleted = Arrays.asList(String.valueOf(r.param("delebmid")).split(","));
            JsonArray list = new JsonArray();
            synchronized (marks) {
                marks.removeIf(m -> m.get("UserId").equals(user.get("UserId")) && deleted.contains(m.get("BookMarkId").getAsString()));
                for (JsonObject mark : userMarks(user, r.longParam("bookid", 0), -1)) {
                    if (!known.contains(mark.get("BookMarkId").getAsString())) {
                        list.add(mark);
                    }
                }
            }
            JsonObject body = answer();
            body.add("NewBookMarkList", list);
            body.addProperty("DeleBookMarkId", r.param("delebmid") == null ? "" : r.param("delebmid"));
            return body;
        });
        AppServer.route("Atom.axd/Api/BookMark/GetTopList", r -> {
            JsonObject user = LoginRoutes.signedInUser();
            JsonArray list = new JsonArray();
            synchronized (marks) {
                for (JsonObject mark : user == null ? new ArrayList<JsonObject>() : userMarks(user, r.longParam("bookId", 0), 1)) {
                    list.add(mark);
                }
            }
            JsonObject body = answer();
            body.add("TopBookMarkList", list);
            return body;
        });
    }

    /** The marks' envelope: Result 0, with the answer's fields beside it (not under Data). */
    private static JsonObject answer() {
        JsonObject body = new JsonObject();
        body.addProperty("Result", 0);
        body.addProperty("Message", "");
        return body;
    }

    /** The user's marks of the book, newest first; type -1 means all types. */
    private static List<JsonObject> userMarks(JsonObject user, long bookId, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mark : marks) {
            if (mark.get("UserId").equals(user.get("UserId")) && mark.get("BookId").getAsLong() == bookId
                    && (type == -1 || mark.get("MarkType").getAsInt() == type)) {
                list.add(mark);
            }
        }
        return list;
    }

    private static String decode(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? "" : URLDecoder.decode(value, "UTF-8");
    }
}
