package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.AudioJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Buying an audio book's paid chapters, signed in, as a user goes: the book's download sheet, 更多, the chapters
 * with their prices and the balance; a paid chapter chosen, the user (who has no money) is sent to charge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioBuyTest {
    @Test
    public void paidChaptersShowTheirPricesAndBuyingAsksForACharge() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        AudioJobsTest.openSquare(main);
        AppRun.tap(main, "长街灯火（有声版）");
        QDAudioDetailActivity detail = AppRun.next(QDAudioDetailActivity.class);
        waitForText(detail, "《长街灯火》的有声版，老街上的人和事，一集一盏灯。");
        AppRun.tap(detail, "下载");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> ComicJobsTest.find(sheet, "更多") != null));
        AudioJobsTest.tapText(sheet, "更多");

        AudioBuyActivity buy = AppRun.next(AudioBuyActivity.class);
        waitForText(buy, "第5章 天亮以前");
        waitForText(buy, "60点");
        waitForText(buy, "可用余额0点");
        AppRun.tap(buy, "第4章 巷口");
        waitForText(buy, "实付：50点");
        // Too little balance: the buy button gives way to the charge of what is missing.
        View charge = buy.findViewById(R.id.quick_charge_view);
        assertTrue(AppRun.waitFor(charge::isShown));
        AppRun.screenshot(buy, "audio-buy");
        AudioJobsTest.tapText(charge, buy.getString(R.string.lijichognzhi));
        assertEquals(ChargeDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheBalanceUnknownTheDownloadSheetKeepsBuyingOff() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The server fails to give the chapters left to buy and the balance.
        String unbought = "Atom.axd/Api/Audio/GetUnBuyAudioChapterList";
        server.AppServer.Route before = server.AppServer.route(unbought, r -> server.AppServer.fail(-1, "系统繁忙"));
        try {
            AudioJobsTest.openSquare(main);
            AppRun.tap(main, "长街灯火（有声版）");
            QDAudioDetailActivity detail = AppRun.next(QDAudioDetailActivity.class);
            waitForText(detail, "《长街灯火》的有声版，老街上的人和事，一集一盏灯。");
            AppRun.tap(detail, "下载");
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppRun.waitFor(() -> sheet.findViewById(R.id.batch_order_selections_layout).isShown()));
            // Not knowing what the user has, the sheet does not let them buy.
            assertFalse(sheet.findViewById(R.id.action_button_layout).isEnabled());
        } finally {
            server.AppServer.route(unbought, before);
        }
    }
}
