/*
 * Base receiver for pay result broadcasts: onReceive stores the PayResult parcelable so that
 * subclasses can read it through getResult.
 */
package com.ixlefen.pay.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.pay.core.model.PayResultItem;

/**
 * 支付，充值的结果广播接收者
 */
public abstract class PayResultReceiver extends BroadcastReceiver {
    protected PayResultItem result;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaced on every broadcast, and null when the extra is absent.
        result = intent.getParcelableExtra("PayResult");
    }

    protected PayResultItem getResult() {
        return result;
    }
}
