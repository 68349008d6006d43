/*
 * Asks the user for an SMS code, with a button to request one and a 120-second resend countdown. A
 * java.util.Timer ticks every second on a background thread and posts messages to a Handler, which
 * updates the send button and stops the timer when the countdown ends; the same Handler restores
 * the submit button after a failed check. Send and check requests go through the SmsVerifyManager
 * singleton with the session key, and dismiss or cancel stops the timer.
 */
package com.ixlefen.ywlogin.callback.sms;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.ywlogin.AppResources;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.login.CaptchaCallback;
import com.ixlefen.ywlogin.login.LoginCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsVerifyDialog extends Dialog{

    /**
     * initViews, the handler, startCountdown and submitCode all return early once this has been
     * cleared.
     */
    WeakReference<Context> contextRef;


    ImageView closeButton;
    TextView submitButton;
    TextView sendSmsButton;
    EditText codeInput;
    TextView tipsText;

    String phone;
    String sessionKey;

    LoginCallback callback;

    /**
     * Countdown length in seconds; countdown equals it only while no countdown is running, which
     * sendSmsCode uses to avoid starting a second timer.
     */
    final int resendSeconds = 120;

    int countdown = resendSeconds;
    Timer countdownTimer;
    /**
     * Message code for one countdown tick; 10001 is the code for a failed code check.
     */
    int countdownWhat = 10000;
    private float widthRatio = 0.8f;
    private float density;
    private final float baseWidthDp = 291.2f;
    private final int unusedCount = 2;

    public SmsVerifyDialog(Context context, int theme,String sessionKey,String phone) {
        super(context, theme);

        this.sessionKey = sessionKey;
        this.phone = phone;

        this.contextRef = new WeakReference<Context>(context);
        initViews();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public  void initViews() {
        if(this.contextRef == null || contextRef.get() == null){
            return;
        }
        setContentView(AppResources.LayoutIds.ywlogin_dialog_verify_sms);

        closeButton = (ImageView) findViewById(AppResources.ViewIds.imgClose);
        submitButton = (TextView) findViewById(AppResources.ViewIds.tvSubmit);
        sendSmsButton = (TextView) findViewById(AppResources.ViewIds.tvSendSms);
        codeInput = (EditText) findViewById(AppResources.ViewIds.edtCode);
        tipsText = (TextView) findViewById(AppResources.ViewIds.tvTips);

        // The tip template's '%1$' placeholder is replaced by the phone number.
        tipsText.setText(contextRef.get().getResources().getString(AppResources.StringIds.dialog_sms_verify_tips_model).replace("%1$",phone));


        // Color.parseColor throws IllegalArgumentException for strings it can't parse, so
        // configured colours must be in a form it accepts, such as '#RRGGBB'.
        if(LoginConfig.getDefaultParams() != null){
            Object submitBtnBgColor = LoginConfig.getDefaultParams().get("submitBtnBgColor");
            Object submitBtnTextColor = LoginConfig.getDefaultParams().get("submitBtnTextColor");
            if(submitBtnBgColor != null){
                submitButton.setBackgroundColor(Color.parseColor(submitBtnBgColor.toString()));
            }
            if(submitBtnTextColor != null){
                submitButton.setTextColor(Color.parseColor(submitBtnTextColor.toString()));
            }
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerifyDialog.this.submitCode();
            }
        });

        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsVerifyDialog.this.sendSmsCode();
            }
        });
        // Closing dismisses first, then reports error 14002; the callback may be null.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(callback != null){
                    callback.onError(14002,getContext().getString(AppResources.StringIds.ywlogin_cancel_verify));
                }
            }
        });

        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        // Fixed 280 dp width, e.g. 840 px at density 3; the height follows the content.
        int width = (int) ((float) 280 * this.density);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the dialog; the
     * Timer thread only posts messages, and the view changes happen here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(contextRef == null || contextRef.get() == null){
                return false;
            }
            if(msg.what == countdownWhat){
                // Counting from 120, each tick lowers the number and shows it with two digits (9
                // shows as '09'); the tick that finds 1 resets the count to 120, enables the
                // button again and stops the timer, so a full cycle is 120 ticks.
                if(countdown > 1){
                    countdown--;
                    sendSmsButton.setText(contextRef.get().getString(AppResources.StringIds.chongxinfasong).replace("%1$",(countdown < 10?"0"+countdown:countdown)+""));
                }else{
                    countdown = resendSeconds;
                    sendSmsButton.setClickable(true);
                    sendSmsButton.setText(contextRef.get().getString(AppResources.StringIds.duanxinyanzhengma));
                    sendSmsButton.setTextColor(contextRef.get().getResources().getColor(AppResources.ColorIds.ywlogin_dialog_gray));
                    SmsVerifyDialog.this.stopCountdown();
                }
            }else if(msg.what == 10001){
                // verification failed: re-enable the submit button
                submitButton.setText(contextRef.get().getString(AppResources.StringIds.tijiao));
                submitButton.setClickable(true);
            }
            // Returning false lets the Handler's own handleMessage run too, which adds nothing
            // here.
            return false;
        }
    });

    /**
     * Both dismiss and cancel stop the timer, so no ticks keep arriving after the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopCountdown();
    }

    @Override
    public void cancel() {
        super.cancel();
        stopCountdown();
    }

    public void startCountdown() {
        if(this.contextRef == null || contextRef.get() == null){
            return;
        }
        // Shows the full 120 at once; the first tick, one second later, shows 119.
        sendSmsButton.setText( this.contextRef.get().getString(AppResources.StringIds.chongxinfasong).replace("%1$",resendSeconds+""));
        sendSmsButton.setClickable(false);
        sendSmsButton.setTextColor( this.contextRef.get().getResources().getColor(AppResources.ColorIds.ywlogin_gray_hint));

        // A new Timer on each call; the first tick fires after 1000 ms and then every 1000 ms.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(countdownWhat);
            }
        },1000,1000);
    }

    /**
     * A cancelled Timer can't be scheduled again, which is why startCountdown makes a new one each
     * time.
     */
    public void stopCountdown() {
        if(countdownTimer != null){
            countdownTimer.cancel();
        }
    }
    private void sendSmsCode() {
        // Starts the countdown only when none is running; the request is sent either way, and the
        // countdown does not wait for its result.
        if(countdown == resendSeconds){
            startCountdown();
            sendSmsButton.setClickable(false);
        }
        SmsVerifyManager.getInstance().sendSms(sessionKey, new LoginCallback() {
            @Override
            public void onBool(boolean state) {

            }

            @Override
            public void onSuccess(String random, String ticket) {

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onErrorWithData(int code, String message, JSONObject data) {

            }

            @Override
            public void onArray(JSONArray list) {

            }

            @Override
            public void onJson(JSONObject object) {

            }

            @Override
            public void onFailure(String title, String content) {

            }

            @Override
            public void onNestedCallback(CaptchaCallback callback, String enablecaptcha, String fallback) {

            }

            @Override
            public void onSuccessWithFlag(String redirect, String clearppid, boolean toast) {

            }
        });
    }

    /**
     * Sends the trimmed code for checking; an empty or blank entry only shows a toast.
     */
    public void submitCode() {
        if(this.contextRef == null || contextRef.get() == null){
            return;
        }
        if(codeInput.getText().toString().trim().length() <= 0){
            Toast.makeText(contextRef.get(),contextRef.get().getString(AppResources.StringIds.shuruduanxinyanzhengma),Toast.LENGTH_SHORT).show();
            return;
        }else{
            // The submit button stays disabled until the check fails (message 10001) or the dialog
            // closes on success.
            submitButton.setClickable(false);
            submitButton.setText(contextRef.get().getString(AppResources.StringIds.tijiaozhong));
            SmsVerifyManager.getInstance().verifySms(sessionKey, codeInput.getText().toString().trim(), callback, new VerifyListener() {
                @Override
                public void onSuccess(String ticket, String random) {
                    
                    SmsVerifyDialog.this.dismiss();
                }

                @Override
                public void onFailed() {
                    // Goes through the handler so the button is restored on the handler's thread
                    // rather than on whatever thread calls this listener.
                    handler.sendEmptyMessage(10001);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

}
