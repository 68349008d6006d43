/*
 * Two UI tests start the app with AppRun and follow its links to people's pages. The first goes
 * from a book's detail through the author area to the author's home page and its fans list. The
 * second goes from the store tab's 专栏 entry to the column square and on to one writer's columns.
 * Each step waits for the next activity with AppRun.next, so the taps must come in the order
 * shown. Each test ends with a screenshot of the last screen.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * People, from where the app links them: the fans who hold an author's fan title (the author's page, from the book's
 * detail) and a column writer's columns (the column square's writers, from the store's 专栏 entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTest {
    @Test
    public void anAuthorsFansOpenFromTheirPage() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        detail.findViewById(R.id.authorLayout).performClick();
        QDHomePageInfoActivity page = AppRun.next(QDHomePageInfoActivity.class);
        assertTrue(StoreViews.shows(page, "星河剑客（4）"));
        // The tap finds its view by exactly the text just asserted, so both strings must match the
        // label, bracketed count included.
        AppRun.tap(page, "星河剑客（4）");

        QDAuthorFansActivity fans = AppRun.next(QDAuthorFansActivity.class);
        assertTrue(StoreViews.shows(fans, "剑心不改"));
        assertTrue(StoreViews.shows(fans, "书友小安"));
        AppRun.screenshot(fans, "author-fans");
    }

    @Test
    public void aColumnWritersColumnsOpenFromTheSquare() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Tab index 1 is the store tab, the same index openBook and the store tests use. Idling
        // lets the store load before the 专栏 entry is looked up.
        AppRun.idle();
        StoreViews.tap(main, "专栏");
        SpecialColumnSquareActivity square = AppRun.next(SpecialColumnSquareActivity.class);
        assertTrue(StoreViews.shows(square, "写《星河剑途》的第一年"));
        // The writers' row: 青岚 first.
        ((ViewGroup) square.findViewById(R.id.autherViews)).getChildAt(0).performClick();

        // The writer's columns page must list the same column the square showed, which ties the
        // clicked writer to that column.
        QDHomePageColumnsActivity columns = AppRun.next(QDHomePageColumnsActivity.class);
        assertTrue(StoreViews.shows(columns, "写《星河剑途》的第一年"));
        AppRun.screenshot(columns, "writer-columns");
    }
}
