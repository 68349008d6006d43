/*
 * Stand-in for the app's own back end (the hosts under .example: the api, the login SDK's passport host and the
 * pay SDK's billing host). Not the product's server: a small HTTP server on 127.0.0.1 (the JDK's httpserver) that
 * answers each request from the data files under stubs/server/data, by what the request asks (ids, keyword, site,
 * page). Each part of the app registers its paths in its own *Routes class; a path nobody registered is HTTP 404.
 * The app is pointed at it by the system property qd.server.url (read in QDApplication.initCore).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {
    /** Answers one request: a JsonElement (sent as application/json), a File (sent by its type), or null (404). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A request's path, its parameters (from the query and from a url-encoded form body) and its cookies. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        /** The files of a multipart form body, by part name. */
        public final Map<String, byte[]> files = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(name)) {
                        return e.getValue();
                    }
                }
            }
            return value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public long longParam(String name, long fallback) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public static final File DATA = new File("stubs/server/data");
    private static final Map<String, Route> routes = new HashMap<>();
    /** The request that this thread answers. */
    private static final ThreadLocal<Request> current = new ThreadLocal<>();
    private static HttpServer server;
    private static String url;

    private AppServer() {
    }

    /**
     * Registers a path (without the leading slash, matched without case); a path ending in '/' matches a prefix.
     * Returns the route it replaces, or null.
     */
    public static Route route(String path, Route route) {
        return routes.put(path.toLowerCase(), route);
    }

    /** Starts the server once and returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            StartRoutes.register();
            StoreRoutes.register();
            BookRoutes.register();
            BookListRoutes.register();
            NoticeRoutes.register();
            LoginRoutes.register();
            ChargeRoutes.register();
            SettingsRoutes.register();
            ComicRoutes.register();
            AudioRoutes.register();
            CommunityRoutes.register();
            DiscussRoutes.register();
            DailyRoutes.register();
            InteractionRoutes.register();
            ShelfRoutes.register();
            ColumnRoleRoutes.register();
            RedPacketRoutes.register();
            GameTaskRoutes.register();
            InviteRoutes.register();
            CountryCodeRoutes.register();
            UpdateNoticeRoutes.register();
            MiscRoutes.register();
            ReaderCommentRoutes.register();
            BookMarkRoutes.register();
            CosRoutes.register();
            NewUserRoutes.register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", AppServer::serve);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            log("listening on " + url);
        }
        return url;
    }

    /** A new device: the server forgets who signed in on it. */
    public static void reset() {
        LoginRoutes.reset();
        ChargeRoutes.reset();
        NewUserRoutes.reset();
    }

    public static String url() {
        return url;
    }

    /** The request being answered on this thread, or null. */
    public static Request current() {
        return current.get();
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** The app's envelope: Result 0, Message, Data. */
    public static JsonObject ok(Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("Result", 0);
        body.addProperty("Message", "");
        body.add("Data", toJson(data));
        return body;
    }

    /** The app's failure envelope. */
    public static JsonObject fail(int result, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Result", result);
        body.addProperty("Message", message);
        return body;
    }

    /** The login and pay SDKs' envelope: code, msg, data. */
    public static JsonObject sdk(int code, String msg, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", toJson(data));
        }
        return body;
    }

    public static JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
    }

    /** A data file under stubs/server/data, parsed; "${server}" in it stands for this server's base URL. */
    public static JsonElement data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${server}", String.valueOf(url)));
    }

    /** One page of a list: pageIndex counts from 1; past the last page (or a bad index) an empty list. */
    public static JsonArray page(JsonArray all, int pageIndex, int pageSize) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); pageIndex > 0 && i < all.size() && page.size() < pageSize; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** The object of a list whose field holds the id, or null. */
    public static JsonObject find(JsonArray items, String field, long id) {
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get(field);
            if (value != null && value.getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1));
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        }
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        Object answer;
        current.set(request);
        try {
            Route route = find(request.path.toLowerCase());
            answer = route == null ? null : route.handle(request);
        } catch (Exception e) {
            log(request.path + " failed: " + e);
            answer = fail(-1, String.valueOf(e.getMessage()));
        } finally {
            current.remove();
        }
        log(request.method + " /" + request.path + " " + request.params + (answer == null ? " -> 404" : ""));
        byte[] out;
        if (answer == null) {
            out = new byte[0];
            exchange.sendResponseHeaders(404, -1);
        } else {
            String contentType;
            if (answer instanceof File) {
                File file = (File) answer;
                out = Files.readAllBytes(file.toPath());
                String guessed = Files.probeContentType(file.toPath());
                contentType = guessed != null ? guessed : "application/octet-stream";
            } else {
                out = toJson(answer).toString().getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            exchange.sendResponseHeaders(200, out.length);
        }
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Route find(String path) {
        Route route = routes.get(path);
        for (int cut = path.lastIndexOf('/'); route == null && cut >= 0; cut = path.lastIndexOf('/', cut - 1)) {
            route = routes.get(path.substring(0, cut + 1));
        }
        return route;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A multipart form's parts: a part with a filename goes to the files, another to the params. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        // ISO-8859-1 keeps one char per byte, so a file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            if (part.substring(0, headEnd).contains("filename=")) {
                request.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
