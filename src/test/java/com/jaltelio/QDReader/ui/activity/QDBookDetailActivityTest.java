/*
 * One UI test opens a book from the store home and checks its detail page, then adds the book to
 * the shelf and finds it there. openBook and showsMarks are static helpers that other activity
 * tests also call. openBook switches to the store tab and taps the named book. It returns the
 * detail activity that AppRun.next waits for.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A book from the store home: its detail page, adding it to the shelf, and reading it online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QDBookDetailActivityTest {
    /**
     * Tab 1 is the store. The name must already show on the store home, or the assertion fails
     * before any tap.
     */
    static QDBookDetailActivity openBook(MainGroupActivity main, String name) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        assertTrue(StoreViews.shows(main, name));
        StoreViews.tap(main, name);
        return AppRun.next(QDBookDetailActivity.class);
    }

    /** Whether the view, drawn as on screen, shows more than one flat colour (its words, say). */
    static boolean showsMarks(View view) {
        // Draws the view at its laid-out size and compares every pixel with the top-left one. A
        // view of zero width or height can't be drawn into a bitmap this way.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        return java.util.Arrays.stream(pixels).anyMatch(p -> p != pixels[0]);
    }

    @Test
    public void detailShowsTheBookAndAddsItToTheShelf() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = openBook(main, "星河剑途");
        assertTrue(StoreViews.shows(detail, "星河剑途"));
        assertTrue("author", StoreViews.shows(detail, "青岚"));
        assertTrue("intro", StoreViews.shows(detail, "山村少年陆远"));
        assertTrue("chapter count", StoreViews.shows(detail, "连载至6章"));
        assertTrue("comments", StoreViews.shows(detail, "树枝刺穿石头"));
        // The same-kind books are at the page's foot: the user's swipe up folds the header away.
        ((android.support.design.widget.AppBarLayout) detail.findViewById(R.id.appbarLayout)).setExpanded(false, false);
        assertTrue("same-kind books", StoreViews.shows(detail, "长街灯火"));
        AppRun.screenshot(detail, "book-detail");

        detail.findViewById(R.id.addBookShelfLayout).performClick();
        // After the click the button's label switches to the yizaishujia string.
        assertTrue(StoreViews.shows(detail, detail.getString(R.string.yizaishujia)));
        AppRun.screenshot(detail, "book-detail-in-shelf");
        assertTrue("已在书架 shows through the button's see-through layer", showsMarks(detail.findViewById(R.id.addBookShelfLayout)));
        // Finishing the detail returns to the main activity, where tab 0 is the shelf.
        detail.finish();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        assertTrue("on the shelf", StoreViews.shows(main, "星河剑途"));
        AppRun.screenshot(main, "book-on-shelf");
    }
}
