/*
 * Receives WeChat open SDK callback intents for channel 2. It reads the app id, key and listener
 * from the shared ChannelPayConfig and creates the API with that app id. Both the launch intent
 * and later intents are passed to the API, with this activity as event handler.
 */
package com.ixlefen.pay.core.callback.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixlefen.pay.core.utils.ChannelPayConfig;
import com.ixlefen.pay.core.model.OrderInfo;

public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI openApi;
	private String orderInfo;
	private OrderInfo payCallback;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// 2: 微信支付渠道
		ChannelPayConfig config = ChannelPayConfig.getInstance(2);
		orderInfo = config.getAppKey();
		payCallback = config.getListener();
		
		openApi = WXAPIFactory.createWXAPI(this, config.getAppId());
		openApi.handleIntent(getIntent(), this);
		// Clearing comes after handleIntent, so the shared values are still set while the first
		// intent is processed; the next payment must call setConfig again.
		config.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openApi.handleIntent(intent, this);
	}
}
