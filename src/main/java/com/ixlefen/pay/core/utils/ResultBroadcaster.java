/*
 * Wraps a code and message in a PayResultItem and broadcasts it with action
 * com.ixlefen.pay.action.PAY_RESULT under the extra key PayResult. The broadcast goes out through
 * the Application held in AppState; if none is set, the result is only logged and then dropped.
 */
package com.ixlefen.pay.core.utils;

import android.app.Application;
import android.content.Intent;

import com.ixlefen.pay.core.model.PayResultItem;

public class ResultBroadcaster {

	public static void sendResult(int code, String msg) {
		PayResultItem pr = new PayResultItem();
		pr.code = code;
		pr.info = msg;
		broadcastResult(pr);		
	}
	
	public static void broadcastResult(PayResultItem item) {
		Intent intent = new Intent("com.ixlefen.pay.action.PAY_RESULT");
		intent.putExtra("PayResult", item);
		
		PayLogger.logDebug("sendBroad cast:" + item.code + ",msg:" + item.info);
		Application app = AppState.getApplication();
		if(app != null) {
			app.sendBroadcast(intent);
		}
	}
}
