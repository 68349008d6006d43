/*
 * Shows an SMS verification dialog with the user's phone number, a button that requests a code, a
 * code field and a submit button. A successful code request stores the returned Data as the
 * session id in QDConfig, registers a broadcast receiver once and starts DailyWorksService with
 * the phone and risk log id. The service's broadcasts then drive a countdown on the request button
 * until it reaches zero and turns into a resend button. Submit sends the typed code with the
 * stored session id: Result 0 shows a toast, dismisses and unregisters the receiver; other results
 * show the error text. Closing dismisses and unregisters the receiver too.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.service.DailyWorksService;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

public class SmsValidateDialog extends BaseDialogBuilder implements View.OnClickListener {

    private TextView submitButton;
    private TextView errorView;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView phoneView;
    private ImageView closeIcon;
    private FrameLayout closeLayout;
    private Context context;
    private String userPhone;
    private Intent serviceIntent;
    /**
     * Last remaining-seconds value taken from the service broadcast.
     */
    private int countdown;
    private long riskLogId;
    /**
     * Guards against registering the receiver twice and against unregistering a receiver that was
     * never registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Ignores broadcasts unless the service's current phone equals this dialog's phone. A Time of
     * 42 shows the sent-countdown text with "42" and makes the button unclickable; a Time of 0, or
     * a missing Time (getInt default 0), restores the resend button.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (userPhone.equals(DailyWorksService.getUserPhone())) {
                countdown = bundle.getInt("Time");
                if (countdown > 0) {
                    showCountdown(String.valueOf(countdown));
                } else {
                    showResendButton();
                }
            }
        }
    };

    public SmsValidateDialog(Context context, String userPhone, long riskLogId) {
        super(context);
        this.context = context;
        this.userPhone = userPhone;
        this.riskLogId = riskLogId;
    }

    @Override
    public void showFullWidth() {
        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dp2px(270.0f));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    @Override
    protected View createContentView() {
        // Called by the builder to produce the content, so the view fields are null until then.
        View view = inflater.inflate(R.layout.dialog_sms_validate, null);
        submitButton = (TextView) view.findViewById(R.id.tv_submit);
        errorView = (TextView) view.findViewById(R.id.tv_error);
        codeInput = (EditText) view.findViewById(R.id.et_validate_code);
        getCodeButton = (TextView) view.findViewById(R.id.tv_get_validate_code);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close);
        closeLayout = (FrameLayout) view.findViewById(R.id.close_layout);
        phoneView.setText(userPhone);
        showGetCodeButton();
        getCodeButton.setOnClickListener(this);
        // Sets the starting enabled state from the field's current length with the faded
        // background; the text watcher below updates both as the user types.
        submitButton.setEnabled(codeInput.getText().length() > 6);
        submitButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_7fd43c33_radius_26));
        submitButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        codeInput.requestFocus();
        // The keyboard request is posted so it runs after the view is attached; at this point the
        // view has not been added to a window yet.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) codeInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.showSoftInput(codeInput, 0);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six or more characters enable submit with the solid background; fewer disable it
                // and fade it again.
                if (s.length() >= 6) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_d43c33_radius_26));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_7fd43c33_radius_26));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Hides any earlier error, then asks the send-code URL, which is built with the device model.
     */
    private void requestSmsCode(Context ctx) {
        errorView.setVisibility(View.GONE);
        SocialApi.requestByUrl(ctx, Urls.getSendSmsCodeGlobalUrl(Build.MODEL),
                new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp qdHttpResp) {
                        try {
                            JSONObject json = qdHttpResp.toJson();
                            // the response carries the validation session id, so only the result code is logged
                            Logger.e("json:", json == null ? "null" : String.valueOf(json.optInt("Result")));
                            // A null body does nothing, leaving the request button in its current
                            // state.
                            if (json != null) {
                                if (json.optInt("Result") == 0) {
                                    QDConfig.getInstance().SetSetting("SettingSmsValidateSessionId", json.optString("Data"));
                                    // Registration happens only after the first successful
                                    // request, so the receiver never runs before a code was sent.
                                    if (!receiverRegistered) {
                                        IntentFilter intentFilter = new IntentFilter();
                                        intentFilter.addAction("com.jaltelio.QDReader.DailyWorksService.ACTION_HONGBAO_SMS");
                                        context.registerReceiver(smsReceiver, intentFilter);
                                        receiverRegistered = true;
                                    }
                                    startSmsService();
                                } else {
                                    QDToast.show(context, json.optString("Message"), 0);
                                    showResendButton();
                                }
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                            onFailure(qdHttpResp);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp qdHttpResp) {
                        QDToast.show(context, qdHttpResp.getErrorMessage(), false);
                    }
                });
    }

    /**
     * The intent is built once with the phone and risk log id, and each later request starts the
     * service again with those same extras.
     */
    private void startSmsService() {
        if (serviceIntent == null) {
            serviceIntent = new Intent(context, DailyWorksService.class);
            serviceIntent.setAction("COMMAND_HONGBAO_SMS");
            Bundle data = new Bundle();
            data.putString("UserPhone", userPhone);
            data.putLong("RiskLogID", riskLogId);
            serviceIntent.putExtras(data);
        }
        context.startService(serviceIntent);
    }

    private void showCountdown(String sec) {
        getCodeButton.setText(String.format(context.getString(R.string.sms_has_send), sec));
        getCodeButton.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
        getCodeButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_f2f2f2_solid_2_radius));
        getCodeButton.setClickable(false);
    }

    /**
     * Same styling as showGetCodeButton; only the text differs, telling the user to send again.
     */
    private void showResendButton() {
        getCodeButton.setText(context.getString(R.string.hongbao_sms_send_again));
        getCodeButton.setTextColor(ContextCompat.getColor(context, R.color.color_d43c33));
        getCodeButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_d43c33_solid_white_1px_stroke));
        getCodeButton.setClickable(true);
    }

    private void showGetCodeButton() {
        getCodeButton.setText(context.getString(R.string.hongbao_sms_get_txt));
        getCodeButton.setTextColor(ContextCompat.getColor(context, R.color.color_d43c33));
        getCodeButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_d43c33_solid_white_1px_stroke));
        getCodeButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_validate_code:
                requestSmsCode(context);
                break;
            case R.id.tv_submit:
                // Falls back to "" when no code request has succeeded yet, so the server receives
                // an empty session id.
                String sessionId = QDConfig.getInstance().GetSetting(
                        "SettingSmsValidateSessionId", "");
                SocialApi.requestByUrlParams(context, codeInput.getText().toString(),
                        sessionId, new ResponseListener() {
                            @Override
                            public void onSuccess(QDHttpResp qdHttpResp) {
                                try {
                                    JSONObject json = qdHttpResp.toJson();
                                    Logger.e("json:", String.valueOf(json));
                                    if (json != null) {
                                        if (json.optInt("Result") == 0) {
                                            onValidateSuccess();
                                        } else {
                                            // A non-zero Result only reveals the error text; the
                                            // dialog stays open for another try.
                                            errorView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.exception(e);
                                    onFailure(qdHttpResp);
                                }
                            }

                            @Override
                            public void onFailure(QDHttpResp qdHttpResp) {
                                QDToast.show(context, qdHttpResp.getErrorMessage(), false);
                            }
                        });
                break;
            case R.id.close_layout:
                // Dismisses before unregistering; the unregister is wrapped so a failure there is
                // only logged.
                dismiss();
                if (receiverRegistered) {
                    try {
                        context.unregisterReceiver(smsReceiver);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    receiverRegistered = false;
                }
                break;
        }
    }

    /**
     * Reached from a successful submit response; shows the success toast, closes the dialog and
     * unregisters the receiver if it was registered.
     */
    public void onValidateSuccess() {
        QDToast.show(context, context.getResources().getString(R.string.sms_validate_success), 0);
        dismiss();
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }
}
