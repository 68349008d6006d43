package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Red packets: the square from the store's 红包 entry, with the on-the-hour entry and the stand-in's red packets;
 * the ranks of books and of senders, week and all time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketsTest {
    /** A tap on a word reaches the row or button that holds it. */
    static void tap(android.view.View view) {
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void theSquareOpensFromTheStoreAndListsTheRedPackets() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "红包") != null));
        RedPacketsTest.tap(AppRun.findText(main, "红包"));

        HongBaoSquareActivity square = AppRun.next(HongBaoSquareActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "桃花开了") != null));
        assertNotNull(AppRun.findText(square, "星河剑途"));
        assertNotNull(AppRun.findText(square, "10,000"));
        AppRun.screenshot(square, "hongbao-square");
    }

    @Test
    public void theRanksOrderBooksAndSendersByTheAmountOfTheirRedPackets() throws Exception {
        MainGroupActivity main = AppRun.start();
        DeepLinkRouter.updateConfig(main, Uri.parse("QDReader://HongBaoSquare/BookTop"));
        HongBaoBookTopActivity books = AppRun.next(HongBaoBookTopActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(books, "1. 星河剑途") != null));
        assertNotNull(AppRun.findText(books, "3. 月光咖啡馆"));
        AppRun.screenshot(books, "hongbao-book-top");

        DeepLinkRouter.updateConfig(main, Uri.parse("QDReader://HongBaoSquare/RichTop"));
        HongBaoRichTopActivity senders = AppRun.next(HongBaoRichTopActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(senders, "青岚") != null));
        TextView first = AppRun.findText(senders, "1,000");
        assertNotNull(first);
        AppRun.screenshot(senders, "hongbao-rich-top");
        assertEquals(senders.getString(R.string.title_rich_top), ((TextView) senders.findViewById(R.id.tvTitle)).getText().toString());
    }
}
