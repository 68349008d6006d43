/*
 * Takes one game task from the 领币 row through its detail to the claimed reward, building by hand
 * the screens the test needs. The detail is built from the intent the wall started for a result,
 * and the download service it binds is registered with the shadow application before the detail is
 * set up. The game browser itself never runs: its cancelled result goes straight back to the
 * detail, and a second press of the same button then claims the reward, which must leave the
 * detail's result at RESULT_OK. Last, destroying the detail checks that its service connection was
 * let go.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 领币 (signed in): the game tasks, a game's detail, its play and then its reward. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallOfferGameTest {
    @Test
    public void aGamesRewardIsClaimedAfterItIsPlayed() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        WallOfferGameActivity wall = ChargeTest.openRow(main, "领币", WallOfferGameActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(wall, "桃花渡口") != null));
        AppRun.screenshot(wall, "lingbi-games");

        RedPacketsTest.tapLater();
        AppRun.tap(wall, "桃花渡口");
        // Tapping the game starts the detail for a result; the intent is taken from the wall's
        // shadow and used to build the detail.
        Intent open = shadowOf(wall).getNextStartedActivityForResult().intent;
        // The detail binds the game download service, which the host creates.
        com.jaltelio.QDReader.service.WallOfferGameDownLoadService service =
                org.robolectric.Robolectric.setupService(com.jaltelio.QDReader.service.WallOfferGameDownLoadService.class);
        // The service's own binder is registered, so the detail's connection receives it when the
        // detail binds during setup.
        shadowOf(wall.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(wall, service.getClass()), service.onBind(new Intent()));
        org.robolectric.android.controller.ActivityController<WallOfferGameDetailActivity> opened =
                org.robolectric.Robolectric.buildActivity(WallOfferGameDetailActivity.class, open).setup();
        WallOfferGameDetailActivity detail = opened.get();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "渡过三次江") != null));
        AppRun.screenshot(detail, "lingbi-game-detail");

        // The game opens in the game browser; back from it, its reward can be claimed.
        RedPacketsTest.tapLater();
        detail.findViewById(R.id.mBtnDownload1).performClick();
        AppRun.idle();
        // The play button starts GameBrowserActivity for a result; its intent is needed to match
        // the result fed back below.
        Intent play = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(GameBrowserActivity.class.getName(), play.getComponent().getClassName());
        // A cancelled result with no data is enough to mark the game as played: the second press
        // of the same button then claims the reward.
        shadowOf(detail).receiveResult(play, android.app.Activity.RESULT_CANCELED, null);
        AppRun.idle();
        RedPacketsTest.tapLater();
        detail.findViewById(R.id.mBtnDownload1).performClick();
        // The claim finishes later; once it succeeds the detail's result for the wall becomes
        // RESULT_OK and R.string.yiwancheng is shown.
        assertTrue(AppRun.waitFor(() -> shadowOf(detail).getResultCode() == android.app.Activity.RESULT_OK));
        assertNotNull(AppRun.findText(detail, detail.getString(R.string.yiwancheng)));
        AppRun.screenshot(detail, "lingbi-game-claimed");

        // Closed, the detail lets go of the service that it bound.
        opened.pause().stop().destroy();
        // After destroy, detail.serviceConnection must no longer be among the application's bound
        // connections.
        assertFalse(shadowOf(wall.getApplication()).getBoundServiceConnections().contains(detail.serviceConnection));
    }
}
