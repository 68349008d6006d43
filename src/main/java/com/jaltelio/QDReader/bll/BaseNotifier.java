/*
 * Base for push-message notifiers: the constructor keeps the service, the message and the system
 * NotificationManager, and track records an impression for the message's ActionUrl. Each subclass
 * calls super.track first and then posts or prepares its own work with these shared fields.
 */
package com.jaltelio.QDReader.bll;

import android.app.NotificationManager;
import android.content.Context;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.service.MsgService;

public abstract class BaseNotifier {
    protected MsgService service;
    protected Message message;
    protected NotificationManager notificationManager;


    public BaseNotifier(MsgService service, Message message){
        this.service = service;
        this.message = message;

        notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);

    }


    public void track() {
        // A null message records nothing here, but subclasses keep running after super.track
        // returns.
        if (message == null) {
            return;
        }

        AutoTracker.trackImpression("SystemPush", "1", "12",
                message.ActionUrl, "5", null, null);
    }
}
