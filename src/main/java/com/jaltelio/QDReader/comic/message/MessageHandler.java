/*
 * Callback contract with a single method that receives an Android Message to act on.
 */
package com.jaltelio.QDReader.comic.message;

import android.os.Message;

/**
 * 回调方法
 */
public interface MessageHandler {
	void handleMessage(Message msg);
}
