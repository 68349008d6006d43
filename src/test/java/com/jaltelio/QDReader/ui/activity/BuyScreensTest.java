package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
