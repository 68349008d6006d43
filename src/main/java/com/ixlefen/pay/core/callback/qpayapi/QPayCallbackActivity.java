/*
 * Receives payment callback intents from the QQ open-pay SDK for channel 4. onCreate reads the app
 * id, app key and listener stored in ChannelPayConfig for that channel. It builds the SDK API from
 * the app id, clears that shared config, and hands each incoming intent to the SDK with this
 * activity as listener. If no API object is returned, a -6 failure result is broadcast and the
 * activity finishes.
 */
package com.ixlefen.pay.core.callback.qpayapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.ixlefen.pay.core.ResIds.StringRes;
import com.ixlefen.pay.core.utils.ChannelPayConfig;
import com.ixlefen.pay.core.utils.ResultBroadcaster;
import com.ixlefen.pay.core.model.OrderInfo;

public class QPayCallbackActivity extends Activity implements IOpenApiListener {

	private IOpenApi openApi;
	private String orderInfo;
	private OrderInfo payCallback;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// 4: QQ钱包渠道
		ChannelPayConfig config = ChannelPayConfig.getInstance(4);
		// The fields keep the key and listener for this instance, because clear() below empties
		// the shared config.
		orderInfo = config.getAppKey();
		payCallback = config.getListener();
		
		openApi = OpenApiFactory.getInstance(this, config.getAppId());
		// After this, another onCreate for channel 4 gets empty values unless setConfig is called
		// again first.
		config.clear();
		if(openApi != null) {
			openApi.handleIntent(getIntent(), this);			
		} else {
			ResultBroadcaster.sendResult(-6, getString(StringRes.ywpay_pay_fail));
			this.finish();
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest callback rather than the launch
		// intent.
		setIntent(intent);
		if(openApi != null) {
			openApi.handleIntent(intent, this);			
		} else {
			ResultBroadcaster.sendResult(-6, getString(StringRes.ywpay_pay_fail));
			this.finish();			
		}
	}
}
