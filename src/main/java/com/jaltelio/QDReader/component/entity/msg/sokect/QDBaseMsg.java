/*
 * Base for messages that pair an integer type with a JSON body; toString renders them as T, the
 * type, a colon, then the JSON text.
 */
package com.jaltelio.QDReader.component.entity.msg.sokect;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public abstract class QDBaseMsg {
    public JSONObject msgBody;
    public int msgType;

    @Override
    public String toString() {
        String result;
        try {
            result = "T" + msgType + ":" + msgBody.toString();
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
            result = "T" + msgType;
        }
        return result;
    }
}
