/*
 * Declares an install check and a version check next to pay. pay returns nothing; its outcome
 * reaches the caller only as a string through CallBack.onResult.
 */
package com.jaltelio.QDReader.component.recharge.process;

import android.app.Activity;

/**
 * Payment through an outside wallet app (Alipay, QQ wallet, WeChat), which answers with a result
 * string.
 */
public interface IChargeProcessLegacy {
    interface CallBack {
        void onResult(String data);
    }

    boolean isInstalled(Activity activity, String appId);

    boolean isVersionSupported(Activity activity, String appId);

    void pay(Activity activity, String payInfo, CallBack callBack);
}
