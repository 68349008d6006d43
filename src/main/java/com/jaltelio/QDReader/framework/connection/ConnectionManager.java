/*
 * Lazily created singleton around ConnectionClient; every operation does nothing when no client
 * was obtained.
 */
package com.jaltelio.QDReader.framework.connection;

import com.connection.request.ConnectionClient;
import com.connection.request.message.MessageFactory;
import com.connection.request.message.RequestMessage;

import java.util.List;

/**
 * description: 连接管理类
 */

public class ConnectionManager {
    /**
     * Only the constructor reads this, so it must be set before the first getInstance call;
     * changing it later does not affect the existing instance.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static ConnectionManager instance;
    private ConnectionClient client;

    /**
     * Creation is synchronized on the class, so concurrent first calls still build a single
     * instance.
     */
    public static ConnectionManager getInstance() {
        synchronized (ConnectionManager.class) {
            if (instance == null) {
                instance = new ConnectionManager();
            }
        }
        return instance;
    }

    private ConnectionManager() {
        if (enabled) {
            client = ConnectionClient.getInstance();
        }
    }

    public void sendGeneralMessage() {
        if (client != null) {
            final RequestMessage message = MessageFactory.getInstance().create("/*", "{Result:0, Message:\"成功\", data:\"general connection\"");
            client.send(message);
        }
    }

    public void sendMessageList(BaseMessageList list) {
        if (null == list) return;

        if (client != null) {
            List<RequestMessage> messages = list.getMessages();
            // Messages are sent in list order, and null entries are skipped.
            for (int i = 0; i < messages.size(); i++) {
                RequestMessage message = messages.get(i);
                if (message != null) {
                    client.send(message);
                }
            }
        }
    }

    public void setMode(int mode) {
        if (client != null) {
            // Mode 0 resets the client instead of being passed to setMode.
            if (mode == 0) {
                client.resetMode();
            } else {
                client.setMode(mode);
            }
        }
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }
}
