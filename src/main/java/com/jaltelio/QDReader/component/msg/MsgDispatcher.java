/*
 * Routes incoming socket messages by type: type 7 is handled as the result of an earlier send,
 * type 3 goes to the push manager, and any other type or a null message is only logged. Send
 * results are matched to outgoing requests by their Stamp string, using the pendingRequests vector
 * that MsgSocketController fills in sendReplay. A matched request is removed; on Result 0 its
 * messages get State 4 and are written back through MessageStore.
 */
package com.jaltelio.QDReader.component.msg;

import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.sokect.MsgRequest;
import com.jaltelio.QDReader.component.entity.msg.sokect.QDMsg;
import com.jaltelio.QDReader.component.push.PushMessageManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsgDispatcher {

    private final PushMessageManager pushManager;
    private final MsgSocketController socket;

    public MsgDispatcher(PushMessageManager pushManager,
                         MsgSocketController socket
    ) {
        this.pushManager = pushManager;
        this.socket = socket;
    }

    private void forwardToPush(JSONObject msgBody) {
        pushManager.handlePushResponse(msgBody);
    }

    /**
     * Scans every pending request and keeps the last one whose stamp equals the body's Stamp, so
     * with duplicate stamps only that last entry is removed. A null body or no match returns null
     * and leaves the vector untouched; a body without Stamp yields "" from optString.
     */
    private MsgRequest removePendingRequest(JSONObject msgBody) {
        if (msgBody != null) {
            String stampStr = msgBody.optString("Stamp");
            MsgRequest req = null;

            for (MsgRequest r : socket.pendingRequests) {
                if (stampStr.equals(r.stamp)) {
                    req = r;
                }
            }

            if (req != null) {
                socket.pendingRequests.remove(req);
                return req;
            }
        }

        return null;
    }

    private void handleSendResult(JSONObject msgBody) {
        MsgRequest req = removePendingRequest(msgBody);
        if (req != null) {
            // A missing Result reads as -1, so only an explicit 0 updates the messages; any other
            // code just drops the request.
            int ret = msgBody.optInt("Result", -1);
            if (ret == 0) {
                @SuppressWarnings("unchecked")
                ArrayList<Message> list = (ArrayList<Message>) req.obj;
                for (Message msg : list) {
                    msg.State = 4;
                }
                MessageStore.batchUpdateState(list);
            }
        }
    }

    public void dispatch(QDMsg msg) {
        if (msg == null) {
            Logger.d("receive QDMsg is null");
        } else {
            Logger.d("handleMsg");
            switch (msg.msgType) {
                case 7:
                    handleSendResult(msg.msgBody);
                    break;
                case 3:
                    forwardToPush(msg.msgBody);
                    break;
            }
        }
    }

}
