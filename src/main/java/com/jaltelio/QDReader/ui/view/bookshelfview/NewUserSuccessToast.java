/*
 * Shows a long toast with the success text and cancels it on the main thread after the given
 * delay.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltelio.QDReader.traditional.R;

/**
 * Tells the new user that the gift was received, for the given number of milliseconds.
 */
public class NewUserSuccessToast {

    public static void show(Context context, long durationMillis) {
        final Toast toast = Toast.makeText(context, R.string.lingquchenggong, Toast.LENGTH_LONG);
        toast.show();
        // The cancel can only cut the toast short; a duration longer than a long toast does not
        // keep it on screen any longer.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMillis);
    }
}
