/*
 * Turns payment result broadcasts for three actions into one integer result code, which it hands
 * to the PayResultCallback given at construction. For the WeChat and QQ wallet actions, a code of
 * 0 also records a success event carrying the last payment amount times 100; the Alipay action
 * only parses. Any other action reaches the callback with -1.
 */
package com.jaltelio.QDReader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.traditional.R;

public class ChargeReceiver extends BroadcastReceiver {
	
	private PayResultCallback listener;
	
	public ChargeReceiver(PayResultCallback listener) {
		super();
		this.listener = listener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int errCode = -1;
		if(intent.getAction().equals("com.jaltelio.QDReader.WECHAT_PAY")) {
			errCode = parsePayResult(intent);
			if(errCode == 0){
				double lastPay = ChargeInfoSetManager.getIntence().getWeiXinpayLastPay();
				// lastPay is a double, so the value sent is its decimal string: a last payment of
				// 6.0 becomes "600.0".
				IdNamePair intPayMoney = new IdNamePair(20161036, String.valueOf(lastPay * 100));
				UedasUidLoader.track(EventKeyBuilder.toPinyin("qd_H_"+context.getString(R.string.charge_weixin)+"_Success"), false, intPayMoney);
			}
		}else if(intent.getAction().equals("com.jaltelio.QDReader.QQWALLET_PAY")){
			errCode = parsePayResult(intent);
			if(errCode == 0){
				double lastPay = ChargeInfoSetManager.getIntence().getQQWalletLastPay();
				IdNamePair intPayMoney = new IdNamePair(20161036, String.valueOf(lastPay * 100));
				UedasUidLoader.track(EventKeyBuilder.toPinyin("qd_H_"+context.getString(R.string.charge_qqwallet)+"_Success"), false, intPayMoney);
			}
		}else if(intent.getAction().equals("com.jaltelio.QDReader.ALIPAY")){
			errCode = parsePayResult(intent);
		}
		// The callback runs for every received intent, whether or not parsing succeeded.
		listener.onPayResult(errCode);
	}
	
	private int parsePayResult(Intent intent){
		// Falls back to -1 when the extras are missing, when data_result is absent (parseInt of
		// null throws) or when it is not an integer such as "abc"; "0" gives 0.
		int errCode = -1;
		Bundle bundle = intent.getExtras();
		String data_result = "-1";
		if (bundle != null) {
			data_result = bundle.getString("data_result");
		}
		try{
			errCode = Integer.parseInt(data_result);
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
		return errCode;
	}
	
	public interface PayResultCallback{
		public void onPayResult(int result);
	}
	

}
