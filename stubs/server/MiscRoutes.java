/*
 * Stand-in server (see AppServer): the start's splash list and the dynamics that readers post (part r23e).
 *
 * The data, under stubs/server/data:
 *   splash.json       the splashes: Id, Type (1 an H5 page in a zip, else an image), ImgUrl, ActionUrl, StartTime,
 *                     EndTime, UpdateTime and Labels, the reader labels it is meant for (100 boys' site, 101 girls')
 *   img/splash/       the splash image (1.png) and the H5 splash's zip (2.zip, holding src/index.html)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MiscRoutes {
    /** The dynamics posted while the server runs: TalkId, UserId, Content, ImgList, CreateTime. */
    private static final List<JsonObject> talks = new ArrayList<>();

    private MiscRoutes() {
    }

    static void register() {
        // The splashes meant for the labels that the app sends (localLabels "100" or "100,104").
        AppServer.route("argus/api/v1/client/getsplashscreennew", request -> {
            List<String> labels = Arrays.asList(String.valueOf(request.param("localLabels")).split(","));
            JsonArray splashes = new JsonArray();
            for (JsonElement splash : AppServer.data("splash.json").getAsJsonArray()) {
                for (JsonElement label : splash.getAsJsonObject().getAsJsonArray("Labels")) {
                    if (labels.contains(label.getAsString())) {
                        splashes.add(splash);
                        break;
                    }
                }
            }
            return AppServer.ok(splashes);
        });
        // A signed-in reader posts a dynamic: its text (which the app URL-encodes once more) and its uploaded images.
        AppServer.route("argus/api/v1/authortalk/create", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            String content = URLDecoder.decode(String.valueOf(request.param("content")), StandardCharsets.UTF_8.name()).trim();
            if (request.param("content") == null || content.isEmpty()) {
                return AppServer.fail(-1, "内容不能为空");
            }
            JsonObject talk = new JsonObject();
            int first = 1;
            synchronized (talks) {
                for (JsonObject earlier : talks) {
                    first = earlier.get("UserId").equals(user.get("UserId")) ? 0 : first;
                }
                talk.addProperty("TalkId", 800000 + talks.size());
                talk.add("UserId", user.get("UserId"));
                talk.addProperty("Content", content);
                talk.addProperty("ImgList", String.valueOf(request.param("imglist")));
                talk.addProperty("CreateTime", System.currentTimeMillis());
                talks.add(talk);
            }
            JsonObject data = new JsonObject();
            data.add("TalkId", talk.get("TalkId"));
            data.addProperty("IsFirstCreate", first);
            JsonObject body = AppServer.ok(data);
            body.addProperty("Message", "发布成功");
            return body;
        });
    }
}
