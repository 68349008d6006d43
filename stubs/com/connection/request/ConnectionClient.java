// Stand-in for the long-connection library's client (the code names it by its shrunk name
// com.d.a.a): there is no connection server here, so messages wait in the client's queue until it
// is disconnected.
package com.connection.request;

import com.connection.request.message.RequestMessage;

import java.util.ArrayList;
import java.util.List;

public class ConnectionClient {
    private static ConnectionClient instance;
    private final List<RequestMessage> pending = new ArrayList<>();
    private int mode;

    public static synchronized ConnectionClient getInstance() {
        if (instance == null) {
            instance = new ConnectionClient();
        }
        return instance;
    }

    public synchronized void send(RequestMessage message) {
        pending.add(message);
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void resetMode() {
        this.mode = 0;
    }

    public synchronized void disconnect() {
        pending.clear();
    }
}
