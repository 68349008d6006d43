/*
 * Stand-in server (see AppServer): sign-in by SMS code or by a known user's password (the login SDK's passport paths,
 * ajax/...), the app's check of the signed-in user, the 我 page, and the pay SDK's billing paths (ajax/sdk/...), which
 * answer unpaid: no order is ever paid. A request's user is the one whose key (cookie ywkey, with its ywguid)
 * phonelogin or login issued: signed in while the app sends that key.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LoginRoutes {
    private static final SecureRandom random = new SecureRandom();
    /** The code last sent to each phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Users made at their first sign-in, by phone. */
    private static final Map<String, JsonObject> newUsers = new ConcurrentHashMap<>();
    /** The users signed in, by the key that phonelogin issued them. */
    private static final Map<String, JsonObject> keys = new ConcurrentHashMap<>();

    private LoginRoutes() {
    }

    static void register() {
        AppServer.route("ajax/sendphonecode", request -> {
            String phone = phone(request);
            if (!phone.matches("\\d{5,15}")) {
                return AppServer.sdk(-1102, "手机号码格式不正确", null);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            AppServer.log("SMS to " + phone + ": your code is " + code);
            JsonObject data = new JsonObject();
            data.addProperty("sessionKey", UUID.randomUUID().toString());
            return AppServer.sdk(0, "", data);
        });
        AppServer.route("ajax/phonelogin", request -> {
            String phone = phone(request);
            String code = codes.get(phone);
            if (code == null || !code.equals(request.param("code"))) {
                return AppServer.sdk(-1106, "验证码错误", null);
            }
            codes.remove(phone);
            return signIn(user(phone));
        });
        // Password login: a user of data/users.json by user name, with their password.
        AppServer.route("ajax/login", request -> {
            for (JsonElement user : AppServer.data("users.json").getAsJsonArray()) {
                JsonObject known = user.getAsJsonObject();
                if (known.get("UserName").getAsString().equals(request.param("username"))
                        && known.get("Password").getAsString().equals(request.param("password"))) {
                    return signIn(known);
                }
            }
            return AppServer.sdk(-1103, "账号或密码错误", null);
        });
        AppServer.route("Atom.axd/Api/User/LoginValidate", request -> {
            JsonObject user = signedInUser();
            if (user == null) {
                return AppServer.fail(-2, "登录已失效，请重新登录");
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"UserId", "UserName", "NickName"}) {
                data.add(key, user.get(key));
            }
            data.addProperty("UserType", 1);
            return AppServer.ok(data);
        });
        AppServer.route("argus/api/v1/user/getaccountpage", request -> {
            JsonObject account = AppServer.data("account.json").getAsJsonObject();
            JsonObject user = signedInUser();
            if (user == null) {
                return AppServer.ok(account.get("SignedOut"));
            }
            JsonObject page = account.getAsJsonObject("SignedIn");
            JsonObject info = new JsonObject();
            info.add("UserId", user.get("UserId"));
            info.add("UserName", user.get("UserName"));
            info.add("NickName", user.get("NickName"));
            page.add("UserBasicInfo", info);
            return AppServer.ok(page);
        });
        AppServer.route("ajax/sdk/getsetting", request -> {
            JsonObject data = AppServer.data("billing.json").getAsJsonObject();
            data.addProperty("appId", request.intParam("appId", 0));
            data.addProperty("areaId", request.intParam("areaId", 0));
            data.addProperty("guId", request.longParam("userGuid", 0));
            return AppServer.sdk(0, "", data);
        });
        AppServer.route("ajax/sdk/placeorder", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("orderId", "QD" + System.currentTimeMillis());
            data.addProperty("appId", request.param("appId"));
            return AppServer.sdk(0, "", data);
        });
        AppServer.route("ajax/sdk/queryorder", request -> AppServer.sdk(-3001, "订单未支付", null));
        AppServer.route("ajax/sdk/charge", request -> AppServer.sdk(-3001, "订单未支付", null));
    }

    /** Issues the user a key: the SDK's answer to a sign-in. */
    private static JsonObject signIn(JsonObject user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, user);
        JsonObject data = new JsonObject();
        data.addProperty("ywKey", key);
        data.add("ywGuid", user.get("ywGuid"));
        return AppServer.sdk(0, "", data);
    }

    /** The phone number of a request, its digits only (the SDK sends the country code's "+" unencoded). */
    private static String phone(AppServer.Request request) {
        String phone = request.param("phone");
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** The user of the request being answered: the one its cookie's key and guid were issued to, or null. */
    static JsonObject signedInUser() {
        AppServer.Request request = AppServer.current();
        JsonObject user = request == null ? null : keys.get(request.cookies.getOrDefault("ywkey", ""));
        return user != null && user.get("ywGuid").getAsString().equals(request.cookies.get("ywguid")) ? user : null;
    }

    /** Forgets the keys issued and the codes sent: the app starts on a new device. */
    static void reset() {
        keys.clear();
        codes.clear();
    }

    /** The user of a phone: one of data/users.json, or a new user made at its first sign-in. */
    private static JsonObject user(String phone) throws java.io.IOException {
        for (JsonElement user : AppServer.data("users.json").getAsJsonArray()) {
            if (phone.equals(user.getAsJsonObject().get("Phone").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return newUsers.computeIfAbsent(phone, p -> {
            long id = 200000 + newUsers.size() + 1;
            JsonObject user = new JsonObject();
            user.addProperty("Phone", p);
            user.addProperty("UserId", id);
            user.addProperty("UserName", "qd" + p);
            user.addProperty("NickName", "书友" + p.substring(p.length() - 4));
            user.addProperty("ywGuid", 800000000L + id);
            return user;
        });
    }

    /** A user by UserId: one of data/users.json, or a user made at first sign-in; null if none. */
    static JsonObject byId(long userId) throws java.io.IOException {
        JsonObject user = AppServer.find(AppServer.data("users.json").getAsJsonArray(), "UserId", userId);
        return user != null ? user : newUsers.values().stream().filter(u -> u.get("UserId").getAsLong() == userId).findFirst().orElse(null);
    }
}
