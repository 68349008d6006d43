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
        detail.findViewById(R.id.downloadLayout).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> text(window, "2章 55点") != null));
        tap(text(window, detail.getString(R.string.batch_order_more_selection)));
        BuyActivity buy = AppRun.next(BuyActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(buy, "番外二 工厂的钟") != null && AppRun.findText(buy, "30点") != null));
        AppRun.screenshot(buy, "buy-chapters");
        tap(AppRun.findText(buy, "番外二 工厂的钟"));
        assertNotNull(AppRun.findText(buy, "实付：30点"));
        AppRun.screenshot(buy, "buy-chapter-chosen");
        // The balance (0: nothing was ever paid) does not cover it: the page offers to charge instead of buying.
        tap(AppRun.findText(buy, buy.getString(R.string.lijichognzhi)));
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
        ActivityController<QDReaderActivity> controller = Robolectric.buildActivity(QDReaderActivity.class, intent).setup();
        QDReaderActivity reader = controller.get();
        assertTrue(AppRun.waitFor(() -> reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE
                && ((ReaderView) reader.readerView).getCurrentPageInfo() != null));
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        AppRun.idle();
        ShelfReaderTest.tap(reader, 360, 640);
        ShelfReaderTest.popup().getContentView().findViewById(R.id.txvReadMenu).performClick();
        AppRun.idle();
        // The user opens the directory from the menu and picks the first VIP chapter.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!QDDirectoryActivity.class.getName().equals(next.getComponent().getClassName()));
        QDDirectoryActivity directory = (QDDirectoryActivity) AppRun.open(next);
        StoreViews.tap(directory, "番外一 雨夜的乘客");
        shadowOf(reader).receiveResult(directory.getIntent(), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        // The chapter is not bought: the page shows its price and the balance, and offers to buy it.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(reader, reader.getString(R.string.yue_benzhang_maohao)) != null));
        assertNotNull(AppRun.findText(reader, "番外一 雨夜的乘客"));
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
        controller.pause().stop().destroy();
    }

    /** Taps the view, or the clickable row that holds it. */
    static void tap(View view) {
        assertNotNull(view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }
}
