/*
 * Lets the crash screen find and relaunch the activity that was in front when the app crashed.
 * getCrashActivity reads a class name from the intent's extra and resolves it by reflection.
 * restartActivity then launches an intent for it in a fresh task.
 */
package com.jaltelio.QDReader.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * Restart support for the crash screen: the screen's launch intent names the activity that was
 * in front when the app crashed, under EXTRA_RESTART_ACTIVITY.
 */
public class QDCrashManager {

    public static final String EXTRA_RESTART_ACTIVITY = "QDCrashManager.restartActivity";

    /**
     * The activity class named by the intent, or null when it names none or an unknown class.
     */
    public static Class<?> getCrashActivity(Intent intent) {
        // A null intent, a missing extra and an empty name all give null before any class lookup
        // is tried.
        String className = intent == null ? null : intent.getStringExtra(EXTRA_RESTART_ACTIVITY);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // The one-argument Class.forName also initialises the class if it is not loaded yet,
            // so its static initialisers run here.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * Starts the activity as the root of a new task, so the crashed task is not resumed.
     */
    public static void restartActivity(Activity activity, Intent intent, Bundle options) {
        // NEW_TASK together with CLEAR_TASK removes any existing task of the target before
        // starting it. The caller's intent is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent, options);
    }
}
