/*
 * Concrete message that sets the inherited type and JSON body from its constructor.
 */
package com.jaltelio.QDReader.component.entity.msg.sokect;

import org.json.JSONObject;

public class QDMsg extends QDBaseMsg {

    public QDMsg(int msgType, JSONObject body) {
        msgBody = body;
        this.msgType = msgType;
    }
}
