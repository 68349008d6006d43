/*
 * Exercises the reader on a book imported from device storage, using the tap, popup and page-text
 * helpers from ShelfReaderTest on the fixed 360dp by 640dp xhdpi screen. The tests add, follow and
 * remove a bookmark, check the chapter scan, change layout settings that must survive reopening
 * the book, and start reading aloud from the menu opened once or twice. The last test uses the
 * directory of a book from the server instead. Most tests end by closing their reader from the
 * menu, and closeReaders runs after every test to clear what is left.
 */
package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.click;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.pageText;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.popup;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.read;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.screenshot;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.tap;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.readerengine.config.ChapterDao;
import com.jaltelio.QDReader.readerengine.entity.bookmark.Bookmark;
import com.jaltelio.QDReader.traditional.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The reader's menu for a book from the device's storage (directory, bookmarks, settings, reading aloud), and the marks tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalReaderTest {

    /** Opens the menu with a tap on the page's middle. */
    private static PopupWindow menu(QDReaderActivity reader) {
        // At xhdpi the screen is 720 by 1280 pixels, so (360, 640) is its centre; popup() is read
        // again after the check, returning the window just found showing.
        tap(reader, 360, 640);
        assertTrue(popup().isShowing());
        return popup();
    }

    /** Closes the book from the menu's back button as a user leaves it. */
    private static void close(QDReaderActivity reader) {
        // The back button must finish the reader before ShelfReaderTest.leave handles the finished
        // activity.
        menu(reader).getContentView().findViewById(R.id.imgBack).performClick();
        assertTrue(reader.isFinishing());
        ShelfReaderTest.leave(reader);
    }

    @After
    public void closeReaders() {
        // Runs after every test, a failed one included, so a reader left open cannot carry into
        // the next test.
        ShelfReaderTest.closeAll();
    }

    /** Ends the entering animations of a view and its children, so a drawing shows where they end. */
    private static void settle(View view) {
        // Recursion reaches every descendant; a view that is not a ViewGroup ends the recursion
        // once its own animation is cleared.
        view.clearAnimation();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                settle(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void aBookmarkShowsInTheDirectoryAndLeadsBackToItsPage() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        QDReaderActivity reader = read(main, "春江");
        // Two taps on the right side turn two pages before the page to be marked is read.
        tap(reader, 650, 640);
        tap(reader, 650, 640);
        String marked = pageText(reader);

        // A book file offers no buying: the menu's directory is its first bottom entry.
        PopupWindow menu = menu(reader);
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.imgBuy).getVisibility());
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.imgTing).getVisibility());
        // The more menu is a second popup; idling lets it show so popup() returns it and not the
        // main menu.
        menu.getContentView().findViewById(R.id.imgMenuMore).performClick();
        AppRun.idle();
        PopupWindow more = popup();
        screenshot(reader, more.getContentView(), "local-1-more-menu");
        more.getContentView().findViewById(R.id.layoutAddBookMark).performClick();
        AppRun.idle();

        // Turning one page first makes the later return to the mark a real jump, which the
        // inequality confirms.
        tap(reader, 650, 640);
        assertTrue(!marked.equals(pageText(reader)));
        menu = menu(reader);
        assertEquals(reader.getString(R.string.mulu),
                ((android.widget.TextView) menu.getContentView().findViewById(R.id.txvReadMenu)).getText().toString());
        screenshot(reader, menu, "local-2-menu");
        menu.getContentView().findViewById(R.id.txvReadMenu).performClick();
        // The directory must be started before AppRun.next can take it.
        assertTrue(AppRun.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null));
        QDLocalDirectoryActivity directory = AppRun.next(QDLocalDirectoryActivity.class);
        click(directory.getWindow().getDecorView(), directory.getString(R.string.shuqian));
        ListView marks = directory.findViewById(R.id.lstMark);
        // The count must exceed one, not merely be nonzero, before the marks are checked.
        assertTrue(AppRun.waitFor(() -> marks.getAdapter().getCount() > 1));
        AppRun.screenshot(directory, "local-3-bookmarks");
        // The mark's row shows the marked page's first words.
        assertNotNull(text(directory.getWindow().getDecorView(), marked.replace("\n", "").substring(0, 20) + "..."));
        // Clicking the first row finishes the directory with a result; receiveResult hands that
        // result to the reader, which is what brings back the marked page compared below.
        marks.performItemClick(null, 0, 0);
        assertTrue(directory.isFinishing());
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        AppRun.idle();
        AppRun.screenshot(reader, "local-4-back-at-mark");
        assertEquals(marked, pageText(reader));

        // On the marked page the more menu shows the mark, and a tap removes it.
        menu(reader).getContentView().findViewById(R.id.imgMenuMore).performClick();
        View row = popup().getContentView().findViewById(R.id.layoutAddBookMark);
        // The row shows the added-mark label only once the mark for this page is recognised, hence
        // the wait.
        assertTrue(AppRun.waitFor(() -> text(row, reader.getString(R.string.yi_tianjia_shuqian)) != null));
        screenshot(reader, popup().getContentView(), "local-5-marked-page-menu");
        row.performClick();
        AppRun.idle();
        // The book id comes from the directory's intent, defaulting to 0 if absent; after the tap
        // this book's local marks must be empty.
        assertTrue(com.jaltelio.QDReader.component.bll.manager.BookMarkManager.getLocalBookMarks(
                directory.getIntent().getIntExtra("BookId", 0)).isEmpty());
        close(reader);
    }

    @Test
    public void theDirectoryFindsEachChapterOfABookFileOnceAtItsPlace() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        QDReaderActivity reader = read(main, "春江");
        menu(reader).getContentView().findViewById(R.id.txvReadMenu).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null));
        QDLocalDirectoryActivity directory = AppRun.next(QDLocalDirectoryActivity.class);
        int bookId = directory.getIntent().getIntExtra("BookId", 0);
        // The file is longer than one 2048-byte block of the scan; 第二章 starts at byte 1487.
        assertTrue(AppRun.waitFor(() -> !ChapterDao.loadChapters(bookId).isEmpty()));
        java.util.List<Bookmark> chapters = ChapterDao.loadChapters(bookId);
        // Each chapter must be found once: a chapter counted again would make the size larger than
        // 2, and a wrong offset would fail the check against 1487.
        assertEquals(2, chapters.size());
        assertEquals("第二章 月夜", chapters.get(1).ChapterName);
        assertEquals(1487, chapters.get(1).Position);
        // The directory is finished by hand so that close acts on the reader.
        directory.finish();
        close(reader);
    }

    @Test
    public void lineSpacingAndPageTurnReLayThePageAndTheBookReopensThere() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        QDReaderActivity reader = read(main, "春江");
        tap(reader, 650, 640);
        // Lines on the page before the change; a larger line spacing must leave fewer.
        int lines = pageText(reader).split("\n").length;
        menu(reader).getContentView().findViewById(R.id.txvSetting).performClick();
        AppRun.idle();
        popup().getContentView().findViewById(R.id.rlMoreSetting).performClick();
        QDReaderSettingActivity settings = AppRun.next(QDReaderSettingActivity.class);
        // Picks line padding option 5 and the vertical drag page turn; only the direction of the
        // line count is checked, not an exact number.
        settings.findViewById(R.id.rbn_line_padding_5).performClick();
        settings.findViewById(R.id.rbn_filp_drag_vertical).performClick();
        AppRun.screenshot(settings, "local-6-settings");
        settings.finish();
        // The settings result is passed back by hand, with an intent aimed at the settings
        // activity, before ShelfReaderTest.relaid and the page is read again.
        shadowOf(reader).receiveResult(new android.content.Intent(reader, QDReaderSettingActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        ShelfReaderTest.relaid(reader);
        AppRun.screenshot(reader, "local-7-spacing-and-page-turn");
        assertTrue(pageText(reader).split("\n").length < lines);
        // The reader view's first child must now be the vertical flip view, matching the chosen
        // page turn.
        assertTrue(((android.view.ViewGroup) reader.readerView).getChildAt(0)
                instanceof com.jaltelio.QDReader.readerengine.view.flip.VerticalFlipView);
        tap(reader, 650, 640);
        String place = pageText(reader);
        // Closing and reading the same title again must restore the page read last, compared by
        // its full text.
        close(reader);
        QDReaderActivity again = read(main, "春江");
        AppRun.screenshot(again, "local-8-reopened");
        assertEquals(place, pageText(again));
        close(again);
    }

    @Test
    public void readingAloudEndsInTheSpeechEngineRefusal() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        QDReaderActivity reader = read(main, "春江");
        menu(reader).getContentView().findViewById(R.id.imgTing).performClick();
        // The play menu shows over the page at once; the engine answers on the main thread later.
        PopupWindow play = popup();
        assertTrue(play.isShowing());
        assertTrue(((android.view.ViewGroup) play.getContentView()).getChildAt(0)
                instanceof com.jaltelio.QDReader.readerengine.view.menu.QDReaderTTSPlayMenu);
        // Ends the entering animations so the screenshot shows the play menu at rest.
        settle(play.getContentView());
        screenshot(reader, play.getContentView(), "local-9-read-aloud");
        // The speech engine's licence check refuses: the reading ends and its play menu closes.
        assertTrue(AppRun.waitFor(() -> !play.isShowing()));
        AppRun.screenshot(reader, "local-10-read-aloud-refused");
        close(reader);
    }

    @Test
    public void readingAloudFromTheMenuOpenedASecondTimeClosesThatMenu() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        QDReaderActivity reader = read(main, "春江");
        // The first menu is opened and then closed by the tap on the middle, so the menu clicked
        // below is the one opened a second time.
        menu(reader);
        tap(reader, 360, 640);
        PopupWindow menu = menu(reader);
        menu.getContentView().findViewById(R.id.imgTing).performClick();
        PopupWindow play = popup();
        // play != menu confirms that popup() now returns a window other than the reader menu.
        assertTrue(play != menu && play.isShowing());
        settle(play.getContentView());
        screenshot(reader, play.getContentView(), "local-12-read-aloud-from-second-menu");
        // The message is printed only on failure, when the reader menu still shows over the play
        // menu.
        assertTrue("the menu stays over the play menu", !menu.isShowing());
        // As in the test above, the play menu closes once the speech engine refuses.
        assertTrue(AppRun.waitFor(() -> !play.isShowing()));
        close(reader);
    }

    @Test
    public void theDirectoryOfABookFromTheServerShowsItsEmptyMarksTab() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        // A server book's directory is QDDirectoryActivity rather than the local one; its marks
        // tab must show the no-bookmarks text.
        detail.findViewById(R.id.dirLayout).performClick();
        QDDirectoryActivity directory = AppRun.next(QDDirectoryActivity.class);
        click(directory.getWindow().getDecorView(), directory.getString(R.string.shuqian));
        AppRun.screenshot(directory, "local-11-server-book-marks");
        assertNotNull(AppRun.findText(directory, directory.getString(R.string.zanwu_shuqian)));
        directory.finish();
        detail.finish();
    }
}
