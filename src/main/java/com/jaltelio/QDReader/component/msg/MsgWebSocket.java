/*
 * Java-WebSocket client that hands the open handshake and every non-empty text frame to its
 * MsgSocketController, while close and error callbacks do nothing. sendMessage returns false for
 * empty text or when send throws, and true otherwise.
 */
package com.jaltelio.QDReader.component.msg;

import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.net.URI;

public class MsgWebSocket extends org.java_websocket.client.WebSocketClient
{
    private MsgSocketController connection;

    public MsgWebSocket(URI uri,MsgSocketController connection)
    {
        super(uri);
        this.connection = connection;
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        connection.onWebSocketOpen(handshake);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception exception)
    {
    }

    @Override
    public void onMessage(String message)
    {
        // Empty frames are logged and never forwarded.
        if (TextUtils.isEmpty(message)) {
            Logger.d("client  onMessage is null");
            return;
        }
        Logger.d("client  onMessage:" + message);
        forwardMessage(message);
    }

    public boolean sendMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            Logger.d("client  sendMsg is null");
            return false;
        }
        try {
            send(msg);
        } catch (Exception exception) {
            Logger.d("send error:" + exception.getMessage());
            return false;
        }
        return true;
    }

    public void forwardMessage(String msg)
    {
        if (this.connection != null)
        {
            // Received text reaches the controller only while it is set.
            this.connection.onReceive(msg);
        }
    }
}
