/* Stand-in server (see AppServer): the paths of messages, red packets, community pages and web pages. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

final class CommunityRoutes {
    private CommunityRoutes() {
    }

    static void register() {
        // Messages newer than the client's last pull time, with the senders they name.
        AppServer.route("Atom.axd/Api/Message/GetMessageList", request -> {
            long since = request.longParam("timestamp", 0);
            JsonObject all = AppServer.data("messages.json").getAsJsonObject();
            JsonArray messages = new JsonArray();
            Set<Long> senders = new HashSet<>();
            for (JsonElement item : all.getAsJsonArray("MsgList")) {
                if (item.getAsJsonObject().get("CreateTime").getAsLong() > since) {
                    messages.add(item);
                    senders.add(item.getAsJsonObject().get("FromId").getAsLong());
                }
            }
            JsonArray users = new JsonArray();
            for (JsonElement user : all.getAsJsonArray("UserList")) {
                if (senders.contains(user.getAsJsonObject().get("FromId").getAsLong())) {
                    users.add(user);
                }
            }
            JsonObject data = new JsonObject();
            data.add("UserList", users);
            data.add("MsgList", messages);
            return AppServer.ok(data);
        });
    }
}
