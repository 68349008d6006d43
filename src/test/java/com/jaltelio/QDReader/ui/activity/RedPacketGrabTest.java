/*
 * Drives the app through Robolectric as a signed-in user grabbing red packets. openSquare reaches
 * the red-packet square from the main screen's second tab. Two tests open a packet's dialog and
 * follow it to the result activity, which they check by the text it shows. The third builds the
 * reader's packet list dialog directly through HongBaoHelper. Dialogs are always read through
 * ShadowDialog's latest dialog, so each lookup has to come after the step that shows that dialog.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.HongbaoDialog;
import com.jaltelio.QDReader.ui.view.ReaderHongBaoView;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;
import com.jaltelio.QDReader.util.HongBaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Grabbing a red packet, from the square as a signed-in user goes, to its result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketGrabTest {
    static HongBaoSquareActivity openSquare(MainGroupActivity main) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "红包") != null));
        AppRun.tap(main, "红包");
        HongBaoSquareActivity square = AppRun.next(HongBaoSquareActivity.class);
        // The square counts as loaded once its content shows this text. The assertion fails the
        // test if that never happens, so callers always get a loaded square.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "感谢大家追更") != null));
        return square;
    }

    @Test
    public void aGrabbedRedPacketShowsItsResult() throws Exception {
        MainGroupActivity main = AppRun.start();
        // A user made at their first sign-in.
        ChargeTest.signIn(main, "13900003333");
        HongBaoSquareActivity square = openSquare(main);
        RedPacketsTest.tapLater();
        AppRun.tap(square, "咖啡续杯");
        AppRun.idle();
        // The dialog is read only after idle, so the latest dialog is the one this tap opened.
        // assertNotNull fails the test if the tap showed none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View window = dialog.getWindow().getDecorView();
        new java.io.File("target/screens").mkdirs();
        RedPacketsTest.shoot(window, "grab-dialog");
        // The grab button is looked up on the dialog's decor view, not on the square, because it
        // lives in the dialog's own window.
        window.findViewById(R.id.btnHongbaoGet).performClick();
        AppRun.idle();
        // The share: the 100 points over the 5 shares left; the result lists the user, by name, among those who grabbed.
        GetHongBaoResultActivity result = AppRun.next(GetHongBaoResultActivity.class);
        // The expected name is 书友 followed by 3333, the last four digits of the phone number
        // 13900003333 used to sign in.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(result, "书友3333") != null));
        // One of 5 shares is taken and 20 of 100 points are paid out: 100 / 5 = 20 for this single
        // grab.
        assertNotNull(AppRun.findText(result, "已领取1/5个，共20/100点"));
        AppRun.screenshot(result, "grab-result");
    }

    /** A book's panel lists its red packets; one opens in the same dialog, whose link shows who grabbed it. */
    @Test
    public void aRedPacketOfABooksListOpensAndShowsItsGrabs() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(detail, "星河剑途")));
        RedPacketsTest.tapLater();
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        // The panel is the dialog that the yuepiao layout's click showed. Its interaction_hb tab
        // lists the book's packets, and 青岚 is awaited because the list fills in after the tap.
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RedPacketsTest.tap(panel.findViewById(R.id.interaction_hb));
        AppRun.idle();
        assertTrue(AppRun.waitFor(() -> ComicJobsTest.find(panel, "青岚") != null));
        RedPacketsTest.tapLater();
        RedPacketsTest.tap(ComicJobsTest.find(panel, "青岚"));
        // The panel dialog stays the latest until the packet card shows, so the card is recognised
        // by its link button before it is used.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btnHongbaoLink) != null));
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        new java.io.File("target/screens").mkdirs();
        RedPacketsTest.shoot(card, "grab-book-dialog");
        card.findViewById(R.id.btnHongbaoLink).performClick();
        GetHongBaoResultActivity result = AppRun.next(GetHongBaoResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(result, "感谢大家追更") != null));
        AppRun.screenshot(result, "grab-book-result");
    }

    /** The reader's red packet, after a failed or cancelled slider check (the view's reset), closes at its close button. */
    @Test
    public void theReadersRedPacketClosesAfterAFailedCheck() throws Exception {
        MainGroupActivity main = AppRun.start();
        java.util.List<HongBaoItem> items = new java.util.ArrayList<>();
        items.add(new HongBaoItem(new org.json.JSONObject().put("HongBaoId", 1)));
        // One item carrying only HongBaoId 1 is enough to build the list dialog. The callback
        // flies the view out to 0, 0.
        HongbaoDialog dialog = new HongBaoHelper().showHongBaoListDialog(main, items, 0, null, "QDReaderActivity", (result, view) -> view.animateFlyOut(0, 0));
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.btnHongbaoClose);
        View card = close;
        // Climbs from the close button to the ReaderHongBaoView that holds it, so that reset can
        // be called on the card itself. The button has to sit inside such a view for the climb to
        // stop.
        while (!(card instanceof ReaderHongBaoView)) {
            card = (View) card.getParent();
        }
        ((ReaderHongBaoView) card).reset();
        // Even after reset, the close click must dismiss the dialog; isShowing confirms it.
        close.performClick();
        AppRun.idle();
        assertFalse(dialog.isShowing());
    }
}
