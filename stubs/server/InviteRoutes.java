/*
 * Stand-in server (see AppServer): invitation codes (data/invite.json): the signed-in user's own code with the share
 * settings of the invite page (a link that carries the code, the rule page), and the exchange of a friend's code,
 * once per user, for the award; one's own code and an unknown code are refused. Exchanges are kept in memory.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class InviteRoutes {
    /** The users who have exchanged a code. */
    private static final Set<Long> EXCHANGED = new HashSet<>();

    private InviteRoutes() {
    }

    static void register() {
        AppServer.route("argus/api/v1/client/createinvitecode", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            JsonObject invite = AppServer.data("invite.json").getAsJsonObject();
            String link = AppServer.url() + "statics/invite/index.html?code=" + code(user.get("UserId").getAsLong());
            JsonObject config = new JsonObject();
            config.add("title", invite.get("Title"));
            config.addProperty("link", link);
            config.add("experimentTitle", invite.get("Title"));
            config.addProperty("experimentLink", link);
            config.addProperty("ruleUrlSimplified", AppServer.url() + "statics/help/invite.html");
            config.addProperty("ruleUrlTraditional", AppServer.url() + "statics/help/invite.html");
            config.addProperty("shareOption", "");
            JsonObject body = AppServer.fail(0, "");
            body.add("shareConfig", config);
            return body;
        });
        AppServer.route("argus/api/v1/client/receiveinvitecode", request -> {
            JsonObject user = LoginRoutes.signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "请先登录");
            }
            long userId = user.get("UserId").getAsLong();
            String code = String.valueOf(request.param("inviteCode")).trim();
            JsonObject inviter = null;
            for (JsonElement element : AppServer.data("invite.json").getAsJsonObject().getAsJsonArray("Codes")) {
                if (element.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code)) {
                    inviter = element.getAsJsonObject();
                }
            }
            if (inviter == null) {
                return AppServer.fail(-1, "邀请码无效");
            }
            if (inviter.get("UserId").getAsLong() == userId) {
                return AppServer.fail(-1, "不能使用自己的邀请码");
            }
            synchronized (EXCHANGED) {
                if (!EXCHANGED.add(userId)) {
                    return AppServer.fail(-1, "你已兑换过邀请码");
                }
            }
            JsonObject data = new JsonObject();
            data.add("Award", AppServer.data("invite.json").getAsJsonObject().get("Award"));
            return AppServer.ok(data);
        });
    }

    /** A user's own code, as invite.json gives it. */
    private static String code(long userId) throws IOException {
        JsonObject row = AppServer.find(AppServer.data("invite.json").getAsJsonObject().getAsJsonArray("Codes"), "UserId", userId);
        return row == null ? "" : row.get("Code").getAsString();
    }
}
