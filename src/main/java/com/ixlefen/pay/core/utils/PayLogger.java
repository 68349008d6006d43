/*
 * Logs errors, debug lines and exception stack traces under the tag YWPayCore, only while the
 * private enabled flag is true. Null messages and null exceptions are ignored.
 */
package com.ixlefen.pay.core.utils;

import android.util.Log;

/**
 * 用于日志调试、分析的工具类。
 */
public class PayLogger {
	private static boolean enabled = false;
	
	public static void logError(String msg) {
		if (msg == null || !enabled)
			return;
		Log.e("YWPayCore", msg);
	}
	
	public static void logDebug(String msg) {
		if (msg == null || !enabled)
			return;
		Log.d("YWPayCore", msg);
	}
	
	public static void logException(Throwable exception) {
		if (exception == null)
			return;
		if (enabled)
			Log.e("YWPayCore", Log.getStackTraceString(exception));
	}
}
