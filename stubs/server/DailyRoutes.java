/*
 * Stand-in server (see AppServer): daily reading (the shelf card and its list: data/daily.json, each entry with its
 * book from books.json), the signed-in user's task list (data/tasks.json) with each task's page (data/web/task.html)
 * and the check-in page (data/web/checkin.html),
 * whose game link names the game page under web/statics/game as the app's QDGame links do: with ishttps=false the
 * app opens it over plain HTTP, as this server speaks. The game page names its pay page (statics/game/pay.html) here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class DailyRoutes {
    private DailyRoutes() {
    }

    static void register() {
        AppServer.route("Atom.axd/Api/Recommend/GetDailyReading", request -> AppServer.ok(daily()));
        AppServer.route("argus/api/v1/dailyrecommend/getdailyrecommend", request -> AppServer.ok(daily()));
        AppServer.route("Atom.axd/Api/ClientTask/GetList", request -> LoginRoutes.signedInUser() == null
                ? AppServer.fail(-2, "请先登录") : AppServer.ok(AppServer.data("tasks.json")));
        // The game page, whose pay window is the pay page beside it on this server.
        AppServer.route("statics/game/index.html", request -> {
            String page = new String(Files.readAllBytes(new File(AppServer.DATA, "web/statics/game/index.html").toPath()),
                    StandardCharsets.UTF_8);
            File file = File.createTempFile("game", ".html");
            file.deleteOnExit();
            Files.write(file.toPath(), page.replace("${pay}", AppServer.url() + "statics/game/pay.html").getBytes(StandardCharsets.UTF_8));
            return file;
        });
        AppServer.route("Atom.axd/Web/CheckIn/UserCheckInV2", request -> {
            String page = new String(Files.readAllBytes(new File(AppServer.DATA, "web/checkin.html").toPath()),
                    StandardCharsets.UTF_8);
            String game = "QDGame://" + AppServer.url().substring("http://".length()) + "statics/game/index.html?ishttps=false";
            File file = File.createTempFile("checkin", ".html");
            file.deleteOnExit();
            Files.write(file.toPath(), page.replace("${game}", game).getBytes(StandardCharsets.UTF_8));
            return file;
        });
        // A task's page (mid, id: the task list row's MajorTaskId and TaskId): its name, reward and whether it is done.
        AppServer.route("Atom.axd/Web/UserCenter/GetTaskDetail", request -> {
            for (JsonElement element : AppServer.data("tasks.json").getAsJsonArray()) {
                JsonObject task = element.getAsJsonObject();
                if (task.get("MajorTaskId").getAsInt() == request.intParam("mid", 0) && task.get("TaskId").getAsInt() == request.intParam("id", 0)) {
                    String page = new String(Files.readAllBytes(new File(AppServer.DATA, "web/task.html").toPath()), StandardCharsets.UTF_8)
                            .replace("${name}", task.get("TaskName").getAsString())
                            .replace("${reward}", task.get("RewardContent").getAsString())
                            .replace("${status}", task.get("Status").getAsInt() == 2 ? "已完成" : "未完成");
                    File file = File.createTempFile("task", ".html");
                    file.deleteOnExit();
                    Files.write(file.toPath(), page.getBytes(StandardCharsets.UTF_8));
                    return file;
                }
            }
            return null;
        });
    }

    /** The daily recommendations, each with its book's name, author, category, state and length. */
    private static JsonArray daily() throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement element : AppServer.data("daily.json").getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            JsonObject book = Books.byId(item.get("BookId").getAsLong());
            for (String key : new String[]{"BookName", "Author", "CategoryId", "CategoryName", "SubCategoryName",
                    "Description", "BookStatus"}) {
                item.add(key, book.get(key));
            }
            item.addProperty("WordsCount", Books.words(book));
            items.add(item);
        }
        return items;
    }
}
