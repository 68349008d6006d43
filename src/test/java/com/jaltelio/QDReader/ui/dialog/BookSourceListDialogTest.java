/*
 * Opens the shelf's add-books dialog twice on a plain activity and clicks one row each time,
 * reading the started intent from the activity's shadow.
 */
package com.jaltelio.QDReader.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.FileBrowserActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Add more books" on the shelf: the first row opens the store tab, the second the local import
 * with the request code the shelf handles (1037).
 */
@RunWith(RobolectricTestRunner.class)
public class BookSourceListDialogTest {

    @Test
    public void rowsOpenTheStoreTabAndTheLocalImport() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new BookSourceListDialog(activity).show();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Clicks by position with a null view. Row 0 must start MainGroupActivity with MainScreen
        // set to TAB_STORE; the -1 default would show the extra was missing.
        list.performItemClick(null, 0, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(MainGroupActivity.TAB_STORE, store.getIntExtra("MainScreen", -1));

        // A new dialog is shown and its list fetched again from the latest dialog, so the second
        // click does not depend on the first dialog.
        new BookSourceListDialog(activity).show();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        // The import row starts FileBrowserActivity for a result, so it is read from the
        // for-result queue along with its request code.
        ShadowActivity.IntentForResult local = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), local.intent.getComponent().getClassName());
        assertEquals(1037, local.requestCode);
    }
}
