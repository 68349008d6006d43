/*
 * Builds outgoing socket messages as JSON bodies wrapped in QDMsg, each with the current time in
 * milliseconds as its Stamp so a reply can be matched to it later. If a put throws, the exception
 * is logged and null is returned, so callers must check for null.
 */
package com.jaltelio.QDReader.component.msg;

import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.sokect.QDMsg;
import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgFactory {

    public static QDMsg buildReplayMsg(Message message) {

        Logger.d("make sendReplay msg");

        QDMsg msg = null;
        JSONObject msgBody = null;
        long stamp = System.currentTimeMillis();

        JSONObject msgJson = new JSONObject();
        try {

            msgJson.put("Type", 4);
            msgJson.put("ToUserId", message.FromUserId);
            msgJson.put("Body", message.MessageBody);
            // The reply stamp is stored as a string, because the request that sendReplay records
            // and MsgDispatcher later matches compares stamps as strings.
            msgJson.put("Stamp", "" + stamp);
            msgBody = msgJson;
        } catch (JSONException e) {
            Logger.exception(e);
        }

        if (msgBody != null) {
            msg = new QDMsg(4, msgBody);
        }

        return msg;
    }

    public static QDMsg buildPositionMsg(String position, long bookId, long chapterId) {

        Logger.d("make position msg");

        QDMsg msg = null;
        JSONObject msgBody = null;
        long stamp = System.currentTimeMillis();

        JSONObject msgJson = new JSONObject();
        try {

            msgJson.put("Type", 9);
            msgJson.put("BookID", bookId);
            msgJson.put("Position", position);
            // Here the stamp stays a long; sendPosition reads it back with optLong and uses it as
            // the key into positionsByStamp.
            msgJson.put("Stamp", stamp);
            msgJson.put("ChapterId", chapterId);
            msgBody = msgJson;
        } catch (JSONException e) {
            Logger.exception(e);
        }

        if (msgBody != null) {
            msg = new QDMsg(9, msgBody);
        }

        return msg;
    }
}
