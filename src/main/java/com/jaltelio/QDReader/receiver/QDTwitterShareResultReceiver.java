/*
 * Receives the tweet composer's result broadcasts and tells success, failure and cancel apart by
 * action. On success it reads the tweet id extra, on failure the retry intent extra, and a cancel
 * does nothing.
 */
package com.jaltelio.QDReader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class QDTwitterShareResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent returns early, before any extras are read.
        if (context == null || intent == null) {
            return;
        }
        Bundle data = intent.getExtras();
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            if (data != null) {
                final long tweetId = data.getLong("EXTRA_TWEET_ID");
            }
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            if (data != null) {
                Intent retryIntent = data.getParcelable("EXTRA_RETRY_INTENT");
            }

        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
        }
    }
}
