/*
 * Checks what LastPageCommentDialog writes to QDConfig for two answers, close and like. The
 * constructor alone shows the dialog, which is read back through ShadowDialog. setUp resets the
 * three settings before each test so each test starts from the same values.
 */
package com.jaltelio.QDReader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The last page's rating prompt: each answer is stored where BookLastPageActivity reads it, so the
 * prompt stops after a like and, for this version, after any answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LastPageCommentDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // nextsay starts at 2 so a close can be seen to make it 3; like and the stored version
        // start at 0 so a written value shows as a change.
        QDConfig.getInstance().SetSetting("like", "0");
        QDConfig.getInstance().SetSetting("nextsay", "2");
        QDConfig.getInstance().SetSetting("PachageInfoOldCode", "0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void closingCountsOneMoreLaterAndStoresTheVersion() {
        new LastPageCommentDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.closeBtn).performClick();

        // Closing adds one to nextsay, 2 to 3, and stores the user agent suffix as the version
        // last asked on.
        assertEquals("3", QDConfig.getInstance().GetSetting("nextsay", "1"));
        assertEquals(String.valueOf(AppConfig.getInstance().getUserAgentSuffix()),
                QDConfig.getInstance().GetSetting("PachageInfoOldCode", "0"));
    }

    @Test
    public void likeOpensTheMarketPageAndIsStored() {
        new LastPageCommentDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The like button opens the app's own market page by package name, stores like as 1 and
        // leaves nextsay at 2.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertEquals("1", QDConfig.getInstance().GetSetting("like", "0"));
        assertEquals("2", QDConfig.getInstance().GetSetting("nextsay", "1"));
    }
}
