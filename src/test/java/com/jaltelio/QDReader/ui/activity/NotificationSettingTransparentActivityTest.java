/*
 * Checks the round trip of NotificationSettingTransparentActivity. A callback is registered with
 * NotificationCallbackManager before the activity is created, and creating the activity must start
 * the app-notification settings screen for a result. When that result returns, even as
 * RESULT_CANCELED, the callback must run exactly once with enabled true and cancelled false. The
 * activity must then finish with RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.jaltelio.QDReader.util.NotificationCallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The enable-notifications prompt stores its callback and starts this screen; coming back from the
 * system settings must hand the callback the current state once and close the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationSettingTransparentActivityTest {

    @Test
    public void returnFromSettingsDeliversStateToPromptCallbackAndCloses() {
        // The arrays let the anonymous callback write values the test reads afterwards: delivered
        // holds enabled, then cancelled, and calls counts invocations.
        final boolean[] delivered = new boolean[2];
        final int[] calls = new int[1];
        NotificationCallbackManager.getInstance().setCallback(new NotificationCallbackManager.DialogCallback() {
            @Override
            public void onResult(boolean enabled, boolean cancelled) {
                calls[0]++;
                delivered[0] = enabled;
                delivered[1] = cancelled;
            }
        });

        // Only create is run; starting the settings screen has to happen during creation for the
        // next line to find it.
        Activity activity = Robolectric.buildActivity(NotificationSettingTransparentActivity.class).create().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());

        // The returned code is RESULT_CANCELED, yet enabled must arrive as true, so the delivered
        // state is not taken from this code.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());

        // Exactly one call rules out the callback firing both on return and again on finish.
        assertEquals(1, calls[0]);
        assertTrue(delivered[0]);
        assertTrue(!delivered[1]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
