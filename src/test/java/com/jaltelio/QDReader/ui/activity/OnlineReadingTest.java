package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.readerengine.display.ReminderTips;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Reading a book online from its detail page: page by page, the directory, the last page and chapter comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineReadingTest {
    /** 读 on the book's detail page: the reader, as the host starts it, with the guide dismissed. */
    private static ActivityController<QDReaderActivity> read(String book) throws Exception {
        return read(AppRun.start(), book);
    }

    /** The same from the main tabs that the test has (a signed-in user's, say). */
    static ActivityController<QDReaderActivity> read(MainGroupActivity main, String book) throws Exception {
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, book);
        assertTrue(StoreViews.shows(detail, book));
        detail.findViewById(R.id.goReadLayout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<QDReaderActivity> controller = Robolectric.buildActivity(QDReaderActivity.class, intent).setup();
        QDReaderActivity reader = controller.get();
        // The reader lays its pages once it has its size; the cover over a re-layout lifts when done.
        assertTrue(AppRun.waitFor(() -> page(reader) != null && page(reader).getPageType() == QDRichPageType.PAGE_TYPE_COPYRIGHT
                && reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
        AppRun.idle();
        // The first time the reader shows its guide over the page; the user taps it away.
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        AppRun.idle();
        return controller;
    }

    private static com.jaltelio.QDReader.readerengine.entity.qd.PageInfo page(QDReaderActivity reader) {
        return ((ReaderView) reader.readerView).getCurrentPageInfo();
    }

    /** Taps the page's right side until the page shows the text; returns whether it did. */
    static boolean pageTo(QDReaderActivity reader, String text) {
        for (int i = 0; i < 4 && !ShelfReaderTest.pageText(reader).contains(text); i++) {
            ShelfReaderTest.tap(reader, 650, 640);
            AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).contains(text));
        }
        return ShelfReaderTest.pageText(reader).contains(text);
    }

    /**
     * The screen of that type that the app started, opened. Readers of earlier tests that were never closed still hear
     * the app's event bus and start their own screens; those are passed over.
     */
    static <T extends android.app.Activity> T started(Class<T> type) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(type.getSimpleName() + " was not started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return type.cast(AppRun.open(intent));
    }

    /** The user leaves the reader from its menu's back button; the host pauses and destroys it, which stops its loading. */
    static void leave(ActivityController<QDReaderActivity> controller) {
        QDReaderActivity reader = controller.get();
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.imgBack).performClick();
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
        AppRun.idle();
    }

    @Test
    public void opensAtTheCoverAndPagesIntoChapterTwo() throws Exception {
        ActivityController<QDReaderActivity> controller = read("星河剑途");
        QDReaderActivity reader = controller.get();
        AppRun.screenshot(reader, "online-1-cover");
        assertEquals("the book's cover page comes first", QDRichPageType.PAGE_TYPE_COPYRIGHT, page(reader).getPageType());
        assertTrue(pageTo(reader, "老槐树"));
        assertTrue(ShelfReaderTest.pageText(reader).startsWith("第一章 山门下的少年"));
        assertTrue("past chapter 1's end comes chapter 2", pageTo(reader, "第二章 一根树枝"));
        AppRun.screenshot(reader, "online-2-chapter-2");
        leave(controller);
    }

    @Test
    public void directoryJumpsToTheLastChapterAndTheLastPageFollowsIt() throws Exception {
        ActivityController<QDReaderActivity> controller = read("星河剑途");
        QDReaderActivity reader = controller.get();
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QDDirectoryActivity directory = started(QDDirectoryActivity.class);
        // The chapters are rows (the cover page is not one of them); the volume names are drawn over the list.
        assertTrue(StoreViews.shows(directory, "第一章 山门下的少年"));
        assertTrue(StoreViews.shows(directory, "第六章 同门"));
        assertTrue(StoreViews.text(directory.getWindow().getDecorView(), "版权信息") == null);
        assertTrue("the header counts the chapters", StoreViews.shows(directory, "共6章"));
        AppRun.screenshot(directory, "online-3-directory");
        StoreViews.tap(directory, "第六章 同门");
        assertTrue(directory.isFinishing());
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        assertTrue(AppRun.waitFor(() -> ShelfReaderTest.pageText(reader).startsWith("第六章 同门")));
        AppRun.screenshot(reader, "online-4-chapter-6");

        for (int i = 0; i < 4; i++) {
            ShelfReaderTest.tap(reader, 650, 640);
        }
        BookLastPageActivity last = started(BookLastPageActivity.class);
        assertTrue(StoreViews.shows(last, "星河剑途"));
        AppRun.screenshot(last, "online-5-last-page");
        last.finish();
        leave(controller);
    }

    @Test
    public void aNewUserWhosePageTurnIsTheCurlReadsTheBook() throws Exception {
        MainGroupActivity main = AppRun.start();
        // Page curl is set before the reader has ever opened (so before it knows its size), as the settings or an A/B group set it.
        com.jaltelio.QDReader.component.setting.QDReaderUserSetting.getInstance().setPageSwitch(1);
        ActivityController<QDReaderActivity> controller = read(main, "星河剑途");
        QDReaderActivity reader = controller.get();
        assertTrue(((android.view.ViewGroup) reader.readerView).getChildAt(0)
                instanceof com.jaltelio.QDReader.readerengine.view.flip.RealFlipView);
        AppRun.screenshot(reader, "online-6-curl-cover");
        assertTrue(pageTo(reader, "老槐树"));
        AppRun.screenshot(reader, "online-7-curl-chapter-1");
        leave(controller);
    }

    /** The reader shows a chapter's red packets one at a time: closing one shows the next. */
    @Test
    public void closingOneOfTheReadersRedPacketsShowsTheNext() throws Exception {
        ActivityController<QDReaderActivity> controller = read("星河剑途");
        QDReaderActivity reader = controller.get();
        java.util.ArrayList<HongBaoItem> items = new java.util.ArrayList<>();
        items.add(new HongBaoItem(new JSONObject("{\"HongBaoId\":6001,\"BookId\":1001,\"NickName\":\"青岚\"}")));
        items.add(new HongBaoItem(new JSONObject("{\"HongBaoId\":6004,\"BookId\":1001,\"NickName\":\"书友小安\"}")));
        ((ReaderView) reader.readerView).dispatchEvent(120, 0, new Object[] {items, 100, 100});
        AppRun.idle();
        View first = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("青岚", ((TextView) first.findViewById(R.id.hongbao_view_nickname)).getText().toString());
        first.findViewById(R.id.btnHongbaoClose).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != first));
        View next = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("书友小安", ((TextView) next.findViewById(R.id.hongbao_view_nickname)).getText().toString());
        leave(controller);
    }

    /** The reader's reminder tips (each due later in the day) go with it when the user leaves it. */
    @Test
    public void leavingTheReaderDropsItsReminderTips() throws Exception {
        ActivityController<QDReaderActivity> controller = read("星河剑途");
        // A posted tip is a message of what 0 on the tips' handler.
        assertTrue(ReminderTips.getHandler().hasMessages(0));
        leave(controller);
        assertFalse(ReminderTips.getHandler().hasMessages(0));
    }
}
