/*
 * Implements the wallet contract with fixed answers: both checks report false, and pay hands the
 * callback one constant result string without reading the activity or the pay info.
 */
package com.jaltelio.QDReader.component.recharge.process.legacy;

import android.app.Activity;

import com.jaltelio.QDReader.component.recharge.process.IChargeProcessLegacy;

/**
 * Stand-in for the Alipay payment SDK, which is not part of this build: the wallet app counts as
 * not installed, and a payment always comes back unpaid.
 */
public class AlipayChargeProcess implements IChargeProcessLegacy {
    @Override
    public boolean isInstalled(Activity activity, String appId) {
        return false;
    }

    @Override
    public boolean isVersionSupported(Activity activity, String appId) {
        return false;
    }

    @Override
    public void pay(Activity activity, String payInfo, CallBack callBack) {
        // A null callback is accepted, and pay then does nothing at all.
        if (callBack != null) {
            callBack.onResult("resultStatus={4000};memo={};result={}");
        }
    }
}
