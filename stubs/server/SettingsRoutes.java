/*
 * Stand-in server (see AppServer): the paths the settings screens call: the feedback service (a new feedback
 * thread, a bug report and its pictures, the experience a signed-in user's bug reports earn), the user's privacy
 * switch, the book-update push state and the latest release (data/app-update.json). What is sent is kept in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsRoutes {
    /** The feedback received, each as the fields it was sent with. */
    public static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
    private static int privacyStat;
    private static boolean updatePushOn = true;
    private static final File PHOTOS = new File(System.getProperty("java.io.tmpdir"), "feedback-photos");

    private SettingsRoutes() {
    }

    static void register() {
        AppServer.route("ajax/mobileapi.ashx", SettingsRoutes::feedback);
        // A bug report's uploaded pictures, at the addresses the upload answered.
        AppServer.route("feedback/photo/", request -> new File(PHOTOS, request.path.substring(request.path.lastIndexOf('/') + 1)));
        AppServer.route("argus/api/v1/user/getuserprivacy", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("PrivacyStat", privacyStat);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/user/udpateuserprivacysetting", request -> {
            int value = request.intParam("PrivacyStat", -1);
            if (value != 0 && value != 1) {
                return AppServer.fail(-2, "PrivacyStat must be 0 or 1");
            }
            privacyStat = value;
            return AppServer.ok(null);
        });
        // The signed-in user's experience after a bug report: one point for each bug report they sent (Result 1000).
        AppServer.route("Atom.axd/Web/PloyAjax/TestGroup/AddExp", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            int exp = 0;
            synchronized (FEEDBACK) {
                for (Map<String, String> sent : FEEDBACK) {
                    exp += "addapppost".equals(sent.get("ajaxmethod")) && user.get("UserId").getAsString().equals(sent.get("UserId")) ? 1 : 0;
                }
            }
            JsonObject body = AppServer.fail(1000, "");
            body.addProperty("Data", exp);
            return body;
        });
        AppServer.route("Atom.axd/Api/UpdateNotice/CanPushMessages", request -> AppServer.ok(updatePushOn));
        // The latest release of the app, which the update check compares with the installed one.
        AppServer.route("Atom.axd/Api/Client/AndroidUpdate", request -> AppServer.ok(AppServer.data("app-update.json")));
    }

    /** The feedback service's handler: the method is named by ajaxmethod; a text-less feedback is refused. */
    private static Object feedback(AppServer.Request request) throws IOException {
        String method = String.valueOf(request.param("ajaxmethod"));
        String content = request.param("content");
        boolean empty = content == null || content.trim().isEmpty();
        switch (method.toLowerCase()) {
            case "addreview":
                // A new feedback thread: the app reads Result (0 = saved).
                if (empty || request.param("title") == null || request.param("title").trim().isEmpty()) {
                    return AppServer.fail(-1, "title and content are required");
                }
                save(request, method);
                return AppServer.ok(null);
            case "addapppost": {
                // A bug report: the app reads success (1 = saved) and the message from result.
                JsonObject body = new JsonObject();
                body.addProperty("success", empty ? 0 : 1);
                body.addProperty("result", empty ? "content is required" : "ok");
                if (!empty) {
                    save(request, method);
                }
                return body;
            }
            case "uploadphoto": {
                // A bug report's picture (the form's "pic" file): the app reads result (1 = saved) and the
                // picture's address, first in data.
                byte[] picture = request.files.get("pic");
                JsonObject body = new JsonObject();
                body.addProperty("result", picture == null || picture.length == 0 ? 0 : 1);
                if (picture != null && picture.length > 0) {
                    PHOTOS.mkdirs();
                    String name = System.nanoTime() + ".jpg";
                    Files.write(new File(PHOTOS, name).toPath(), picture);
                    JsonArray data = new JsonArray();
                    data.add(AppServer.url() + "feedback/photo/" + name);
                    body.add("data", data);
                }
                return body;
            }
            default:
                return null;
        }
    }

    private static void save(AppServer.Request request, String method) {
        Map<String, String> fields = new HashMap<>(request.params);
        JsonObject user = LoginRoutes.signedInUser();
        if (user != null) {
            fields.put("UserId", user.get("UserId").getAsString());
        }
        synchronized (FEEDBACK) {
            FEEDBACK.add(fields);
        }
        AppServer.log("feedback " + method + ": " + fields.get("content"));
    }
}
