/*
 * Public-field request record carrying an integer type, an untyped payload object and a stamp
 * string, optionally with an Android Handler and an end value.
 */
package com.jaltelio.QDReader.component.entity.msg.sokect;

import android.os.Handler;

public class MsgRequest {

    public int type;
    public Object obj;
    public String stamp;
    public Handler handler;
    public int end;

    public MsgRequest(int type, Object obj, String stamp, Handler handler, int end) {
        this.type = type;
        this.obj = obj;
        this.stamp = stamp;
        this.handler = handler;
        this.end = end;
    }

    /**
     * This shorter form leaves handler null and end at zero.
     */
    public MsgRequest(int type, Object obj, String stamp) {
        this.type = type;
        this.obj = obj;
        this.stamp = stamp;
    }
}
