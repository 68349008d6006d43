/*
 * Robolectric tests of how the reader shows chapter comments: the preview and count on a chapter's
 * last page and its link to the list, a paragraph's comment count leading to its list where a
 * comment is posted, an author's forbid menu, a dislike, and the scroll page mode. Most tests go
 * through readWithComments, which opens the book with OnlineReadingTest.read, turns comments on in
 * the reader's menu and pages to the chapter's opening. The controller is stored in opened, so
 * closeReader can destroy a reader that a failing test left open. Tests that change server answers
 * swap a route with server.AppServer.route and put back the returned previous route in finally.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.readerengine.view.flip.ScrollReaderView;
import com.jaltelio.QDReader.traditional.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the reader shows of a chapter's comments on its pages: the chapter end's preview and the paragraphs' comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChapterEndCommentsTest {
    /** The reader that the test opened: one that a failed test left open is closed, so it hears no later test's events. */
    private ActivityController<QDReaderActivity> opened;

    /**
     * Runs after every test, including failed ones; the isDestroyed check skips a reader that the
     * test already closed.
     */
    @After
    public void closeReader() {
        if (opened != null && !opened.get().isDestroyed()) {
            opened.pause().stop().destroy();
        }
    }

    /** The user turns on 本章说 in the menu and reads to the chapter's end. */
    private ActivityController<QDReaderActivity> readWithComments(MainGroupActivity main) throws Exception {
        // The screen is 360x640 dp at xhdpi, which is 720x1280 px, so the taps at (360, 640) below
        // hit its centre. The first tap brings up the popup from which the chapter-comment toggle
        // is clicked.
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(main, "星河剑途");
        opened = controller;
        QDReaderActivity reader = controller.get();
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.imgChapterComment).performClick();
        ShelfReaderTest.tap(reader, 360, 640);
        // Paging until 老槐树 shows puts the reader on the chapter's opening text, where the
        // paragraph comment tests start.
        assertTrue(OnlineReadingTest.pageTo(reader, "老槐树"));
        return controller;
    }

    @Test
    public void theChaptersLastPageShowsItsMostAgreedCommentsAndTheirCount() throws Exception {
        ActivityController<QDReaderActivity> controller = readWithComments(AppRun.start());
        QDReaderActivity reader = controller.get();
        // The chapter's last page is reached when 陆远愣在原地 shows. In the pattern that follows, (?s)
        // lets . match line breaks in the page text, and [2-9] accepts a single-digit count from 2
        // to 9.
        assertTrue(OnlineReadingTest.pageTo(reader, "陆远愣在原地"));
        // The chapter has the data set's two comments, and those that other tests posted on it.
        assertTrue(ShelfReaderTest.pageText(reader), AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).matches("(?s).*更多本章说\\([2-9]\\).*")));
        String page = ShelfReaderTest.pageText(reader);
        assertTrue(page, page.contains("书海行") && page.contains("这句绝了"));
        // The order of the two comments on the page is asserted: 这句绝了 must come before the other
        // comment.
        assertTrue(page, page.indexOf("这句绝了") < page.indexOf("开篇的老槐树很有画面感"));
        AppRun.screenshot(reader, "chapter-end-comments-1");
        // The page's 更多本章说 link opens the chapter's comments.
        android.graphics.Rect link = ((ReaderView) reader.readerView).getCurrentPageInfo().getContentBounds();
        // The tap goes to the centre of the current page's content bounds, which the test treats
        // as the place of the page's link.
        ShelfReaderTest.tap(reader, link.centerX(), link.centerY());
        ChapterCommentActivity list = OnlineReadingTest.started(ChapterCommentActivity.class);
        assertTrue(StoreViews.shows(list, "开篇的老槐树很有画面感"));
        AppRun.screenshot(list, "chapter-end-comments-2-list");
        // The list is finished before the reader is left, so the reader is again the activity on
        // top.
        list.finish();
        OnlineReadingTest.leave(controller);
    }

    /** The line of the shown page that ends the paragraph and carries its comment count, as the page last drew it. */
    private static ReadPage countOf(QDReaderActivity reader, int paragraph) {
        // Drawing the whole window into a 720x1280 bitmap, the screen's pixel size, lays out the
        // page lines so that they carry bounds. Lines without bounds or without an annotation are
        // skipped, and the first line whose annotation has the paragraph id is returned; null lets
        // callers keep waiting.
        reader.getWindow().getDecorView().draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        for (ReadPage line : ((ReaderView) reader.readerView).getCurrentPageInfo().getLines()) {
            if (line.getBounds() != null && line.getAnnotation() != null && line.getAnnotation().getParaId() == paragraph) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void aParagraphsCommentCountOpensItsCommentsWhereTheUserAddsOne() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        ActivityController<QDReaderActivity> controller = readWithComments(main);
        QDReaderActivity reader = controller.get();
        // The test waits for a count of at least 2, not exactly 2, so a count already raised by
        // comments posted earlier still passes.
        assertTrue(AppRun.waitFor(() -> countOf(reader, 1) != null && countOf(reader, 1).getAnnotation().getCommentCount() >= 2));
        // The count is taken before posting, so the last check can demand exactly one more.
        int comments = countOf(reader, 1).getAnnotation().getCommentCount();
        AppRun.screenshot(reader, "paragraph-comments-1-count");
        android.graphics.RectF count = countOf(reader, 1).getBounds();
        ShelfReaderTest.tap(reader, count.centerX(), count.centerY());
        QDParagraphCommentListActivity list = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
        assertTrue(StoreViews.shows(list, "三百年的老槐树，一开篇就有了镇子的气息。"));
        AppRun.screenshot(list, "paragraph-comments-2-list");

        list.findViewById(R.id.tvSend).performClick();
        AppRun.idle();
        ChapterCommentEditActivity editor = OnlineReadingTest.started(ChapterCommentEditActivity.class);
        ((android.widget.EditText) editor.findViewById(R.id.edittext)).setText("小镇的清晨很安静");
        editor.findViewById(R.id.submitBtn).performClick();
        // A RESULT_OK result code on the editor is the sign that the submit completed.
        assertTrue(AppRun.waitFor(() -> shadowOf(editor).getResultCode() == android.app.Activity.RESULT_OK));
        // Under Robolectric, results are not passed between these activities by themselves, so the
        // editor's result is handed to the list, with the editor's own intent standing as the
        // request.
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("the list shows the user's comment", StoreViews.shows(list, "小镇的清晨很安静"));
        AppRun.screenshot(list, "paragraph-comments-3-posted");
        editor.finish();
        list.finish();
        // After the post, paragraph 1 must show the earlier count plus one, for example 2 becoming
        // 3, and must be marked as holding the user's own comment.
        assertTrue(AppRun.waitFor(() -> countOf(reader, 1).getAnnotation().getCommentCount() == comments + 1
                && countOf(reader, 1).getAnnotation().isContainSelf()));
        AppRun.screenshot(reader, "paragraph-comments-4-own");
        OnlineReadingTest.leave(controller);
    }

    @Test
    public void anAuthorWhoMayForbidSpeakingForbidsAnotherReadersCommentFromItsMenu() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The server grants the signed-in author the right to forbid speaking, and names its reasons.
        String comments = "argus/api/v1/chapterreview/getparagraphscomments";
        String reasons = "Atom.axd/Api/ChapterReview/GetReportReson";
        // A one-element array lets the lambda reach the route it replaces. route returns the
        // previous route, which the finally block puts back, and the wrapper calls that route
        // first and then adds the flag to its Data.
        server.AppServer.Route[] list = new server.AppServer.Route[1];
        list[0] = server.AppServer.route(comments, r -> {
            com.google.gson.JsonObject answer = (com.google.gson.JsonObject) list[0].handle(r);
            answer.getAsJsonObject("Data").addProperty("CanAuthorForbiddenUserSpeaking", true);
            return answer;
        });
        // The reasons endpoint answers a single reason with id 1, so the dialog's text can be
        // checked for it; before keeps the previous route for the restore.
        server.AppServer.Route before = server.AppServer.route(reasons, r -> {
            com.google.gson.JsonObject reason = new com.google.gson.JsonObject();
            reason.addProperty("ResonID", 1);
            reason.addProperty("ResionDesc", "恶意刷屏");
            com.google.gson.JsonArray all = new com.google.gson.JsonArray();
            all.add(reason);
            return server.AppServer.ok(all);
        });
        // Both routes are restored even when an assertion fails, so later tests see the usual
        // answers.
        try {
            ActivityController<QDReaderActivity> controller = readWithComments(main);
            QDReaderActivity reader = controller.get();
            assertTrue(AppRun.waitFor(() -> countOf(reader, 1) != null));
            android.graphics.RectF count = countOf(reader, 1).getBounds();
            ShelfReaderTest.tap(reader, count.centerX(), count.centerY());
            QDParagraphCommentListActivity shown = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
            assertTrue(StoreViews.shows(shown, "三百年的老槐树，一开篇就有了镇子的气息。"));
            // The author long-presses another reader's comment and taps the menu's third entry, 禁言.
            android.view.View row = AppRun.findText(shown, "三百年的老槐树，一开篇就有了镇子的气息。");
            // The row's touch area lies over the comment's text.
            while (row.findViewById(R.id.itemLayout) == null) {
                row = (android.view.View) row.getParent();
            }
            row.findViewById(R.id.itemLayout).performLongClick();
            AppRun.idle();
            // The long press opens a popup window; its button container holds the menu entries in
            // order, so child 2 is the third entry.
            android.view.ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.llButtonContainer);
            assertEquals("禁言", ((android.widget.TextView) menu.getChildAt(2)).getText().toString());
            menu.getChildAt(2).performClick();
            // The dialog has to be showing and has to contain the reason that the replaced route
            // answered.
            assertTrue("the forbid reasons are asked for", AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && AppRun.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恶意刷屏") != null));
            ShadowDialog.getLatestDialog().dismiss();
            shown.finish();
            OnlineReadingTest.leave(controller);
        } finally {
            // The saved previous routes are put back in the reverse order of their replacement.
            server.AppServer.route(comments, list[0]);
            server.AppServer.route(reasons, before);
        }
    }

    @Test
    public void aDislikeTheServerConfirmsAddsOneToTheCommentsOpposeCount() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        String stamp = "Atom.axd/Api/ChapterReview/StampComment";
        // Every stamp request gets an empty successful answer, so the dislike is confirmed by the
        // server.
        server.AppServer.Route before = server.AppServer.route(stamp, r -> server.AppServer.ok(new com.google.gson.JsonObject()));
        try {
            ActivityController<QDReaderActivity> controller = readWithComments(main);
            QDReaderActivity reader = controller.get();
            assertTrue(AppRun.waitFor(() -> countOf(reader, 1) != null));
            android.graphics.RectF count = countOf(reader, 1).getBounds();
            ShelfReaderTest.tap(reader, count.centerX(), count.centerY());
            QDParagraphCommentListActivity shown = OnlineReadingTest.started(QDParagraphCommentListActivity.class);
            assertTrue(StoreViews.shows(shown, "三百年的老槐树，一开篇就有了镇子的气息。"));
            android.view.View row = AppRun.findText(shown, "三百年的老槐树，一开篇就有了镇子的气息。");
            while (row.findViewById(R.id.itemLayout) == null) {
                row = (android.view.View) row.getParent();
            }
            row.findViewById(R.id.itemLayout).performLongClick();
            AppRun.idle();
            // The menu's first entry, 踩, dislikes the comment (no one has yet).
            android.view.ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.llButtonContainer);
            assertEquals(shown.getString(R.string.cai), ((android.widget.TextView) menu.getChildAt(0)).getText().toString());
            menu.getChildAt(0).performClick();
            // The list activity's private commentItems field is read reflectively, and the test
            // picks the item with id 8301, whose state it expects the menu to have changed.
            java.util.List<com.jaltelio.QDReader.component.entity.ParagraphCommentItem> items = ReflectionHelpers.getField(shown, "commentItems");
            com.jaltelio.QDReader.component.entity.ParagraphCommentItem comment = items.stream().filter(c -> c.getId() == 8301).findFirst().get();
            // The test waits for the user's dislike flag first. Because the comment had no
            // dislikes, the oppose amount must then be exactly 1, going from 0 to 1.
            assertTrue(AppRun.waitFor(() -> comment.getUserDisLiked() == 1));
            assertEquals(1, comment.getOpposeAmount());
            shown.finish();
            OnlineReadingTest.leave(controller);
        } finally {
            server.AppServer.route(stamp, before);
        }
    }

    @Test
    public void inScrollModeTheChapterScrollsToItsEnd() throws Exception {
        // The controller is also stored in opened, so closeReader cleans up if leave in the
        // finally block is not reached.
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(AppRun.start(), "星河剑途");
        opened = controller;
        QDReaderActivity reader = controller.get();
        try {
            // The settings screen sets the pages to scroll; the re-laid reader opens at the cover, the directory goes on to chapter 1.
            ShelfReaderTest.tap(reader, 360, 640);
            // The settings entry opens a second popup, and its more-settings row starts the reader
            // settings activity.
            ShelfReaderTest.popup().getContentView().findViewById(R.id.txvSetting).performClick();
            AppRun.idle();
            ShelfReaderTest.popup().getContentView().findViewById(R.id.rlMoreSetting).performClick();
            QDReaderSettingActivity settings = OnlineReadingTest.started(QDReaderSettingActivity.class);
            // The scroll radio button selects the scroll page mode before the settings activity is
            // finished.
            settings.findViewById(R.id.rbn_filp_scroll).performClick();
            settings.finish();
            // The settings result is handed to the reader by hand, and the reader re-lays its
            // pages in scroll mode.
            shadowOf(reader).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
            AppRun.idle();
            ShelfReaderTest.tap(reader, 360, 640);
            ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
            // The returned value of this wait is not asserted; OnlineReadingTest.started then
            // takes the directory activity that was started.
            AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            QDDirectoryActivity directory = OnlineReadingTest.started(QDDirectoryActivity.class);
            StoreViews.tap(directory, "第一章 山门下的少年");
            // The directory's result carries the chosen chapter back to the reader, which then
            // shows the chapter from its title onward.
            shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(), shadowOf(directory).getResultIntent());
            assertTrue(AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).startsWith("第一章 山门下的少年")));

            // The chapter is longer than the screen: the page grows to it, and the user scrolls down to its last words.
            ScrollReaderView pages = (ScrollReaderView) ((android.view.ViewGroup) reader.readerView).getChildAt(0);
            // The ScrollView is read from the private field currentPager2 of the first child of
            // readerView.
            android.widget.ScrollView scroll = ReflectionHelpers.getField(pages, "currentPager2");
            AppRun.screenshot(reader, "scroll-mode-1-top");
            // ScrollView.scrollTo clamps to the scrollable range, so scrollY can only rise above 0
            // once the laid-out page is taller than the view. The scroll is retried inside the
            // wait until layout has given the child its height, and the message reports that
            // height if the wait fails.
            assertTrue("the page is " + scroll.getChildAt(0).getHeight() + " px", AppRun.waitFor(() -> {
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                return scroll.getScrollY() > 0;
            }));
            AppRun.screenshot(reader, "scroll-mode-2-end");
        } finally {
            OnlineReadingTest.leave(controller);
        }
    }
}
