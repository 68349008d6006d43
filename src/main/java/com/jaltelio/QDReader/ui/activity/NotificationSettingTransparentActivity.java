/*
 * Opens the app's notification settings and, when the user returns, reports the actual
 * notification state rather than the settings screen's result code. If that screen cannot be
 * opened, it falls back to the app details screen. If neither opens, it reports at once, so the
 * activity always finishes through deliverResult.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.util.DialogUtil;
import com.jaltelio.QDReader.util.NotificationCallbackManager;

/**
 * Invisible step between the enable-notifications prompt and the system's notification settings:
 * opens the settings, and when the user comes back hands whether notifications are now on to the
 * prompt's callback (NotificationCallbackManager) and returns RESULT_OK if they are.
 */
public class NotificationSettingTransparentActivity extends BaseActivity {
    private static final int REQUEST_SETTINGS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        try {
            // Settings.EXTRA_APP_PACKAGE names this app so the screen opens on its own
            // notification page.
            startActivityForResult(intent, REQUEST_SETTINGS);
        } catch (ActivityNotFoundException e) {
            Logger.exception(e);
            try {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())), REQUEST_SETTINGS);
            } catch (ActivityNotFoundException e2) {
                Logger.exception(e2);
                deliverResult();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's resultCode is ignored; deliverResult reads the state again.
        if (requestCode == REQUEST_SETTINGS) {
            deliverResult();
        }
    }

    /**
     * Reports to NotificationCallbackManager and through setResult, so the prompt's callback and a
     * caller using startActivityForResult see the same value; then the activity closes.
     */
    private void deliverResult() {
        boolean enabled = DialogUtil.areNotificationsEnabled(this);
        NotificationCallbackManager.getInstance().onResult(enabled);
        setResult(enabled ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
