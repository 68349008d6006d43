/*
 * Checks the batch order dialog that the download entry of a store book's detail opens, signed in
 * with a zero balance. The single test runs in order: first the prices, then choosing all later
 * chapters, which replaces buying with charging, and last switching to the free chapters and
 * downloading them.
 */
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
import org.robolectric.shadows.ShadowToast;

/**
 * 下载 on a store book's detail opens the batch order dialog: the VIP chapters left to buy with their prices, the
 * balance (nothing is ever paid, so it is 0), a paid choice that asks to charge first, and the free chapters downloading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchOrderTest {
    @Test
    public void downloadShowsThePricesAsksToChargeForPaidChaptersAndDownloadsTheFreeOnes() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "长街灯火");
        detail.findViewById(R.id.downloadLayout).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's views are found from its window's decor view, not from the activity.
        View window = dialog.getWindow().getDecorView();
        // The two extra chapters, 25 and 30 points, from the first of them.
        assertTrue(AppRun.waitFor(() -> text(window, "2章 55点") != null));
        assertNotNull(text(window, "从番外一 雨夜的乘客开始订阅"));
        assertNotNull(text(window, "可用余额0点"));
        ShelfGroupsTest.screenshot(detail, dialog, "batch-order");

        // Choosing all later chapters makes the amount to pay the sum of both extras, 25 + 30 = 55
        // points.
        tap(text(window, "之后全部章节"));
        assertNotNull(text(window, "实付：55点"));
        ShelfGroupsTest.screenshot(detail, dialog, "batch-order-paid");
        // The balance does not cover them: instead of buying, the dialog offers to charge.
        assertTrue(text(window, detail.getString(R.string.dingyue_xiazai)) == null
                && text(window, detail.getString(R.string.batch_order_download)) == null);
        tap(text(window, detail.getString(R.string.lijichognzhi)));
        // The charge tap only records an activity start; the test goes on in the same dialog
        // afterwards.
        assertEquals(ChargeDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        tap(text(window, detail.getString(R.string.batch_free_chapters_hasvip)));
        // Cleared so that the toast awaited below can only come from this download.
        ShadowToast.reset();
        tap(text(window, detail.getString(R.string.batch_download)));
        assertTrue(AppRun.waitFor(() -> "已下载5章".equals(ShadowToast.getTextOfLatestToast())));
        ShelfGroupsTest.screenshot(detail, dialog, "batch-order-downloaded");
    }

    /** Taps the view, or the clickable row that holds it. */
    private static void tap(View view) {
        assertNotNull(view);
        // The view must have a clickable ancestor inside the window, because this loop, unlike
        // AudioJobsTest.tap, does not stop at the root.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }
}
