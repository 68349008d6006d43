/*
 * Stand-in server (see AppServer): the start's splash list (a reader's dynamic is posted to CommunityRoutes).
 *
 * The data, under stubs/server/data:
 *   splash.json       the splashes: Id, Type (1 an H5 page in a zip, else an image), ImgUrl, ActionUrl, StartTime,
 *                     EndTime, UpdateTime and Labels, the reader labels it is meant for (100 boys' site, 101 girls')
 *   img/splash/       the splash image (1.png) and the H5 splash's zip (2.zip, holding src/index.html)
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

final class MiscRoutes {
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
    }
}
