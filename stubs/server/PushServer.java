/* Stand-in for the message service's push host (see AppServer): a WebSocket server on 127.0.0.1 that answers what
 * the app's socket sends. A position (Type 9: the screen and book the reader is on) is confirmed by its Stamp, which
 * is how the app learns that the server knows it is in a book's discuss area (and sends what waits for it there).
 * It pushes nothing of its own. */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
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
