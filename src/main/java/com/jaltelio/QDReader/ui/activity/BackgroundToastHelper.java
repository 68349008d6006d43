/*
 * Fetches the SD card status text on a new background thread. When that text is non-null and
 * non-empty, it shows it as a short toast on the activity given to the constructor. Each start
 * call spawns one more thread.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.widget.Toast;

import com.jaltelio.QDReader.framework.core.storage.SdCardHelper;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;

public class BackgroundToastHelper {
    private Activity activity;

    public BackgroundToastHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                showToastMessage();
            }
        });
        thread.start();
    }

    private void showToastMessage() {
        String message = SdCardHelper.getSdCardStatus();
        if (message != null && message.length() > 0)
            QDToast.show(activity, message, Toast.LENGTH_SHORT);
    }
}
