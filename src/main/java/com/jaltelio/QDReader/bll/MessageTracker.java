/*
 * Records the message impression, then has AppUpdater prepare an update with the service and the
 * callback; the listener stays null unless setListener is called before track.
 */
package com.jaltelio.QDReader.bll;

import com.jaltelio.QDReader.component.update.AppUpdater;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.service.MsgService;

public class MessageTracker extends BaseNotifier {
	private AppUpdater.UpdateCallback listener;
	public MessageTracker(MsgService service, Message message) {
		super(service, message);
	}

	public void setListener(AppUpdater.UpdateCallback listener) {
		this.listener = listener;
	}

	@Override
	public void track() {
		super.track();
		AppUpdater.prepareUpdate(service, listener);
	}
}
