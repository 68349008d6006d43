/*
 * Tests the invitation flow for a signed-in user, starting from the 我 page or from a direct
 * intent. One test exchanges codes on the exchange screen: the user's own code is refused with a
 * toast, and a friend's code opens the award dialog. The other two tests check the share page on
 * narrow and wide screens. The wide-screen test follows the invite button to the share dialog and
 * then to ShareActivity, which hands an ACTION_SEND intent to the Facebook package.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invitations (signed in): a friend's code exchanged for the award, and the user's own code shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteShareTest {
    @Test
    public void aFriendsCodeIsExchangedOnceAndTheOwnCodeIsRefused() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MainTabsAccountTest.row(main, "邀请码").performClick();
        ExchangeInvitationCodeActivity exchange = AppRun.next(ExchangeInvitationCodeActivity.class);
        TextView code = exchange.findViewById(R.id.exchangeInvitationCodeEditText);

        code.setText("XA1001");
        RedPacketsTest.tapLater();
        exchange.findViewById(R.id.exchangeInvitationCodeButton).performClick();
        // XA1001 is the signed-in user's own code; the share test below finds the same code at the
        // end of the shared text. The exchange is therefore refused with this toast and no dialog.
        assertTrue(AppRun.waitFor(() -> "不能使用自己的邀请码".equals(ShadowToast.getTextOfLatestToast())));

        code.setText("QL5010");
        AppRun.screenshot(exchange, "invite-exchange");
        RedPacketsTest.tapLater();
        exchange.findViewById(R.id.exchangeInvitationCodeButton).performClick();
        // The null and isShowing checks come before the search so that getWindow is never called
        // on a missing dialog. The wait ends only once a showing dialog holds the award text.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ComicJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3天免费阅读券") != null));
        Dialog done = ShadowDialog.getLatestDialog();
        // mkdirs creates target/screens, with any missing parents, before the dialog's decor view
        // is shot; it does nothing if the directory already exists.
        new java.io.File("target/screens").mkdirs();
        RedPacketsTest.shoot(done.getWindow().getDecorView(), "invite-exchanged");
    }

    @Test
    // A screen under 360 px wide: the page is still laid out 360 dp wide, not collapsed.
    @Config(qualifiers = "w320dp-h640dp-mdpi")
    public void theInvitePageIsLaidOutOnANarrowScreen() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The page is opened directly by intent rather than through the 我 rows, so only its layout
        // on the 320 px screen is tested.
        ShareInviteCodeActivity invite = (ShareInviteCodeActivity) AppRun.open(new Intent(main, ShareInviteCodeActivity.class));
        // The invite button keeps its size (about 43 px here), not collapsed to 1 px.
        assertTrue(ComicJobsTest.find(invite.getWindow().getDecorView(), invite.getString(R.string.yaoqinghaoyou)).getHeight() > 20);
    }

    @Test
    // The invite page sets the screen's density to its width over 360 dp: a screen 720 px wide.
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void theOwnCodeIsSharedToTheAppThatTheUserPicks() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The device has the Facebook app.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        // The rows at the end of the 我 page, scrolled to.
        android.view.View list = AppRun.findText(main, "设置");
        // Walks up from the 设置 text to the first enclosing RecyclerView. If no RecyclerView
        // encloses it, the climb reaches a parent that is not a View and the cast fails.
        while (!(list instanceof android.support.v7.widget.RecyclerView)) {
            list = (android.view.View) list.getParent();
        }
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list;
        // Scrolls to the last adapter position so the rows near the end, 邀请有礼 among them, are laid
        // out and can be tapped.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppRun.tap(main, "邀请有礼");
        ShareInviteCodeActivity invite = AppRun.next(ShareInviteCodeActivity.class);
        AppRun.screenshot(invite, "invite-share");

        RedPacketsTest.tapLater();
        AppRun.findText(invite, "");
        ComicJobsTest.find(invite.getWindow().getDecorView(), invite.getString(R.string.yaoqinghaoyou)).performClick();
        AppRun.idle();
        Dialog share = null;
        // Every showing dialog that holds shareContainer overwrites the previous one, so the last
        // match in the shown order is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.shareContainer) != null) {
                share = shown;
            }
        }
        assertNotNull(share);
        RedPacketsTest.shoot(share.getWindow().getDecorView(), "invite-share-dialog");
        RedPacketsTest.tap(ComicJobsTest.find(share.getWindow().getDecorView(), invite.getString(R.string.share_to_facebook)));
        ShareActivity sharing = AppRun.next(ShareActivity.class);
        // ShareActivity must start the send intent itself. The assertions require ACTION_SEND, the
        // Facebook package, text ending in the user's own code, and ShareActivity finishing
        // afterwards.
        Intent sent = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.katana", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("code=XA1001"));
        assertTrue(sharing.isFinishing());
    }
}
