/*
 * Drives the buying flows under Robolectric: the batch-order dialog and BuyActivity from a book's
 * detail, a VIP chapter in QDReaderActivity, and auto-buy from the shelf through the settings'
 * auto-buy list. The signed-in account has no balance in these flows, so each buy attempt ends in
 * a ChargeDetailActivity launch, checked from the application shadow's next started intent rather
 * than by opening that screen. tap() finds the clickable ancestor of a found text and is used
 * throughout. Helpers from ShelfReaderTest and ShelfGroupsTest supply the reader tap, its popup
 * menu, the shelf's long press and dialog screenshots.
 */
package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that buy chapters: the chapter buy page, auto-buy, and an audio book's chapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyScreensTest {
    @Test
    public void moreChoicesListsTheChaptersWithPricesAndAChosenOneAsksToCharge() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "长街灯火");
        // downloadLayout opens the batch-order dialog, read as the latest dialog.
        detail.findViewById(R.id.downloadLayout).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        // The dialog's batch offer must show, here two chapters for 55 points.
        assertTrue(AppRun.waitFor(() -> text(window, "2章 55点") != null));
        // The more-selection action leaves the dialog for the full chapter buy page.
        tap(text(window, detail.getString(R.string.batch_order_more_selection)));
        BuyActivity buy = AppRun.next(BuyActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(buy, "番外二 工厂的钟") != null && AppRun.findText(buy, "30点") != null));
        AppRun.screenshot(buy, "buy-chapters");
        // Choosing the single chapter priced 30点 makes the amount due read 实付：30点.
        tap(AppRun.findText(buy, "番外二 工厂的钟"));
        assertNotNull(AppRun.findText(buy, "实付：30点"));
        AppRun.screenshot(buy, "buy-chapter-chosen");
        // The balance (0: nothing was ever paid) does not cover it: the page offers to charge instead of buying.
        tap(AppRun.findText(buy, buy.getString(R.string.lijichognzhi)));
        // Only the started intent's class is compared; the charge screen itself is never opened.
        assertEquals(ChargeDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aVipChapterInTheReaderShowsItsPriceLeadsToChargingAndBatchBuying() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "长街灯火");
        detail.findViewById(R.id.goReadLayout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The reader is built from the started intent through an ActivityController rather than
        // AppRun, so its lifecycle is ended by hand at the end.
        ActivityController<QDReaderActivity> controller = Robolectric.buildActivity(QDReaderActivity.class, intent).setup();
        QDReaderActivity reader = controller.get();
        // The reader is ready once the loading layout is gone and the reader view has a current
        // page.
        assertTrue(AppRun.waitFor(() -> reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && ((ReaderView) reader.readerView).getCurrentPageInfo() != null));
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        // The new-user guide covers the page only on some runs, so it is dismissed only when
        // shown.
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        AppRun.idle();
        ShelfReaderTest.tap(reader, 360, 640);
        // The reader's popup menu carries the directory entry.
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.idle();
        // The user opens the directory from the menu and picks the first VIP chapter.
        Intent next;
        // Several activities may have been started by now; intents are discarded until the
        // directory's comes up.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!QDDirectoryActivity.class.getName().equals(next.getComponent().getClassName()));
        QDDirectoryActivity directory = (QDDirectoryActivity) AppRun.open(next);
        StoreViews.tap(directory, "番外一 雨夜的乘客");
        // The picked chapter goes back to the reader as the directory's result.
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        // The chapter is not bought: the page shows its price and the balance, and offers to buy it.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(reader, reader.getString(R.string.yue_benzhang_maohao)) != null));
        assertNotNull(AppRun.findText(reader, "番外一 雨夜的乘客"));
        // The price view is looked up from the root of the buy text's view and must read 25.
        assertEquals("25", AppRun.findText(reader, reader.getString(R.string.yue_benzhang_maohao)).getRootView()
                .<android.widget.TextView>findViewById(R.id.text_read_buy_capter_this_price).getText().toString());
        AppRun.screenshot(reader, "reader-buy-page");

        // The balance does not cover it: the buy button leads to charging.
        tap(AppRun.findText(reader, reader.getString(R.string.yue_benzhang_maohao)));
        assertEquals(ChargeDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // 批量订阅 (event 201) opens the batch order dialog from this chapter.
        tap(AppRun.findText(reader, reader.getString(R.string.piliang_dingyue)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> text(window, "2章 55点") != null));
        assertNotNull(text(window, "从当前章开始订阅"));
        ShelfGroupsTest.screenshot(reader, dialog, "reader-batch-order");
        dialog.dismiss();
        // The controller-built reader is paused, stopped and destroyed in order.
        controller.pause().stop().destroy();
    }

    @Test
    public void autoBuySwitchedOnForAShelfBookIsListedInTheSettingsAndCancelled() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The site's serialised VIP book, found by its name; its row is tapped by its author (the box shows the name).
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        // The book is reached through search from the store tab.
        main.findViewById(R.id.search).performClick();
        QDSearchActivity search = AppRun.next(QDSearchActivity.class);
        ((EditText) search.findViewById(R.id.booksview_activity_search_edittext)).setText("雾港来信");
        AppRun.idle();
        search.findViewById(R.id.booksview_search_btn).performClick();
        // The result row shows the author's name, so the row is tapped by that.
        assertTrue(StoreViews.shows(search, "沈舟"));
        StoreViews.tap(search, "沈舟");
        QDBookDetailActivity detail = AppRun.next(QDBookDetailActivity.class);
        detail.findViewById(R.id.addBookShelfLayout).performClick();
        AppRun.idle();
        // Both screens are closed so main can switch back to the shelf tab.
        detail.finish();
        search.finish();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        // The shelf's book dialog: its auto-buy switch, switched on by the user, is kept by the server.
        Dialog book = ShelfGroupsTest.longPress(main, "雾港来信");
        SwitchCompat autoBuy = book.findViewById(R.id.tbDingYue);
        assertTrue(AppRun.waitFor(autoBuy::isShown));
        // The pressed state is set around performClick, as a finger would, and cleared afterwards.
        autoBuy.setPressed(true);
        autoBuy.performClick();
        autoBuy.setPressed(false);
        AppRun.idle();
        // Switching on asks for confirmation; tapping R.string.kaiqi accepts.
        Dialog confirmOn = ShadowDialog.getLatestDialog();
        tap(text(confirmOn.getWindow().getDecorView(), main.getString(R.string.kaiqi)));
        // The toast and the switch staying checked show the server kept the change.
        assertTrue(AppRun.waitFor(() -> "已开启自动订阅".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(autoBuy.isChecked());
        ShelfGroupsTest.screenshot(main, book, "autobuy-shelf-switch");
        book.dismiss();

        // The settings screen is reached by deep link; the link's intent is resolved through the
        // package manager so it can be opened with an explicit class.
        main.openLink("QDReader://UserCenter/Setting");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRun.open(link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name));
        MoreActivity more = AppRun.next(MoreActivity.class);
        AppRun.tap(more, more.getString(R.string.zidong_dingyue));
        QDAutoBuyManagerActivity manager = AppRun.next(QDAutoBuyManagerActivity.class);
        AppRun.screenshot(manager, "autobuy-manager");
        AppRun.tap(manager, manager.getString(R.string.zidong_dingyue_shuji));
        AutoBuyActivity list = AppRun.next(AutoBuyActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "雾港来信") != null));
        // The auto-buy list shows the book with its latest chapter.
        assertNotNull(AppRun.findText(list, "第五章 没有署名的回信"));
        AppRun.screenshot(list, "autobuy-list");

        // Select all, then cancel, then confirm in the dialog that follows.
        AppRun.tap(list, list.getString(R.string.quanxuan));
        AppRun.tap(list, list.getString(R.string.quxiao_zidong_dingyue));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(text(confirm.getWindow().getDecorView(), list.getString(R.string.queding)));
        // With the only book cancelled, the list's empty text shows.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, list.getString(R.string.zidong_dingyue_kong)) != null));
        AppRun.screenshot(list, "autobuy-cancelled");
    }

    /** Taps the view, or the clickable row that holds it. */
    static void tap(View view) {
        assertNotNull(view);
        // Climbs parents until one is clickable; this assumes some ancestor is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles after the click so whatever the tap starts gets handled before the caller checks
        // it.
        AppRun.idle();
    }
}
