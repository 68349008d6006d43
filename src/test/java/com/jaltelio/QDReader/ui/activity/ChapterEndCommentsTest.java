package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** What the reader shows of a chapter's comments on its pages: the chapter end's preview and the paragraphs' comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChapterEndCommentsTest {
    @After
    public void restoreSettings() {
        QDReaderUserSetting.getInstance().setShowChapterComment(0);
    }

    /** The user turns on 本章说 in the menu and reads to the chapter's end. */
    private static ActivityController<QDReaderActivity> readWithComments(MainGroupActivity main) throws Exception {
        ActivityController<QDReaderActivity> controller = OnlineReadingTest.read(main, "星河剑途");
        QDReaderActivity reader = controller.get();
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.imgChapterComment).performClick();
        ShelfReaderTest.tap(reader, 360, 640);
        assertTrue(OnlineReadingTest.pageTo(reader, "老槐树"));
        return controller;
    }

    @Test
    public void theChaptersLastPageShowsItsMostAgreedCommentsAndTheirCount() throws Exception {
        ActivityController<QDReaderActivity> controller = readWithComments(AppRun.start());
        QDReaderActivity reader = controller.get();
        assertTrue(OnlineReadingTest.pageTo(reader, "陆远愣在原地"));
        assertTrue(ShelfReaderTest.pageText(reader), AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).contains("更多本章说(2)")));
        String page = ShelfReaderTest.pageText(reader);
        assertTrue(page, page.contains("书海行") && page.contains("这句绝了"));
        assertTrue(page, page.indexOf("这句绝了") < page.indexOf("开篇的老槐树很有画面感"));
        AppRun.screenshot(reader, "chapter-end-comments-1");
        OnlineReadingTest.leave(controller);
    }

    /** The line of the shown page that ends the paragraph and carries its comment count, as the page last drew it. */
    private static ReadPage countOf(QDReaderActivity reader, int paragraph) {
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
        assertTrue(AppRun.waitFor(() -> countOf(reader, 1) != null && countOf(reader, 1).getAnnotation().getCommentCount() == 2));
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
        assertTrue(AppRun.waitFor(() -> shadowOf(editor).getResultCode() == android.app.Activity.RESULT_OK));
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("the list shows the user's comment", StoreViews.shows(list, "小镇的清晨很安静"));
        AppRun.screenshot(list, "paragraph-comments-3-posted");
        editor.finish();
        list.finish();
        assertTrue(AppRun.waitFor(() -> countOf(reader, 1).getAnnotation().getCommentCount() == 3
                && countOf(reader, 1).getAnnotation().isContainSelf()));
        AppRun.screenshot(reader, "paragraph-comments-4-own");
        OnlineReadingTest.leave(controller);
    }
}
