/*
 * Opens the settings screen through the app's own link handling, then checks that its toolbar
 * shows a navigation icon and that clicking it finishes the screen.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A screen with the app's toolbar shows the back arrow, and tapping it leaves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarBackTest {
    @Test
    public void backArrowLeavesTheSettings() throws Exception {
        MainGroupActivity main = AppRun.start();
        main.openLink("QDReader://UserCenter/Setting");
        // Under Robolectric, openLink only records the intent it starts; the test resolves which
        // activity answers that intent and opens it itself.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRun.open(link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name));
        MoreActivity settings = AppRun.next(MoreActivity.class);
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        assertNotNull("the toolbar shows the back arrow", toolbar.getNavigationIcon());
        AppRun.screenshot(settings, "toolbar-back");

        View back = null;
        // Takes the toolbar child with a content description as the back button; if several have
        // one, the last is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getContentDescription() != null) {
                back = toolbar.getChildAt(i);
            }
        }
        back.performClick();
        assertTrue(settings.isFinishing());
    }
}
