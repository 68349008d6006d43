/*
 * Opens the slider captcha dialog and turns its outcome into login steps. On success the returned
 * values are added to the caller's parameters and passed to LoginConfig.loginWithValues, while
 * cancelling or failing reports an error code to the LoginCallback. The manager is a lazily
 * created singleton and keeps no state between calls.
 */
package com.ixlefen.ywlogin.callback.slider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlefen.ywlogin.AppResources;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.login.LoginCallback;

public class SliderVerifyManager {
    static SliderVerifyManager instance;

    /**
     * Created on first use; later calls return the same instance.
     */
    public static SliderVerifyManager getInstance() {
        if (instance == null) {
            instance = new SliderVerifyManager();
        }
        return instance;
    }

    public void show(Context context, String url, final ContentValues params, final LoginCallback callback) {
        if (context != null) {
            // A finishing Activity gets no dialog, and the callback isn't called.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {

            } else {
                final SliderVerifyDialog dialog = new SliderVerifyDialog(context, AppResources.StyleIds.slider_dialog, url);
                dialog.setListener(new VerifyListener() {
                    // Cancel from the captcha page reports code 14002; a touch outside goes
                    // through the cancel listener below with the same code but a different
                    // message.
                    public void onCancel() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            callback.onError(14002, context.getString(AppResources.StringIds.quxiaodenglu));
                        }
                    }

                    public void onSuccess(String sig, String code) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // Writes into the caller's ContentValues, so the caller's object holds sig
                        // and code after a success.
                        params.put("sig", sig);
                        params.put("code", code);
                        if (context != null) {
                            LoginConfig.loginWithValues(context, params, callback);
                        }
                    }

                    public void onFailed() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            callback.onError(9999, context.getString(AppResources.StringIds.yanzhengshixiao));
                        }
                    }
                });
                // Touching outside cancels the dialog, which triggers the OnCancelListener.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (callback != null) {
                            callback.onError(14002, context.getString(AppResources.StringIds.quxiaoyanzheng));
                        }
                    }
                });
                dialog.show();
            }
        }
    }

}
