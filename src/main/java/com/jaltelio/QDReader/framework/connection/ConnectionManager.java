package com.jaltelio.QDReader.framework.connection;

import com.d.a.a.c_2;

import java.util.List;

/**
 * description: 连接管理类
 */

public class ConnectionManager {
    /**
     * Must be set before the first getInstance(); the client is created only then, so later
     * changes have no effect.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static ConnectionManager instance;
    private com.d.a.a_2 client;

    /**
     * After the first call the client stays null for good if enabling came too late, and every
     * method becomes a no-op.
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
            client = com.d.a.a_2.a();
        }
    }

    public void sendGeneralMessage() {
        if (client != null) {
            final com.d.a.a.b_2 message = c_2.a().a("/*", "{Result:0, Message:\"成功\", data:\"general connection\"");
            client.a(message);
        }
    }

    public void sendMessageList(BaseMessageList list) {
        if (null == list) return;

        if (client != null) {
            List<com.d.a.a.b_2> messages = list.getMessages();
            // Null entries are skipped, and messages go out in list order.
            for (int i = 0; i < messages.size(); i++) {
                com.d.a.a.b_2 message = messages.get(i);
                if (message != null) {
                    client.a(message);
                }
            }
        }
    }

    public void setMode(int mode) {
        if (client != null) {
            // Mode 0 calls b(); every other value is passed straight to a(int).
            if (mode == 0) {
                client.b();
            } else {
                client.a(mode);
            }
        }
    }

    public void disconnect() {
        if (client != null) {
            client.d();
        }
    }
}
