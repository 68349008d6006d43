/* Stand-in for the message service's push host (see AppServer): a WebSocket server on 127.0.0.1 that answers what
 * the app's socket sends. A position (Type 9: the screen and book the reader is on) is confirmed by its Stamp, which
 * is how the app learns that the server knows it is in a book's discuss area (and sends what waits for it there).
 * When a signed-in user connects (the api knows the key of the handshake's cookie), it pushes the messages it holds
 * for them (messages.json's Held, with their senders) as a push frame, "T3:" and {Type 3, UserList, MsgList}; the app
 * acknowledges none, so it holds them still and each connection gets them again (the app stores a message once). */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class PushServer extends WebSocketServer {
    private static PushServer server;
    private final CountDownLatch started = new CountDownLatch(1);

    private PushServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server once and returns its address, "ws://127.0.0.1:PORT/push". */
    static synchronized String url() throws InterruptedException {
        if (server == null) {
            server = new PushServer();
            server.start();
            server.started.await(10, TimeUnit.SECONDS);
        }
        return "ws://127.0.0.1:" + server.getPort() + "/push";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        try {
            if (signedIn(handshake.getFieldValue("Cookie"))) {
                JsonObject all = AppServer.data("messages.json").getAsJsonObject();
                JsonArray messages = all.getAsJsonArray("Held");
                Set<Long> senders = new HashSet<>();
                for (JsonElement item : messages) {
                    senders.add(item.getAsJsonObject().get("FromId").getAsLong());
                }
                JsonArray users = new JsonArray();
                for (JsonElement user : all.getAsJsonArray("UserList")) {
                    if (senders.contains(user.getAsJsonObject().get("FromId").getAsLong())) {
                        users.add(user);
                    }
                }
                JsonObject push = new JsonObject();
                push.addProperty("Type", 3);
                push.add("UserList", users);
                push.add("MsgList", messages);
                AppServer.log("push: T3:" + push);
                socket.send("T3:" + push);
            }
        } catch (IOException e) {
            AppServer.log("push: " + e);
        }
    }

    /** Whether the api signs in the cookie's user (its check of the signed-in user answers Result 0). */
    private static boolean signedIn(String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.url() + "Atom.axd/Api/User/LoginValidate").openConnection();
        connection.setRequestProperty("Cookie", cookie);
        try (InputStreamReader answer = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(answer).getAsJsonObject().get("Result").getAsInt() == 0;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        // A frame is "T<type>:" and the message's JSON.
        JsonObject message = JsonParser.parseString(text.substring(text.indexOf('{'))).getAsJsonObject();
        AppServer.log("push: " + text);
        if (message.has("Type") && message.get("Type").getAsInt() == 9) {
            JsonObject answer = new JsonObject();
            answer.addProperty("Type", 9);
            answer.add("Position", message.get("Position"));
            answer.add("BookID", message.get("BookID"));
            answer.add("Stamp", message.get("Stamp"));
            socket.send("T9:" + answer);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        AppServer.log("push: " + e);
    }
}
