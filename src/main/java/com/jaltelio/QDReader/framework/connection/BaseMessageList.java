/*
 * Base for lists of RequestMessage objects that ConnectionManager.sendMessageList sends in order;
 * subclasses fill messages in initialize.
 */
package com.jaltelio.QDReader.framework.connection;

import com.connection.request.message.RequestMessage;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 消息列表的抽象类
 */

abstract public class BaseMessageList {
    protected List<RequestMessage> messages;
    protected String defaultJson = "{Result:0, Message:\"成功\", data:\"test json\"}";
    protected byte[] defaultBytes;

    /**
     * initialize runs inside this constructor, after messages and defaultBytes are set but before
     * any subclass field initializers, so there subclasses can rely only on base fields.
     */
    public BaseMessageList() {
        messages = new ArrayList<>();
        try {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            defaultBytes = defaultJson.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
            defaultBytes = defaultJson.getBytes();
        }
        initialize();
    }

    /**
     * 由子类实现对消息列表的初始化
     */
    public abstract void initialize();

    public List<RequestMessage> getMessages() {
        return messages;
    }
}
