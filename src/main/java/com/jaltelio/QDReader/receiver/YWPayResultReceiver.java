/*
 * Adapts the payment library's result receiver to the app's ChargeReceiver.PayResultCallback.
 * After the library parses the broadcast, a code of 0 reports success to the callback, codes -3 to
 * -5 show the result's info text as a short toast, and other codes are only logged.
 */
package com.jaltelio.QDReader.receiver;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.ixlefen.pay.core.PayResultReceiver;
import com.ixlefen.pay.core.model.PayResultItem;

public class YWPayResultReceiver extends PayResultReceiver{

    private ChargeReceiver.PayResultCallback payListener;

    public YWPayResultReceiver(ChargeReceiver.PayResultCallback listener) {
        payListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The superclass parses the intent first; getResult() then returns the parsed result.
            super.onReceive(context, intent);
            PayResultItem resultItem = getResult();
            Logger.e(resultItem.toString());
            // Only success reaches the callback; failure codes never call it, so a caller cannot
            // wait for a failure result here.
            switch (resultItem.code){
                case 0://成功
                    if(payListener != null){
                        payListener.onPayResult(0);
                    }
                    break;
                case -5:
                case -4:
                case -3:
                    QDToast.show(context, resultItem.info, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            Logger.exception(e);
        }
    }
}
