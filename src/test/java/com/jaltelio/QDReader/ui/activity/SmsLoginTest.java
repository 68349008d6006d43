/*
 * Drives the login screens as a user would, from the 我 tab through the login dialog to the SMS or
 * password screen, and checks both a refused and an accepted input. The SMS test reads the sent
 * code by copying System.out into a buffer while the number is submitted, then first types a code
 * that surely differs and after that the right one. The runtime here passes no activity results on
 * its own, so each test hands a finished screen's result to the screen that started it, in order:
 * register or login to the dialog, then the dialog to the main screen.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-in by SMS as a new user goes: 我 → login → mobile number → the code the server stand-in sends (read from its
 * log, as from the phone); a wrong code shows the login SDK's error, the sent code signs in and 我 shows the user.
 * Password login (账号登录) likewise: a known user's password signs in, a wrong one shows the SDK's error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsLoginTest {
    @Test
    public void theSentCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        MainGroupActivity main = AppRun.start();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
        // Child 3 of the tab strip is the 我 tab; its page is ready once 设置 shows.
        tabs.getChildAt(3).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "设置") != null));
        View entry = main.findViewById(R.id.tvLogin);
        // The login text view may carry no click listener itself, so this climbs its ancestors to
        // the nearest one that has it, the row that opens the dialog.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Activity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);

        // The phone's SMS: the stand-in's log.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Every write goes both to the buffer and to the saved console, so the output still shows
        // while the test can search it.
        System.setOut(new PrintStream(log, true, "UTF-8") {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                console.write(buf, off, len);
            }
        });
        Matcher sms;
        try {
            AppRun.findText(register, register.getString(R.string.forget_pwd_input_phone_edit_hint)).setText("13912345678");
            AppRun.findText(register, "确定").performClick();
            Pattern pattern = Pattern.compile("SMS to 88613912345678: your code is (\\d{6})");
            assertTrue("the code is sent", AppRun.waitFor(() -> pattern.matcher(log.toString()).find()));
            // The waiting lambda's matcher is thrown away, so a new matcher runs over the whole
            // log; group(1) below would throw without this find().
            sms = pattern.matcher(log.toString());
            sms.find();
        } finally {
            // Restored in finally so that a failed wait doesn't leave later output going into this
            // buffer.
            System.setOut(console);
        }
        // The user types the code once the screen has the server's answer (it tells that the SMS went out).
        assertTrue(AppRun.waitFor(() -> register.validateToken != null));
        String code = sms.group(1);

        EditText codeInput = (EditText) register.findViewById(R.id.mValidateCodeEditText);
        TextView info = (TextView) register.findViewById(R.id.mValidateInfosTextView);
        // The wrong code always differs from the sent one: for a sent 482913 it types 000000, and
        // only when 000000 was sent does it type 111111.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.mRegisterValidataTextView).performClick();
        assertTrue("a wrong code shows the SDK's error", AppRun.waitFor(() -> info.getText().toString().contains("验证码错误")));
        AppRun.screenshot(register, "sms-login-wrong-code");

        codeInput.setText(code);
        register.findViewById(R.id.mRegisterValidataTextView).performClick();
        assertTrue("the sent code signs in", AppRun.waitFor(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The dialog gets RESULT_OK by hand; idle lets it handle that and finish, and then its own
        // result goes to the main screen.
        shadowOf(dialog).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
        AppRun.idle();
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The nickname shown ends with the last four digits of the number typed, 13912345678.
        assertTrue("我 shows the user", AppRun.waitFor(() -> AppRun.findText(main, "书友5678") != null));
        AppRun.screenshot(main, "sms-login-signed-in");
    }

    @Test
    public void aKnownUserSignsInWithTheirPasswordAndAWrongOneIsRefused() throws Exception {
        MainGroupActivity main = AppRun.start();
        MainTabsAccountTest.openAccountTab(main);
        MainTabsAccountTest.row(main, main.getString(R.string.login_user_go_login)).performClick();
        Activity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.linLoginOther).performClick();
        QDLoginActivity login = AppRun.next(QDLoginActivity.class);
        TextView name = login.findViewById(R.id.mNickNameEditText);
        TextView password = login.findViewById(R.id.mPwdEditText);
        View button = login.findViewById(R.id.btnLogin);

        // With a field empty the login button stays off.
        name.setText("qd13800138000");
        // Only the name is filled, so the button must still be disabled.
        assertFalse(button.isEnabled());
        password.setText("qd654321");
        button.performClick();
        // The error comes as a toast, and the refused try must leave the login screen open.
        assertTrue("a wrong password shows the SDK's error", AppRun.waitFor(() -> "账号或密码错误(-1103)".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        AppRun.screenshot(login, "password-login-wrong");

        password.setText("qd123456");
        button.performClick();
        assertTrue("the password signs in", AppRun.waitFor(login::isFinishing));
        // The same hand-over as the SMS path: the login screen's code and intent go to the dialog,
        // and after idle the dialog's go to the main screen.
        shadowOf(dialog).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppRun.idle();
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // 书友小安 is the nickname of the qd13800138000 account, the one other tests sign in with too.
        assertTrue("我 shows the user", AppRun.waitFor(() -> AppRun.findText(main, "书友小安") != null));
        AppRun.screenshot(main, "password-login-signed-in");
    }
}
