/*
 * Declares the two callbacks MsgSocketController delivers through: one for each parsed incoming
 * message, one for each reply that matches a tracked position stamp.
 */
package com.jaltelio.QDReader.component.msg;

import com.jaltelio.QDReader.component.entity.msg.sokect.MsgPosition;
import com.jaltelio.QDReader.component.entity.msg.sokect.QDMsg;

public interface MsgListeners {

    static interface MessageListener {
        public void onMessage(QDMsg msg);
    }

    static interface PositionListener {
        public void onPosition(MsgPosition msgPosition);
    }
}
