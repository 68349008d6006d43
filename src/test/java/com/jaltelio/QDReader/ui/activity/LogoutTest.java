/*
 * Tests a full sign-in and logout as a user does them. The test signs in by SMS, reading the code
 * from the console output that it captures. It then opens 设置 from the 我 page, pausing and resuming
 * the main screen by hand around the settings screen, and taps 退出登录. The 我 page must end up
 * showing the signed-out name and the login entry.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logout as a user goes: signed in by SMS, 我 shows the user; 我's 设置 row, 退出登录, and back on 我 the server no
 * longer knows the app (its requests no longer carry the key): the signed-out page offers login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {
    @Test
    public void loggingOutInTheSettingsShowsTheSignedOutAccountPage() throws Exception {
        MainGroupActivity main = AppRun.start();
        MainTabsAccountTest.openAccountTab(main);
        View entry = main.findViewById(R.id.tvLogin);
        // Climbs from the login text to the nearest ancestor with a click listener, which is the
        // view a user's tap reaches.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Activity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        // The verification SMS is only printed to System.out, so standard output is redirected
        // into a buffer that the pattern reads.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        // The typed number 13700001234 appears in the log with 886 in front of it. Group 1
        // captures the six-digit code.
        Pattern sms = Pattern.compile("SMS to 88613700001234: your code is (\\d{6})");
        try {
            AppRun.findText(register, register.getString(R.string.forget_pwd_input_phone_edit_hint)).setText("13700001234");
            AppRun.findText(register, "确定").performClick();
            assertTrue("the code is sent", AppRun.waitFor(() -> sms.matcher(log.toString()).find()));
        } finally {
            // Standard output is restored in finally, so a failed wait does not leave later output
            // going into the buffer.
            System.setOut(console);
        }
        // The user types the code once the screen has the server's answer (it tells that the SMS went out).
        assertTrue(AppRun.waitFor(() -> register.validateToken != null));
        // A new matcher over the whole log finds the first SMS line again; the matcher inside the
        // wait is not kept.
        Matcher code = sms.matcher(log.toString());
        code.find();
        ((EditText) register.findViewById(R.id.mValidateCodeEditText)).setText(code.group(1));
        register.findViewById(R.id.mRegisterValidataTextView).performClick();
        assertTrue(AppRun.waitFor(register::isFinishing));
        // The new user's name is 书友 followed by the number's last four digits: 13700001234 gives
        // 书友1234.
        assertTrue("我 shows the user", AppRun.waitFor(() -> AppRun.findText(main, "书友1234") != null));
        dialog.finish();
        AppRun.screenshot(main, "logout-account-signed-in");

        // The 设置 row opens the settings over 我 (the host pauses 我 until they close).
        MainTabsAccountTest.row(main, "设置").performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pause and resume are called by hand around the settings screen, so the 我 page reloads
        // its state on resume, as it would when the settings close.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The row's link names no class; it is resolved through the package manager and then given
        // that activity's name before it is opened.
        AppRun.open(link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name));
        MoreActivity more = AppRun.next(MoreActivity.class);
        AppRun.findText(more, more.getString(R.string.tuichudenglu)).performClick();
        assertTrue(more.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        TextView name = main.findViewById(R.id.tvUserName);
        assertTrue("我 is signed out", AppRun.waitFor(() -> main.getString(R.string.denglu).equals(name.getText().toString())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvLogin).getVisibility());
        AppRun.screenshot(main, "logout-account-signed-out");
    }
}
