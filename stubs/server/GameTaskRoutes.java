/*
 * Stand-in server (see AppServer): the game tasks of 领币 (the offer wall), whose service answers ReturnCode 1 and
 * ReturnData (data/game_tasks.json): the list by page, a game's detail with its one task, and the task's steps: a
 * play (type 1) makes the reward claimable, a claim (type 2) pays it once. Stages: 0 new, 2 claimable, 3 done; kept
 * in memory. getconf points the app's Gametask* templates here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class GameTaskRoutes {
    /** The stage of each game by its bag id. */
    private static final Map<Integer, Integer> STAGES = new HashMap<>();

    private GameTaskRoutes() {
    }

    static void register() {
        AppServer.route("api/task/tasklist.php", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement element : AppServer.data("game_tasks.json").getAsJsonArray()) {
                JsonObject game = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"ibagid", "sname", "sintroduction", "iprizetype"}) {
                    row.add(key, game.get(key));
                }
                row.addProperty("istage", stage(game));
                row.add("sicon", icon(game));
                row.add("signprize", prize(game));
                rows.add(row);
            }
            JsonObject page = new JsonObject();
            page.addProperty("recordcount", rows.size());
            JsonObject data = new JsonObject();
            data.add("data", AppServer.page(rows, request.intParam("page", 1), request.intParam("limit", 10)));
            data.add("page", page);
            return answer(data);
        });
        AppServer.route("api/task/taskdetail.php", request -> {
            JsonObject game = game(request.intParam("ibagid", 0));
            if (game == null) {
                return failed("游戏不存在");
            }
            JsonObject task = new JsonObject();
            task.add("signprize", prize(game));
            task.addProperty("game_url", AppServer.url() + game.get("game").getAsString());
            for (String key : new String[]{"isapk", "itypeid", "itaskid", "desc", "iprizetype"}) {
                task.add(key, game.get(key));
            }
            task.addProperty("status", stage(game) == 0 ? 0 : 1);
            JsonArray tasks = new JsonArray();
            tasks.add(task);
            JsonObject data = new JsonObject();
            data.addProperty("bstage", stage(game));
            data.add("sbagname", game.get("sname"));
            data.add("sintroduction", game.get("sintroduction"));
            data.add("sicon", icon(game));
            data.add("spictures", icon(game));
            data.add("task", tasks);
            return answer(data);
        });
        AppServer.route("api/task/dotask.php", request -> {
            JsonObject game = game(request.intParam("ibagid", 0));
            if (game == null) {
                return failed("游戏不存在");
            }
            int bag = game.get("ibagid").getAsInt();
            synchronized (STAGES) {
                if (request.intParam("itype", 0) == 1) {
                    STAGES.putIfAbsent(bag, 2);
                } else if (STAGES.getOrDefault(bag, 0) == 2 && game.get("itaskid").getAsString().equals(request.param("itaskid"))) {
                    STAGES.put(bag, 3);
                } else {
                    return failed(STAGES.getOrDefault(bag, 0) == 3 ? "奖励已领取" : "请先完成任务");
                }
            }
            return answer(new JsonObject());
        });
    }

    private static JsonObject game(int bagId) throws IOException {
        return AppServer.find(AppServer.data("game_tasks.json").getAsJsonArray(), "ibagid", bagId);
    }

    private static int stage(JsonObject game) {
        synchronized (STAGES) {
            return STAGES.getOrDefault(game.get("ibagid").getAsInt(), 0);
        }
    }

    private static JsonArray icon(JsonObject game) {
        JsonArray icon = new JsonArray();
        icon.add(AppServer.url() + "img/game/" + game.get("ibagid").getAsInt() + ".png");
        return icon;
    }

    private static JsonObject prize(JsonObject game) {
        JsonObject prize = new JsonObject();
        prize.add("wood", game.get("wood"));
        return prize;
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("ReturnCode", 1);
        body.add("ReturnData", data);
        return body;
    }

    private static JsonObject failed(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("ReturnCode", 0);
        body.addProperty("ReturnMessage", message);
        return body;
    }
}
