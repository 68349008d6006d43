/*
 * Opens the on-the-hour red packet square through WebPagesTest.openHourSquare and goes from there
 * to a grab and its result, the user's own packets (received and sent), and the recommended ones.
 * more scrolls the square's list until a section title is laid out, then clicks that section's 更多.
 * RedPacketsTest.tapLater is called before the clicks that open a packet screen or dialog, in the
 * same order each time. Only the recommended list is opened without signing in.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The on-the-hour red packets (signed in): a grab and its result, the user's own ones, the recommended ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourRedPacketsTest {
    /** The 更多 of the square's section with this title, scrolled to. */
    private static void more(HourHongBaoSquareActivity hour, String title) throws Exception {
        android.support.v7.widget.RecyclerView list = ((com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout)
                hour.findViewById(R.id.qdRefreshRecycleView)).getQDRecycleView();
        // A RecyclerView only lays out rows near the screen, so it scrolls one position at a time
        // until the title exists or every position has been tried.
        for (int i = 0; AppRun.findText(hour, title) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
        }
        // The title's parent row holds the section's tvMore, so the lookup is scoped to that row
        // and not to the whole screen.
        View more = ((View) AppRun.findText(hour, title).getParent()).findViewById(R.id.tvMore);
        RedPacketsTest.tapLater();
        more.performClick();
        AppRun.idle();
    }

    @Test
    public void aGrabOnTheHourShowsTheShareAmongTheOthers() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        HourHongBaoSquareActivity hour = WebPagesTest.openHourSquare(main);
        RedPacketsTest.tapLater();
        hour.findViewById(R.id.tvOpenButton).performClick();
        AppRun.idle();
        // The grab opens as a dialog, not an activity, so it is taken from the latest shown dialog
        // and its window's views are used.
        Dialog grab = ShadowDialog.getLatestDialog();
        assertTrue(grab.isShowing());
        View window = grab.getWindow().getDecorView();
        // Makes sure target/screens exists before the dialog's window is shot.
        new java.io.File("target/screens").mkdirs();
        RedPacketsTest.shoot(window, "hour-grab-dialog");
        RedPacketsTest.tapLater();
        window.findViewById(R.id.tvGrabHbButton).performClick();
        AppRun.idle();
        // The first red packet on offer: 5000 points in 50 shares, one taken (120): 4880 over the 49 left.
        GetHourHongBaoResultActivity result = AppRun.next(GetHourHongBaoResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(result, "书友小安") != null));
        assertNotNull(AppRun.findText(result, "林晚"));
        // 4880 / 49 in whole points is 99, the share figure checked here.
        assertNotNull(AppRun.findText(result, "99"));
        AppRun.screenshot(result, "hour-grab-result");
    }

    @Test
    public void myHourRedPacketsListTheReceivedAndTheSent() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        HourHongBaoSquareActivity hour = WebPagesTest.openHourSquare(main);
        RedPacketsTest.tapLater();
        more(hour, hour.getString(R.string.wodehongbao));
        MyHourHongBaoActivity mine = AppRun.next(MyHourHongBaoActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "星河剑途") != null));
        AppRun.screenshot(mine, "hour-mine-received");

        // A swipe to the sent ones; one of them opens its detail.
        View page = AppRun.findText(mine, "星河剑途");
        // Walks up from a received row to the ViewPager that holds both lists, so the test can
        // switch to the sent page without a swipe.
        while (!(page instanceof android.support.v4.view.ViewPager)) {
            page = (View) page.getParent();
        }
        ((android.support.v4.view.ViewPager) page).setCurrentItem(1);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "桃花渡") != null));
        AppRun.screenshot(mine, "hour-mine-sent");
        RedPacketsTest.tapLater();
        AppRun.tap(mine, "桃花渡");
        GetMyHourHongBaoResultActivity detail = AppRun.next(GetMyHourHongBaoResultActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "青岚") != null));
        AppRun.screenshot(detail, "hour-sent-detail");
    }

    @Test
    public void theRecommendedOnesOpenFromTheSquare() throws Exception {
        MainGroupActivity main = AppRun.start();
        HourHongBaoSquareActivity hour = WebPagesTest.openHourSquare(main);
        // Not signed in: the recommended list is reached through the square's 更多 alone.
        more(hour, hour.getString(R.string.hongbaozuopintuijian));
        RecommendRedpacketListActivity list = AppRun.next(RecommendRedpacketListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "青岚") != null));
        AppRun.screenshot(list, "hour-recommended");
    }
}
