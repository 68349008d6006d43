/*
 * Runs a countdown on a TextView that blocks clicks while it runs and restores a resend label when
 * it ends. Callers set the time parameters and the TextView, then call createTimer, then start.
 * start clears enabled, and onFinish sets it back before notifying the listener. The wording and
 * colours depend on whether dialogTag equals SMSValidateInputDialog.
 */
package com.jaltelio.QDReader.ui.view;

import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;

public class SmsCountdownHelper {
    /**
     * 倒计时时间，秒
     */
    private int durationSeconds;
    /**
     * 时间间隔，秒
     */
    private int intervalSeconds;

    private TextView textView;

    private CountDownTimer timer;

    public boolean enabled = true;

    private CountDownCallback listener;

    private String dialogTag;

    public void setTimeParams(int durationSeconds, int intervalSeconds) {
        this.durationSeconds = durationSeconds;
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * The current durationSeconds and intervalSeconds are read here, so later setTimeParams calls
     * take effect only after createTimer runs again. Example: 60 and 1 give a 60000 ms timer
     * ticking every 1000 ms.
     */
    public void createTimer() {
        timer = new CountDownTimer(durationSeconds * 1000, intervalSeconds * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setClickable(false);
                if (!FormatUtils.isBlank(dialogTag) && dialogTag.equals("SMSValidateInputDialog")) {
                    // Seconds left are truncated by integer division, so 59870 ms shows as 59.
                    textView.setText(String.format(AppContext.getInstance().getString(R.string.hongbao_sms_chongshi), String.valueOf(millisUntilFinished / 1000)));
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_9b9b9b));
                } else {
                    textView.setText(String.format(AppContext.getInstance().getString(R.string.hongbao_sms_chongshi_old), String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                enabled = true;
                if (!FormatUtils.isBlank(dialogTag) && dialogTag.equals("SMSValidateInputDialog")) {
                    textView.setText(AppContext.getInstance().getString(R.string.hongbao_sms_send_again));
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_6194d1));
                } else {
                    textView.setText(AppContext.getInstance().getString(R.string.hongbao_sms_send_again_old));
                }

                textView.setClickable(true);
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }
        };
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * createTimer must have run first, since timer is used without a null check.
     */
    public void start() {
        enabled = false;
        timer.start();
    }

    public void setListener(CountDownCallback listener) {
        this.listener = listener;
    }

    public interface CountDownCallback {
        void onCountdownFinished();
    }
}
