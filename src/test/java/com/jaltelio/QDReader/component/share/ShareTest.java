/*
 * Runs the share classes against a Robolectric activity and records the success flag that each one
 * passes to ShareCallBack. The clipboard and link shares write to the system clipboard. The app
 * share first checks that its target package is installed, then starts an ACTION_SEND activity
 * with the same text. QDCrashManager is checked for finding the activity class named in a launch
 * intent and for restarting an activity in a new task.
 */
package com.jaltelio.QDReader.component.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jaltelio.QDReader.component.QDCrashManager;
import com.jaltelio.QDReader.component.entity.ShareItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity activity;
    private ShareItem item;
    /**
     * Boxed so that it stays null until a callback arrives; each onComplete overwrites it with the
     * latest outcome.
     */
    private Boolean result;

    private final ShareBase.ShareCallBack callBack = new ShareBase.ShareCallBack() {
        @Override
        public void onComplete(boolean success, String errMessage, ShareItem shareItem) {
            result = success;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        item = new ShareItem();
        item.Title = "Book";
        // With this empty description, the expected shared text has two spaces between the title
        // and the URL.
        item.Description = "";
        item.Url = "https://m.example/book/1";
    }

    private String clipboard() {
        // Reads back what the last share put on the system clipboard.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void clipboardSharesCopyTheTextLeavingOutEmptyParts() {
        new ClipboardShare().startShare(activity, item, callBack);
        assertTrue(result);
        assertEquals("Book  https://m.example/book/1", clipboard());

        new LinkShare().startShare(activity, item, callBack);
        // LinkShare copies only the URL, without the title.
        assertEquals("https://m.example/book/1", clipboard());
        item.Url = "";
        new LinkShare().startShare(activity, item, callBack);
        // With an empty URL, the link share reports failure through the callback.
        assertFalse(result);
    }

    @Test
    public void appShareNeedsTheAppAndHandsItTheText() {
        WechatShare wechat = new WechatShare();
        wechat.startShare(activity, item, callBack);
        // Before the package is registered with the shadow package manager, the share fails and
        // starts no activity.
        assertFalse(result);
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(info);
        wechat.startShare(activity, item, callBack);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The started intent names the target package and carries the same text that
        // ClipboardShare copies.
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Book  https://m.example/book/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void crashScreenRestartsTheActivityItNames() {
        Intent launch = new Intent().putExtra(QDCrashManager.EXTRA_RESTART_ACTIVITY, Activity.class.getName());
        assertEquals(Activity.class, QDCrashManager.getCrashActivity(launch));
        // A class name that cannot be loaded gives null, as a missing extra does, rather than an
        // exception.
        assertNull(QDCrashManager.getCrashActivity(new Intent().putExtra(QDCrashManager.EXTRA_RESTART_ACTIVITY, "no.Such")));
        assertNull(QDCrashManager.getCrashActivity(new Intent()));

        QDCrashManager.restartActivity(activity, new Intent(activity, Activity.class), null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Both flags are set, so the restarted activity starts a new task and the activities of
        // the old task are cleared.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
