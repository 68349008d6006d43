package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Phone sign-in: the country code opens the list of countries from the login service; the one picked is used. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountryCodeTest {
    @Test
    public void thePickedCountrysCodeIsUsedForThePhone() throws Exception {
        MainGroupActivity main = AppRun.start();
        MainTabsAccountTest.openAccountTab(main);
        MainTabsAccountTest.row(main, main.getString(R.string.login_user_go_login)).performClick();
        QDLoginDialogActivity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        TextView code = register.findViewById(R.id.mCodeTextView);
        code.performClick();
        // The picker is started for a result, so the test takes that intent and opens it itself;
        // the same intent is later used to route the answer back.
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        RegisterCountryCodeActivity countries = (RegisterCountryCodeActivity) AppRun.open(pick);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(countries, "Hong Kong") != null));
        AppRun.screenshot(countries, "country-codes");

        android.view.View row = AppRun.findText(countries, "Hong Kong");
        // Walks up from the text view to the view whose parent is the ListView, because
        // performItemClick needs the row itself and its adapter position, not a label inside it.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(countries.isFinishing());
        // The picker's result code and intent are delivered to the register screen as
        // onActivityResult would get them; without this the code field would never change.
        shadowOf(register).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        AppRun.idle();
        // Any "+" the field adds is stripped, so both "+852" and "852" pass.
        assertEquals("852", code.getText().toString().replace("+", ""));
        AppRun.screenshot(register, "country-code-picked");
    }

    @Test
    public void anEmptyListOfCountriesShowsNone() throws Exception {
        MainGroupActivity main = AppRun.start();
        String path = "ajax/countrycodes";
        // Set by the route's handler, so the test knows the screen has really asked for the list
        // before it checks that nothing is shown.
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        // The login service answers with no countries.
        server.AppServer.Route countryCodes = server.AppServer.route(path, r -> {
            asked.set(true);
            return server.AppServer.sdk(0, "", new com.google.gson.JsonArray());
        });
        try {
            MainTabsAccountTest.openAccountTab(main);
            MainTabsAccountTest.row(main, main.getString(R.string.login_user_go_login)).performClick();
            QDLoginDialogActivity dialog = AppRun.next(QDLoginDialogActivity.class);
            dialog.findViewById(R.id.mobileLayout).performClick();
            RegisterActivity register = AppRun.next(RegisterActivity.class);
            register.findViewById(R.id.mCodeTextView).performClick();
            Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
            RegisterCountryCodeActivity countries = (RegisterCountryCodeActivity) AppRun.open(pick);
            // The request alone is not enough: idle then lets the empty answer reach the list.
            assertTrue(AppRun.waitFor(asked::get));
            AppRun.idle();
            assertNull(AppRun.findText(countries, "Hong Kong"));
        } finally {
            // Hands back the Route that the first call returned, even when an assertion fails, so
            // the empty answer is only served during this test.
            server.AppServer.route(path, countryCodes);
        }
    }
}
