/*
 * Keeps one mutable config per channel id in a static SparseArray, created on first request by
 * getInstance. A caller stores the app id, key and listener with setConfig. The callback
 * activities for channels 2 and 4 read these values and then call clear, which empties the strings
 * and nulls the listener.
 */
package com.ixlefen.pay.core.utils;

import android.util.SparseArray;

import com.ixlefen.pay.core.model.OrderInfo;

/**
 * 统一管理支付参数，各个支付渠道可能需要不同的参数
 */
public class ChannelPayConfig {

	private String appId;
	private String appKey;
	private OrderInfo listener;

	private ChannelPayConfig() {
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public OrderInfo getListener() {
		return listener;
	}

	public static ChannelPayConfig getInstance(int channelId) {
		// The same id always returns the same object, so setConfig and the activity that reads the
		// values share one instance.
		ChannelPayConfig config = configs.get(channelId);
		if(config == null)
		{
			config = new ChannelPayConfig();
			configs.put(channelId, config);
		}
		return config;
	}

	private static SparseArray<ChannelPayConfig> configs = new SparseArray<ChannelPayConfig>();

	public void setConfig(String appId, String appKey, OrderInfo listener) {
		this.appId = appId;
		this.appKey = appKey;
		this.listener = listener;
	}

	public void clear() {
		this.appId = "";
		this.appKey = "";
		this.listener = null;
	}
}
