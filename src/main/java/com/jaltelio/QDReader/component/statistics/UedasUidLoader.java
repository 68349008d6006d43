/*
 * Fetches a UID from the server once and stores it in the setting SettingUedasTypeUID. The server
 * URLs come from Urls and are cached in static fields. They are refreshed by init, or lazily by
 * getUidUrl when the UID URL is missing. syncUid runs a blocking HTTP request only when the
 * network is up and no UID is stored yet.
 */
package com.jaltelio.QDReader.component.statistics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.os.Handler;
import android.os.Looper;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import org.json.JSONObject;

/**
 * 获取uid 前置。
 *
 */
public class UedasUidLoader {

	/** UID URL 缓存值 */
	private static String uidUrlCache = "";
	/** UID 缓存值 */
	private static String uidCache = "";
	/** 主 URL */
	private static String primaryUrl;
	/** UID URL */
	private static String uidUrl;
	/** 是否启用服务*/
	public static boolean enabled = false;

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private static void refreshUrls() {
		primaryUrl = Urls.getCmfuTrackerUrl();
		uidUrl = Urls.getUid2Url();
	}

	public static String getUidUrl(){
		// Lazy fallback for calls made before init: a null or empty URL triggers a refresh.
		if (uidUrl == null || uidUrl.length() <= 0) {
			refreshUrls();
		}
		return uidUrl;
	}

	public static void init() {
		refreshUrls();
	}

	public static void track(String statName, boolean filterAuthApp, IdNamePair... idName) {
	}

	/**
	 * 同步UID。切勿同步执行
	 */
	public static void syncUid() {
		if(!NetworkUtil.isNetworkAvailable()){
			return;
		}
		// A stored value that isn't a number throws NumberFormatException here, outside the try
		// below.
		long currentUidLong = Long.valueOf(QDConfig.getInstance().GetSetting("SettingUedasTypeUID", "0"));
		// 0, the default, means no UID yet; any stored nonzero UID skips the request.
		if (currentUidLong == 0) {
			try {
				QDHttpResp resp = new QDHttpClient.Builder().build().executeRequest(getUidUrl());
				if (resp != null) {
					JSONObject json = resp.toJson();
					if (json != null) {
						int res = json.optInt("Result");
						if (res == 0) {
							// optLong gives 0 when Uid is missing, which stores 0 and so lets the
							// next syncUid try again. Example: {"Result":0,"Uid":42} stores "42".
							long uidLong = json.optLong("Uid");
							QDConfig.getInstance().SetSetting("SettingUedasTypeUID", String.valueOf(uidLong));
						} else {
							json.optString("Message");
						}

					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

}
