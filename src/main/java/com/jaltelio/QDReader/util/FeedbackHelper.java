/*
 * Starts the feedback form screen; showFeedback makes the same call.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.ui.activity.SubmitFeedBackActivity;

/**
 * Opens the feedback form.
 */
public class FeedbackHelper {

    public static void openFeedback(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is set, so callers pass an activity context.
        Intent intent = new Intent();
        intent.setClass(context, SubmitFeedBackActivity.class);
        context.startActivity(intent);
    }

    public static void showFeedback(Context context) {
        openFeedback(context);
    }
}
