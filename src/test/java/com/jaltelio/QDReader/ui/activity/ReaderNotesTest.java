/*
 * Tests marks and notes in the reader under Robolectric on a 360×640dp xhdpi screen: a long press
 * on a paragraph line opens the selection popup, whose buttons start the note editor or the
 * comment editor, open the share dialog or delete the mark. Screens the reader starts are taken
 * from the application's started-activity queue, built with Robolectric or AppRun.open, and their
 * results handed back to the reader by receiveResult, since nothing routes them on its own.
 * paragraphLine picks a line that has layout rects to aim touches at, and underlined samples a
 * pixel under such a rect in a screenshot to tell whether the mark line is drawn. One test swaps
 * the sentence delete route for a failing one and restores it in finally.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Notes in the reader: a long press selects a paragraph, its popup writes a note, the directory lists it and leads back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderNotesTest {

    /** The screen of that type that the app started last, passing over others (readers of earlier tests may start theirs). */
    private static Intent started(Class<? extends Activity> type) {
        // Drains the whole queue and keeps the last match, so every other intent and any earlier
        // match of the same type are thrown away; unlike OnlineReadingTest.started it returns the
        // intent, not an opened screen.
        Intent intent;
        Intent found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        // Only when the drained queue held no intent of that type does the test fail, with the
        // type's name in the message.
        assertNotNull(type.getSimpleName() + " was not started", found);
        return found;
    }

    /** Holds a finger on the page at x, y past the long-press time, then lifts it. */
    private static void longPress(QDReaderActivity reader, float x, float y) {
        View page = reader.readerView;
        // Both events share the down time t; between them the main looper's clock is advanced 800
        // ms, past the platform's long-press timeout, so the reader's delayed long-press callback
        // fires while the finger is still down.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idles after the lift so the selection popup the long press asked for is showing when the
        // caller looks for it.
        AppRun.idle();
    }

    /** A line of a paragraph on the shown page (past its title). */
    private static ReadPage paragraphLine(QDReaderActivity reader) {
        // Returns the first line that passes all four checks; the metrics must be present because
        // callers index its line rects, and null on a page with no such line (the cover, say) lets
        // callers keep turning pages.
        for (ReadPage line : ((ReaderView) reader.readerView).getCurrentPageInfo().getLines()) {
            if (line.getPageType() == 1 && line.getAnnotation() != null && line.getAnnotation().getParaId() > 1
                    && line.getMetrics() != null) {
                return line;
            }
        }
        return null;
    }

    /** Draws the screen with the popup over it where it shows (its window's place). */
    private static void screenshot(Activity activity, PopupWindow popup, String name) throws Exception {
        // 720×1280 pixels is the 360×640dp screen of the class's qualifiers at the xhdpi factor of
        // 2.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // The plain screen is shot first through AppRun.screenshot; the drawing with the popup
        // over it is written below to target/screens under the same name.
        AppRun.screenshot(activity, name);
        activity.getWindow().getDecorView().draw(canvas);
        View window = popup.getContentView().getRootView();
        // The popup's root view is measured with AT_MOST so it keeps its wrapped size, then laid
        // out at the origin before it is placed on the canvas.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        // Centres the popup across the screen, so a popup 600 pixels wide is shifted by (720 −
        // 600) / 2 = 60; downwards it uses the y of its window's layout params, which is where the
        // popup was placed.
        canvas.translate((720 - window.getMeasuredWidth()) / 2f,
                ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).y);
        window.draw(canvas);
        // Try-with-resources closes the file even when compressing fails; the target/screens
        // directory must already exist.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Shoots the screen and tells whether a mark line (MarkLineSpan's colour, 2dp under the text) underlines the text at rect. */
    private static boolean underlined(Activity activity, android.graphics.Rect rect, String name) throws Exception {
        // Decodes the file AppRun.screenshot wrote and samples the pixel at the rect's horizontal
        // centre, 4 pixels below its bottom, which is the 2dp at density 2; only an exact match of
        // that opaque colour counts.
        android.graphics.Bitmap screen = android.graphics.BitmapFactory.decodeFile(AppRun.screenshot(activity, name).getPath());
        return screen.getPixel(rect.centerX(), rect.bottom + 4) == 0xffa1865e;
    }

    @Test
    public void aNoteOnASelectedParagraphShowsInTheMarksTabAndLeadsBack() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        detail.findViewById(R.id.goReadLayout).performClick();
        ActivityController<QDReaderActivity> controller =
                Robolectric.buildActivity(QDReaderActivity.class, started(QDReaderActivity.class)).setup();
        QDReaderActivity reader = controller.get();
        assertTrue(AppRun.waitFor(() -> ((ReaderView) reader.readerView).getCurrentPageInfo() != null
                && reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        // Past the cover, to chapter 1's text.
        for (int i = 0; i < 4 && paragraphLine(reader) == null; i++) {
            ShelfReaderTest.tap(reader, 650, 640);
            AppRun.waitFor(() -> paragraphLine(reader) != null);
        }
        ReadPage line = paragraphLine(reader);
        // The failure message is the page's text, showing where the reader stopped.
        assertNotNull(ShelfReaderTest.pageText(reader), line);
        // The line's rect at index 2 is taken, so the line must have at least three rects; its
        // centre is the press point, reused later to select the noted text again and to look for
        // the mark line.
        android.graphics.Rect first = line.getMetrics().getLineRects()[2];
        longPress(reader, first.centerX(), first.centerY());

        PopupWindow popup = ShelfReaderTest.popup();
        assertTrue(popup.isShowing());
        screenshot(reader, popup, "note-1-selection");
        popup.getContentView().findViewById(R.id.mark_note).performClick();
        AppRun.idle();
        // The note editor is not started by the reader's own looper, so its intent is pulled from
        // the queue and built here.
        Intent noteIntent = started(QDReaderNoteActivity.class);
        String selected = noteIntent.getStringExtra("selectStr");
        // The selectStr extra must hold the pressed line's text with its outer whitespace removed
        // by String.strip.
        assertTrue(selected + " / " + line.getText(), selected.contains(line.getText().strip()));
        ActivityController<QDReaderNoteActivity> noteController =
                Robolectric.buildActivity(QDReaderNoteActivity.class, noteIntent).setup();
        QDReaderNoteActivity note = noteController.get();
        AppRun.idle();
        ((TextView) note.findViewById(R.id.edit_note)).setText("少年的志向");
        // A private note: the user unticks the public box.
        View open = note.findViewById(R.id.checker_public_note);
        // A down and an up at the same spot, 50 ms apart, make a tap on the public-note checker,
        // which unticks it.
        long t = SystemClock.uptimeMillis();
        open.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        open.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.screenshot(note, "note-2-editor");
        note.findViewById(R.id.btn_save).performClick();
        assertTrue(note.isFinishing());
        // The editor's result is handed to the reader by hand, then the editor is paused, stopped
        // and destroyed.
        shadowOf(reader).receiveResult(noteIntent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        noteController.pause().stop().destroy();
        AppRun.idle();
        // The noted page's text is kept to prove that the marks tab later leads back to this very
        // page.
        String notedPage = ShelfReaderTest.pageText(reader);

        // On to another page, then through the directory's marks tab back to the note.
        ShelfReaderTest.tap(reader, 650, 640);
        // Turns one page and waits until its text differs from the noted page's.
        AppRun.waitFor(() -> !notedPage.equals(ShelfReaderTest.pageText(reader)));
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // started gives the directory's intent and AppRun.open turns it into a running screen.
        QDDirectoryActivity directory = (QDDirectoryActivity) AppRun.open(started(QDDirectoryActivity.class));
        AppRun.tap(directory, directory.getString(R.string.shuqian));
        assertTrue(AppRun.waitFor(() -> AppRun.findText(directory, "少年的志向") != null));
        AppRun.screenshot(directory, "note-3-marks-tab");
        // The note's row (the list has no cloud progress rows before it).
        android.widget.ListView marks = directory.findViewById(R.id.lstMark);
        // Clicks the list's first row at position 0 with id 0, which the earlier comment places as
        // the note's row.
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        assertTrue(directory.isFinishing());
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        AppRun.idle();
        // Back at the note, the mark line must be under the pressed rect and the page text must
        // equal the noted page's.
        assertTrue(underlined(reader, first, "note-4-back-at-note"));
        assertEquals(notedPage, ShelfReaderTest.pageText(reader));

        // The noted text selected again offers 删除: the mark line goes from the page and from the marks tab.
        longPress(reader, first.centerX(), first.centerY());
        // Pressing the noted text again shows a popup whose delete button must be visible.
        View delete = ShelfReaderTest.popup().getContentView().findViewById(R.id.mark_delete_text);
        assertTrue(delete.isShown());
        screenshot(reader, ShelfReaderTest.popup(), "note-5-saved-mark");
        delete.performClick();
        AppRun.idle();
        // After the delete, a page is still shown and the popup has closed.
        assertTrue(((ReaderView) reader.readerView).getCurrentPageInfo() != null && !ShelfReaderTest.popup().isShowing());
        assertTrue(!underlined(reader, first, "note-5b-mark-deleted"));
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QDDirectoryActivity after = (QDDirectoryActivity) AppRun.open(started(QDDirectoryActivity.class));
        AppRun.tap(after, after.getString(R.string.shuqian));
        assertTrue(AppRun.findText(after, "少年的志向") == null);
        AppRun.screenshot(after, "note-6-marks-tab-after-delete");
        after.finish();
        // Tears the reader down through its controller and finishes the detail screen, so neither
        // lingers into later tests.
        controller.pause().stop().destroy();
        detail.finish();
    }

    /** A mark's comment whose delete the server refuses stays listed. */
    @Test
    public void aMarksCommentWhoseDeleteTheServerRefusesStaysListed() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900000291");
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(main, "星河剑途");
        QDReaderActivity reader = controller.get();
        assertTrue(OnlineReadingTest.pageTo(reader, "老槐树"));
        // Presses the same line rect as the first test, at index 2 of the first paragraph line.
        android.graphics.Rect at = paragraphLine(reader).getMetrics().getLineRects()[2];
        longPress(reader, at.centerX(), at.centerY());
        ShelfReaderTest.popup().getContentView().findViewById(R.id.mark_edit_text).performClick();
        AppRun.idle();
        ChapterCommentEditActivity editor = OnlineReadingTest.started(ChapterCommentEditActivity.class);
        ((TextView) editor.findViewById(R.id.edittext)).setText("雾里的铁器声，悬念来了");
        editor.findViewById(R.id.submitBtn).performClick();
        // Waits until the editor has set a result intent, then finishes it and hands the result to
        // the reader.
        assertTrue(AppRun.waitFor(() -> shadowOf(editor).getResultIntent() != null));
        editor.finish();
        shadowOf(reader).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppRun.idle();
        // Pressing the commented mark again starts the paragraph comment list, which must show the
        // new comment.
        longPress(reader, at.centerX(), at.centerY());
        QDParagraphCommentListActivity comments = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "雾里的铁器声，悬念来了") != null));
        String delete = "Atom.axd/Api/Sentence/Delete";
        // The sentence delete route answers with code -1 and 删除失败; the route it replaced is put
        // back in finally.
        server.AppServer.Route before = server.AppServer.route(delete, r -> server.AppServer.fail(-1, "删除失败"));
        try {
            View row = AppRun.findText(comments, "雾里的铁器声，悬念来了");
            // Climbs from the comment's text view until a parent holds the item layout, whose long
            // click opens the row's menu.
            while (row.findViewById(R.id.itemLayout) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.itemLayout).performLongClick();
            AppRun.idle();
            android.view.ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.llButtonContainer);
            // The menu's second button must carry the delete label before it is pressed.
            assertEquals(comments.getString(R.string.shanchu), ((TextView) menu.getChildAt(1)).getText().toString());
            // Clears earlier toasts so only a toast from this delete can end the wait.
            org.robolectric.shadows.ShadowToast.reset();
            menu.getChildAt(1).performClick();
            // The wait ends on either a toast or the row's removal, so the assert after it
            // decides: the row must still be listed.
            assertTrue(AppRun.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                    || AppRun.findText(comments, "雾里的铁器声，悬念来了") == null));
            assertTrue(AppRun.findText(comments, "雾里的铁器声，悬念来了") != null);
        } finally {
            server.AppServer.route(delete, before);
        }
        comments.finish();
        OnlineReadingTest.leave(controller);
    }

    /** A signed-in user's selection: 段评 and 分享 reach their screens, 评论 is kept on the mark, which then lists it. */
    @Test
    public void aSelectionIsCommentedSharedAndItsMarkListsItsComments() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900000290");
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(main, "星河剑途");
        QDReaderActivity reader = controller.get();
        assertTrue(OnlineReadingTest.pageTo(reader, "老槐树"));
        ReadPage line = paragraphLine(reader);
        android.graphics.Rect at = line.getMetrics().getLineRects()[2];

        // Over the selection: the mark's actions and the paragraph's (段评, 分享段落).
        longPress(reader, at.centerX(), at.centerY());
        screenshot(reader, ShelfReaderTest.popup(), "selection-1-actions");
        // Taps the popup's view that shows the 段评 text, found by its string resource.
        RedPacketsTest.tap(AppRun.findText(ShelfReaderTest.popup().getContentView(), reader.getString(R.string.duanping)));
        AppRun.idle();
        ChapterCommentEditActivity paragraph = OnlineReadingTest.started(ChapterCommentEditActivity.class);
        // The 段评 path starts the editor with operateType 2, while 评论 on the mark below starts it
        // with 4.
        assertEquals(2, paragraph.getIntent().getIntExtra("operateType", 0));
        String quote = paragraph.getIntent().getStringExtra("referenceText");
        // The editor's referenceText must begin with the pressed line's text.
        assertTrue(quote + " / " + line.getText(), quote.startsWith(line.getText()));
        AppRun.screenshot(paragraph, "selection-2-paragraph-comment");
        paragraph.finish();

        longPress(reader, at.centerX(), at.centerY());
        ShelfReaderTest.popup().getContentView().findViewById(R.id.mark_share).performClick();
        AppRun.idle();
        // Sharing opens a dialog, which must hold the share container before it is shot and
        // dismissed.
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(share.findViewById(R.id.shareContainer));
        RedPacketsTest.shoot(share.getWindow().getDecorView(), "selection-3-share");
        share.dismiss();

        // 评论 writes on the marked text; the mark keeps the comment and, selected again, lists it.
        longPress(reader, at.centerX(), at.centerY());
        ShelfReaderTest.popup().getContentView().findViewById(R.id.mark_edit_text).performClick();
        AppRun.idle();
        ChapterCommentEditActivity editor = OnlineReadingTest.started(ChapterCommentEditActivity.class);
        assertEquals(4, editor.getIntent().getIntExtra("operateType", 0));
        ((TextView) editor.findViewById(R.id.edittext)).setText("雾里的铁器声，悬念来了");
        AppRun.screenshot(editor, "selection-4-mark-comment");
        editor.findViewById(R.id.submitBtn).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(editor).getResultIntent() != null));
        editor.finish();
        shadowOf(reader).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppRun.idle();
        longPress(reader, at.centerX(), at.centerY());
        QDParagraphCommentListActivity comments = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "雾里的铁器声，悬念来了") != null));
        AppRun.screenshot(comments, "selection-5-mark-comments");
        comments.finish();
        OnlineReadingTest.leave(controller);

        // Reopened, the reader draws the mark and, selected again, lists the comment kept with it.
        ActivityController<QDReaderActivity> reopened = OnlineReadingTest.read(main, "星河剑途");
        QDReaderActivity again = reopened.get();
        assertTrue(OnlineReadingTest.pageTo(again, "老槐树"));
        // The reopened reader must draw the mark line under the same rect, since the same page is
        // laid out in the same place.
        assertTrue(underlined(again, at, "selection-6-reopened"));
        longPress(again, at.centerX(), at.centerY());
        QDParagraphCommentListActivity kept = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(kept, "雾里的铁器声，悬念来了") != null));
        AppRun.screenshot(kept, "selection-7-mark-comments-reopened");
        kept.finish();
        OnlineReadingTest.leave(reopened);
    }
}
