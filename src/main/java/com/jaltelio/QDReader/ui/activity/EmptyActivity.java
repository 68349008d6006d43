/*
 * Hosts an SMS validation dialog: it reads UserPhone and RiskLogID from the intent, shows
 * SmsValidateDialog at full width and finishes when the dialog is dismissed.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.SmsValidateDialog;

import java.util.HashMap;

public class EmptyActivity extends BaseActivity {


    private long riskLogId;
    private String userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar transparent so that only the dialog shows.
        applyStatusBarColorValue(ContextCompat.getColor(this, R.color.transparent));
        // With a null intent no dialog is shown, and nothing here finishes the activity.
        if (getIntent() != null) {
            userPhone = getIntent().getStringExtra("UserPhone");
            // RiskLogID defaults to 0 when absent; UserPhone is null if the extra is missing.
            riskLogId = getIntent().getLongExtra("RiskLogID", 0);
            SmsValidateDialog smsDialog = new SmsValidateDialog(this, userPhone, riskLogId);
            // Finishing on dismiss ties the activity's lifetime to the dialog, so no empty screen
            // is left behind.
            smsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            smsDialog.showFullWidth();
        }
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
