/*
 * Drives the app from its start to the store tab and into the new-book zone, then checks that the
 * notice tab lists the coming books and leaves out another site's notice. openStore clicks the
 * second child of the main tab strip and idles so the store is built before any lookup.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Store screens that the store home and the book pages link: what each loads from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest {
    private static MainGroupActivity openStore() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        return main;
    }

    @Test
    public void theNewBookZonesNoticeTabListsTheSitesComingBooks() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "新书");
        NewBookZoneActivity zone = AppRun.next(NewBookZoneActivity.class);
        assertTrue(StoreViews.shows(zone, "新书预告"));
        zone.findViewById(R.id.god_forenotice).performClick();
        AppRun.idle();
        assertTrue(StoreViews.shows(zone, "剑出青云"));
        // Uses text rather than shows, because shows waits for the text to appear; checking that a
        // text is absent needs a single look once the notice has loaded.
        assertTrue("another site's notice stays out", StoreViews.text(zone.getWindow().getDecorView(), "渡口春深") == null);
        AppRun.screenshot(zone, "store-new-book-notices");
    }
}
