/*
 * Runs the boot end to end with native graphics, so the screenshots saved along the way are real
 * drawings. Each tab step waits on text that only AppServer's data or the tab's own rows produce.
 */
package com.jaltelio.QDReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host does it: the manifest's Application is created, its launcher activity is
 * started and resumed, and the screens it hands on to are started in turn until the main tabs show.
 * With the server stand-in, 首页 shows its books and 我 its rows and the login entry. The screens are written to
 * target/screens/app-start*.png (README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void launcherLeadsToTheMainTabs() throws Exception {
        // Robolectric creates the manifest's Application before the test runs; this checks that it
        // is the app's own class, not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof QDApplication);
        MainGroupActivity activity = AppRun.start();

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The strip must hold children, because later steps click them by index.
        assertTrue(tabs.getChildCount() > 0);
        AppRun.screenshot(activity, "app-start");

        // 首页: the store home of the boys' site, with the stand-in's books.
        tabs.getChildAt(1).performClick();
        // waitFor gives the store's load up to 30 s. The screenshot is saved before the assertion,
        // so it exists even when the books never show.
        boolean books = AppRun.waitFor(() -> AppRun.findText(activity, "星河剑途") != null);
        // One more idle lets late rows and images settle before the picture is taken.
        AppRun.idle();
        AppRun.screenshot(activity, "app-start-store");
        assertTrue("store home shows the books", books);

        // 我: signed out, the account rows and the login entry.
        tabs.getChildAt(3).performClick();
        boolean rows = AppRun.waitFor(() -> AppRun.findText(activity, "设置") != null);
        AppRun.screenshot(activity, "app-start-account");
        assertTrue("account page shows its rows", rows);
        // The login entry is looked up through its string resource, so the check follows the
        // resource text rather than a literal.
        assertTrue(AppRun.findText(activity, activity.getString(R.string.denglu)) != null);
    }
}
