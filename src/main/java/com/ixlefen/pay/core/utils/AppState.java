/*
 * Process-wide static state: extra params, platform id and version, app id and key, and the
 * Application. ResultBroadcaster and StoragePaths read the Application from here, so
 * setApplication must run before they are used.
 */
package com.ixlefen.pay.core.utils;

import android.app.Application;

import java.util.Map;

public class AppState {
	
	public static Map<String, String> extraParams;
			
	/**
	 * Read together with platformVersion by DeviceProfile, once, to pick its channelType.
	 */
	public static int platformId;
	
	public static int platformVersion;

	public static String appId;
	public static String appKey;
		
	private static Application application;
	
	public static Application getApplication() {
		return application;
	}

	public static void setApplication(Application application) {
		AppState.application = application;
	}
}
