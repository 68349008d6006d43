/*
 * Builds SMS verification requests and the dialog for them. sendSms posts the session key alone,
 * while verifySms adds the entered code and hands a VerifyListener to LoginApi along with the
 * LoginCallback.
 */
package com.ixlefen.ywlogin.callback.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlefen.ywlogin.AppResources;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.login.LoginApi;
import com.ixlefen.ywlogin.login.LoginCallback;

public class SmsVerifyManager {
    static SmsVerifyManager instance;

    public static SmsVerifyManager getInstance() {
        if (instance == null) {
            instance = new SmsVerifyManager();
        }
        return instance;
    }
    
    /**
     * The ticket becomes the dialog's session key. The callback must be non-null, since the cancel
     * listener calls it without a check.
     */
    public void showSmsDialog(final Context context, String ticket, String phone, final LoginCallback callback) {
        if(context != null){
            SmsVerifyDialog dialog = new SmsVerifyDialog(context, AppResources.StyleIds.slider_dialog, ticket, phone);
            dialog.setCallback(callback);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    callback.onError(14002, context.getString(AppResources.StringIds.ywlogin_cancel_verify));
                }
            });
            // This later call wins, so touching outside does not close the dialog; the back key
            // still cancels it and reaches the listener above.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Posts only the session key, under 'sessionkey'.
     */
    public void sendSms(String ticket,LoginCallback callback) {
        ContentValues data = new ContentValues();
        data.put("sessionkey",ticket);
        
        LoginApi.getInstance().postRequest(data,callback);
    }

    
    public void verifySms(String ticket, String code, LoginCallback callback,VerifyListener listener) {
        ContentValues data = new ContentValues();
        data.put("sessionkey",ticket);
        data.put("code",code);
        LoginApi.getInstance().postRequestWithListener(data,callback,listener);
    }
}
