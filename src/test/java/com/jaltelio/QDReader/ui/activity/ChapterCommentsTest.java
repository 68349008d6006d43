/*
 * Drives chapter comments from end to end under Robolectric. A signed-in user turns on the menu's
 * 本章说 switch and posts a comment from the editor. The user then jumps by the directory to chapter
 * 2 and finds its "更多本章说(n)" line. Finally the user switches to scroll mode with tight lines, goes
 * back to chapter 1 and taps the chapter end's link to open the comment list. Each screen the
 * reader starts is taken with OnlineReadingTest.started, and its result is handed back by hand
 * through shadowOf(reader).receiveResult. The steps depend on their order: the list's last check
 * needs the comment posted earlier, and posting needs the sign-in.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.markline.ReaderModel;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.readerengine.view.flip.ScrollReaderView;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Chapter comments (本章说) from the reader: the menu's switch and editor, and the chapter's list at its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChapterCommentsTest {
    /** Where the reader drew the chapter end's 本章说 link on the chapter's pages, or null. */
    private static Rect chapterEndLink(QDReaderActivity reader) {
        // The model is read by reflection, so the field name "model" must match ReaderView's
        // field, or ReflectionHelpers throws.
        ReaderModel model = ReflectionHelpers.getField(reader.readerView, "model");
        // Pages are scanned in the model's order, and the first one with content bounds wins;
        // pages without bounds are skipped.
        for (PageInfo page : model.getPages()) {
            if (page.getContentBounds() != null) {
                return page.getContentBounds();
            }
        }
        // Null when no page has bounds yet; the caller asserts on that.
        return null;
    }

    @Test
    public void aSignedInReaderPostsAChapterCommentAndFindsItInTheChaptersList() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(main, "星河剑途");
        QDReaderActivity reader = controller.get();
        // pageTo turns pages until "老槐树" shows, and returns false if it never does.
        assertTrue(OnlineReadingTest.pageTo(reader, "老槐树"));

        // The menu's 本章说 switch shows chapter comments and the button that writes one.
        ShelfReaderTest.tap(reader, 360, 640);
        PopupWindow menu = ShelfReaderTest.popup();
        View edit = menu.getContentView().findViewById(R.id.ivChapterCommentEdit);
        // The edit button is checked while still hidden, so the later check proves that the
        // switch's click is what shows it.
        assertTrue(edit.getVisibility() != View.VISIBLE);
        menu.getContentView().findViewById(R.id.imgChapterComment).performClick();
        // Lets the click's posted work run before the visibility is read.
        AppRun.idle();
        assertTrue(edit.getVisibility() == View.VISIBLE);
        ShelfReaderTest.screenshot(reader, menu, "chapter-comment-1-menu");
        edit.performClick();
        AppRun.idle();
        ChapterCommentEditActivity editor = OnlineReadingTest.started(ChapterCommentEditActivity.class);
        // The editor names chapter 1, the chapter being read, so the comment goes on that chapter.
        assertTrue(StoreViews.shows(editor, "第一章 山门下的少年"));
        ((android.widget.EditText) editor.findViewById(R.id.edittext)).setText("少年与老人的相遇写得真好");
        AppRun.screenshot(editor, "chapter-comment-2-editor");
        editor.findViewById(R.id.submitBtn).performClick();
        // Submitting is asynchronous; the result code is read only once the editor is finishing.
        assertTrue(AppRun.waitFor(editor::isFinishing));
        // The editor's result goes back to the reader with no data intent.
        shadowOf(reader).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        AppRun.idle();

        // A directory jump to chapter 2 (already fetched ahead): its end shows the chapter's comments.
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        // The directory is started asynchronously; without this wait, started would find no
        // activity.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QDDirectoryActivity jump = OnlineReadingTest.started(QDDirectoryActivity.class);
        StoreViews.tap(jump, "第二章 一根树枝");
        // The directory's result intent carries the chosen chapter back to the reader.
        shadowOf(reader).receiveResult(jump.getIntent(), shadowOf(jump).getResultCode(), shadowOf(jump).getResultIntent());
        assertTrue(AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).startsWith("第二章 一根树枝")));
        OnlineReadingTest.pageTo(reader, "削枝老人这一招");
        AppRun.screenshot(reader, "chapter-comment-2b-after-jump");
        // (?s) lets . cross line breaks; the page must hold the quoted line and then, for example,
        // "更多本章说(3)". The first argument prints the page text if the assertion fails.
        assertTrue(ShelfReaderTest.pageText(reader), ShelfReaderTest.pageText(reader).matches("(?s).*削枝老人这一招.*更多本章说\\(\\d+\\).*"));

        // The chapter's end takes a tap when the pages scroll: the settings screen sets that, and tight lines.
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvSetting).performClick();
        AppRun.idle();
        ShelfReaderTest.popup().getContentView().findViewById(R.id.rlMoreSetting).performClick();
        QDReaderSettingActivity settings = OnlineReadingTest.started(QDReaderSettingActivity.class);
        // Chooses the tight line spacing, then the scrolling flip mode.
        settings.findViewById(R.id.rbn_line_padding_1).performClick();
        settings.findViewById(R.id.rbn_filp_scroll).performClick();
        settings.finish();
        // Handing the result back makes the reader apply the new settings.
        shadowOf(reader).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppRun.idle();
        // In scroll mode the reader's first child is a ScrollReaderView; the casts below rely on
        // this.
        assertTrue(((android.view.ViewGroup) reader.readerView).getChildAt(0) instanceof ScrollReaderView);
        // The re-laid reader opens at the cover; the directory takes the user back to chapter 1.
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QDDirectoryActivity directory = OnlineReadingTest.started(QDDirectoryActivity.class);
        StoreViews.tap(directory, "第一章 山门下的少年");
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(), shadowOf(directory).getResultIntent());
        assertTrue(AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).startsWith("第一章 山门下的少年")));
        // The page is drawn as the user sees it (a pending chapter switch settles over a few frames).
        for (int i = 0; i < 4; i++) {
            // chapterEndLink is only read after these draws and idles, so the bounds it returns
            // come from a settled drawing.
            AppRun.screenshot(reader, "chapter-comment-3-chapter-end");
            AppRun.idle();
        }
        Rect link = chapterEndLink(reader);
        assertNotNull("the chapter's end shows its 本章说 link", link);
        // The chapter's comments above it may push the link below the screen: the user scrolls down to it.
        ScrollReaderView scroll = (ScrollReaderView) ((android.view.ViewGroup) reader.readerView).getChildAt(0);
        // 1280 px is the screen's height. Scrolling to link.bottom - 1280 puts the link's bottom
        // at the screen's lower edge: a bottom of 3000 scrolls to 1720. Math.max keeps the scroll
        // at 0 when the link already fits.
        scroll.findViewById(R.id.cvCurrentPager).scrollTo(0, Math.max(0, link.bottom - 1280));
        AppRun.idle();
        // The view may stop short of the asked position, so the real offset is read back and used.
        int scrolled = scroll.getCurrScrollPos();
        assertTrue("on screen: " + link, link.bottom - scrolled <= 1280);
        // The link's page coordinates minus the scroll offset give its place on the screen.
        ShelfReaderTest.tap(reader, link.centerX(), link.centerY() - scrolled);
        ChapterCommentActivity list = OnlineReadingTest.started(ChapterCommentActivity.class);
        // The list must hold both the chapter's existing comment and the one posted above.
        assertTrue("the stand-in's comments on the chapter", StoreViews.shows(list, "开篇的老槐树很有画面感"));
        assertTrue("the one just posted", StoreViews.shows(list, "少年与老人的相遇写得真好"));
        AppRun.screenshot(list, "chapter-comment-4-list");
        list.finish();
        // Closes the reader; the list is finished first so the reader is the screen on top.
        OnlineReadingTest.leave(controller);
    }
}
