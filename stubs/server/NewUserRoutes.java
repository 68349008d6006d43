/*
 * Stand-in server (see AppServer): the new user's task center and daily questions (data/newuser.json).
 * A user is new when phonelogin made them at their first sign-in (not one of data/users.json); a device that nobody
 * has signed in on is new too, and getconf tells the app so (IsFreeReadingUser). The user's day of the programme counts
 * from their first visit to the task center; each day has one question per site (Channel = the app's Sid). A daily
 * reading task's award is claimed with the task's token; claimed tasks show as claimed (Status 2).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class NewUserRoutes {
    /** When each user first opened the task center, by UserId. */
    private static final Map<Long, Long> firstVisits = new ConcurrentHashMap<>();
    /** Each user's answers, by UserId and question ID. */
    private static final Map<Long, Map<Long, Integer>> answers = new ConcurrentHashMap<>();
    /** The daily reading tasks whose award each user claimed, by UserId. */
    private static final Map<Long, Set<Long>> claimed = new ConcurrentHashMap<>();

    private NewUserRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/FreshmanNew/GetTaskCenterInfo", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (!isNew(user)) {
                return AppServer.fail(20000009, "不满足新手条件");
            }
            long userId = user.get("UserId").getAsLong();
            firstVisits.putIfAbsent(userId, System.currentTimeMillis());
            JsonObject center = AppServer.data("newuser.json").getAsJsonObject().getAsJsonObject("TaskCenter");
            int sId = request.intParam("sId", 0);
            JsonObject question = question(sId, day(userId, sId));
            if (question == null) {
                center.remove("DailyQATask");
            } else {
                center.getAsJsonObject("DailyQATask").add("Question", question.get("Question"));
                center.getAsJsonObject("DailyQATask").add("Day", question.get("Day"));
            }
            for (JsonElement task : center.getAsJsonArray("DailyReadingTask")) {
                long taskId = task.getAsJsonObject().get("TaskId").getAsLong();
                task.getAsJsonObject().addProperty("Token", token(taskId, userId));
                task.getAsJsonObject().addProperty("Status", claimed.getOrDefault(userId, Collections.emptySet()).contains(taskId) ? 2 : 0);
            }
            return AppServer.ok(center);
        });
        // A daily reading task's award, with the task's token from the task center: it and the tasks before it are claimed.
        AppServer.route("Atom.axd/Api/FreshmanNew/ReceiveDailyReadingTaskAward", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            if (!isNew(user)) {
                return AppServer.fail(20000009, "不满足新手条件");
            }
            long userId = user.get("UserId").getAsLong();
            long taskId = request.longParam("taskId", 0);
            JsonArray tasks = AppServer.data("newuser.json").getAsJsonObject().getAsJsonObject("TaskCenter").getAsJsonArray("DailyReadingTask");
            JsonObject task = AppServer.find(tasks, "TaskId", taskId);
            if (task == null || !token(taskId, userId).equals(request.param("taskToken"))) {
                return AppServer.fail(-1, "任务参数错误");
            }
            Set<Long> mine = claimed.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
            for (int i = 0; i < tasks.size() && !mine.contains(taskId); i++) {
                mine.add(tasks.get(i).getAsJsonObject().get("TaskId").getAsLong());
            }
            JsonObject data = new JsonObject();
            data.add("Award", task.get("Award"));
            return AppServer.ok(data);
        });
        AppServer.route("Atom.axd/Api/FreshmenZone/GetAnswerRecord", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject question = question(request.intParam("Sid", 0), request.intParam("Day", 0));
            return question == null ? inner(-1, "没有这道题", null) : inner(0, "", item(user, question));
        });
        AppServer.route("Atom.axd/Api/FreshmenZone/Answer", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject question = null;
            for (JsonElement element : questions()) {
                if (element.getAsJsonObject().get("ID").getAsLong() == request.longParam("questionId", 0)) {
                    question = element.getAsJsonObject();
                }
            }
            int answer = request.intParam("Answer", 0);
            if (question == null || (answer != 1 && answer != 2)) {
                return inner(-1, "没有这道题", null);
            }
            // The first answer counts.
            answers.computeIfAbsent(user.get("UserId").getAsLong(), id -> new ConcurrentHashMap<>())
                    .putIfAbsent(question.get("ID").getAsLong(), answer);
            return inner(0, "", item(user, question));
        });
    }

    /** Whether getconf tells the device its user is new: nobody signed in yet, or a user made at first sign-in. */
    static boolean isNewDevice() throws IOException {
        JsonObject user = LoginRoutes.signedInUser();
        return user == null || isNew(user);
    }

    /** Forgets the visits and answers: the users start the programme anew. */
    static void reset() {
        firstVisits.clear();
        answers.clear();
        claimed.clear();
    }

    private static boolean isNew(JsonObject user) throws IOException {
        return AppServer.find(AppServer.data("users.json").getAsJsonArray(), "UserId", user.get("UserId").getAsLong()) == null;
    }

    /** The token of a user's daily reading task, as the task center hands it out and the claim sends it back. */
    private static String token(long taskId, long userId) {
        return "t" + taskId + "-" + userId;
    }

    private static JsonArray questions() throws IOException {
        return AppServer.data("newuser.json").getAsJsonObject().getAsJsonArray("Questions");
    }

    /** The user's day of the programme (1 on the day of their first visit), up to the last day with a question. */
    private static int day(long userId, int sId) throws IOException {
        int day = 1 + (int) ((System.currentTimeMillis() - firstVisits.get(userId)) / 86400000L);
        while (day > 1 && question(sId, day) == null) {
            day--;
        }
        return day;
    }

    private static JsonObject question(int sId, int day) throws IOException {
        for (JsonElement element : questions()) {
            JsonObject question = element.getAsJsonObject();
            if (question.get("Channel").getAsInt() == sId && question.get("Day").getAsInt() == day) {
                return question;
            }
        }
        return null;
    }

    /**
     * A question as the user sees it: before an answer without the right one and the explanation; after it with
     * UserAnswer, Correct (1 right, 2 wrong, 0 when the question has no right answer) and HasLottery (a draw for a
     * right answer), and the recommended books of each option.
     */
    private static JsonObject item(JsonObject user, JsonObject question) throws IOException {
        JsonObject item = question.deepCopy();
        Integer answer = answers.getOrDefault(user.get("UserId").getAsLong(), new ConcurrentHashMap<>())
                .get(question.get("ID").getAsLong());
        item.add("BookListA", Books.storeItems(question.getAsJsonArray("BookListA")));
        item.add("BookListB", Books.storeItems(question.getAsJsonArray("BookListB")));
        if (answer == null) {
            item.remove("Answer");
            item.remove("Explain");
            item.addProperty("UserAnswer", 0);
            return item;
        }
        int right = question.get("Answer").getAsInt();
        int correct = right == 0 ? 0 : right == answer ? 1 : 2;
        item.addProperty("UserAnswer", answer);
        item.addProperty("Correct", correct);
        item.addProperty("HasLottery", correct == 1 ? 1 : 0);
        return item;
    }

    /** The question forms' envelope: their own Result and Message inside Data, the question in Data.Data. */
    private static JsonObject inner(int result, String message, JsonObject question) {
        JsonObject data = new JsonObject();
        data.addProperty("Result", result);
        data.addProperty("Message", message);
        if (question != null) {
            data.add("Data", question);
        }
        return AppServer.ok(data);
    }
}
