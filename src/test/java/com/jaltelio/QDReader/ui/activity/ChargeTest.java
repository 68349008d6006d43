/*
 * Tests charging from the 我 tab with Robolectric. It covers signing in by SMS, the charge screen's
 * payment ways and each way's detail screen, charging while signed out, the charge detail screen,
 * and the pay SDK screens opened from a web page's bridge. The server's side is observed through
 * System.out: signIn and serverLog swap it for a buffer, wait for an expected line, and always
 * restore the console in finally. Every payment flow places an order that is never paid, then
 * checks that the screen stays open with RESULT_CANCELED. signIn and openRow are shared with other
 * tests in the package.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlefen.pay.ResourceIds;
import com.ixlefen.pay.YWPayChannelsActivity;
import com.ixlefen.pay.YWPayDetailActivity;
import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.other.QidianPlugin;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ChargeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Charging from 我 as a user goes: signed in, the charge ways that the stand-in lists, each chosen, its
 * products and the payment, which ends unpaid; signed out, charging asks for login first.
 * The charge detail screen and the pay SDK's own screens list what the pay server's settings hold; their orders
 * are placed and never paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargeTest {
    /** Signs in by SMS as a user does (the code read from the stand-in's log, as from the phone) and reloads 我. */
    static void signIn(MainGroupActivity main, String phone) throws Exception {
        MainTabsAccountTest.openAccountTab(main);
        // The login row is found by its string resource, so this follows the app's locale strings.
        MainTabsAccountTest.row(main, main.getString(R.string.login_user_go_login)).performClick();
        // AppRun.next returns the next started activity of the given class.
        QDLoginDialogActivity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The PrintStream flushes on every println, so each printed line reaches the buffer at
        // once and the wait below can see it.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        // The sent code is the six digits after "your code is" in the printed log.
        Pattern sent = Pattern.compile("your code is (\\d{6})");
        try {
            AppRun.findText(register, register.getString(R.string.forget_pwd_input_phone_edit_hint)).setText(phone);
            AppRun.findText(register, register.getString(R.string.queding)).performClick();
            // Polls the buffer until the SMS line appears.
            assertTrue(AppRun.waitFor(() -> sent.matcher(log.toString()).find()));
        } finally {
            // Restored even on failure, so later output reaches the console again.
            System.setOut(console);
        }
        // The user types the code once the screen has the server's answer (it tells that the SMS went out).
        assertTrue(AppRun.waitFor(() -> register.validateToken != null));
        Matcher code = sent.matcher(log.toString());
        // find() moves the matcher to the first match, so group(1) holds its six digits. Its
        // return value goes unchecked because the earlier wait already proved a match.
        code.find();
        ((TextView) register.findViewById(R.id.mValidateCodeEditText)).setText(code.group(1));
        register.findViewById(R.id.mRegisterValidataTextView).performClick();
        assertTrue(AppRun.waitFor(register::isFinishing));
        // Results are handed up the chain one by one: register to the dialog, then the dialog to
        // the main screen, with no data intent.
        shadowOf(dialog).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
        AppRun.idle();
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
        // Opening the tab again reloads 我, so it shows the signed-in state that the assertion
        // checks.
        MainTabsAccountTest.openAccountTab(main);
        assertTrue(QDUserManager.getInstance().isLogin());
    }

    /** Taps a 我 row whose link the app routes through its main screen, and opens the screen it leads to. */
    static <T extends Activity> T openRow(MainGroupActivity main, String row, Class<T> screen) throws Exception {
        MainTabsAccountTest.row(main, row).performClick();
        AppRun.idle();
        // Takes the intent that the row's click started, removing it from the started queue.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link must resolve to the main screen; it is then delivered there with onNewIntent,
        // and the main screen starts the target screen.
        assertEquals(MainGroupActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        main.onNewIntent(link);
        AppRun.idle();
        return AppRun.next(screen);
    }

    @Test
    public void signedInChargeListsTheWaysAndAChosenWayEndsUnpaid() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main, "13800138000");
        ChargeActivity charge = openRow(main, "充值", ChargeActivity.class);
        for (String way : new String[]{"支付宝", "微信支付", "PayPal", "充值卡"}) {
            // Each way is waited for on its own, and the assertion message names the way that is
            // missing.
            assertTrue(way, AppRun.waitFor(() -> AppRun.findText(charge, way) != null));
        }
        AppRun.screenshot(charge, "charge-ways");

        // The row helper finds rows by text on the charge screen as well.
        MainTabsAccountTest.row(charge, "支付宝").performClick();
        OldChargeDetailActivity detail = AppRun.next(OldChargeDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "3000点") != null));
        TextView pay = detail.findViewById(R.id.charge_button);
        // The button's label starts with the pay string; the text after it varies with the chosen
        // amount.
        assertTrue(pay.getText().toString().startsWith(detail.getString(R.string.liji_zhifu)));
        AppRun.screenshot(detail, "charge-alipay");

        pay.performClick();
        AppRun.idle();
        // The Alipay stand-in answers unpaid: no result for the charge screen, which stays open to choose again.
        assertFalse(detail.isFinishing());
        // An unpaid result leaves the code at RESULT_CANCELED, and the amount still shows, ready
        // for another try.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertNotNull(AppRun.findText(detail, "3000点"));
    }

    @Test
    public void weChatPayPalAndChargeCardShowTheirAmountsAndEndUnpaid() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main, "13800138002");
        ChargeActivity charge = openRow(main, "充值", ChargeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(charge, "充值卡") != null));

        // WeChat: its amounts; the WeChat stand-in counts as not installed, so the screen asks to install it.
        MainTabsAccountTest.row(charge, "微信支付").performClick();
        OldChargeDetailActivity weChat = AppRun.next(OldChargeDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(weChat, "5000点") != null));
        AppRun.screenshot(weChat, "charge-wechat");
        weChat.findViewById(R.id.charge_button).performClick();
        AppRun.idle();
        // The toast asks the user to install the app, and the detail screen stays open.
        assertEquals(weChat.getString(R.string.tishi_anzhuang_weixin), ShadowToast.getTextOfLatestToast());
        assertFalse(weChat.isFinishing());

        // PayPal: its dollar amounts and tip; the order opens its checkout page, where nothing is paid.
        MainTabsAccountTest.row(charge, "PayPal").performClick();
        OldChargeDetailActivity payPal = AppRun.next(OldChargeDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(payPal, "$4.99") != null));
        assertNotNull(AppRun.findText(payPal, "PayPal付款以美元结算"));
        AppRun.screenshot(payPal, "charge-paypal");
        payPal.findViewById(R.id.charge_button).performClick();
        // The order is placed asynchronously, so the test waits for the checkout screen to start.
        assertTrue(AppRun.waitFor(() -> shadowOf(payPal).peekNextStartedActivity() != null));
        QDBrowserActivity checkout = AppRun.next(QDBrowserActivity.class);
        // The checkout page's URL carries an order id that starts with QD.
        assertTrue(checkout.getIntent().getStringExtra("Url").contains("statics/paypal/checkout.html?orderId=QD"));
        assertFalse(payPal.isFinishing());

        // The charge card: the carriers' cards; a card charged is not paid, and the screen says so.
        MainTabsAccountTest.row(charge, "充值卡").performClick();
        OldChargeDetailActivity card = AppRun.next(OldChargeDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(card, "中国联通") != null && AppRun.findText(card, "3000点") != null));
        ((TextView) card.findViewById(R.id.cardNumEdit)).setText("1234567890");
        ((TextView) card.findViewById(R.id.passWordEdit)).setText("654321");
        AppRun.screenshot(card, "charge-card");
        card.findViewById(R.id.charge_button).performClick();
        AppRun.idle();
        AppRun.screenshot(card, "charge-card-confirm");
        // btnRight confirms in the dialog that the charge raised.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The toast carries the unpaid status and its code.
        assertTrue(AppRun.waitFor(() -> "订单未支付(-3001)".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(card.isFinishing());
    }

    @Test
    public void signedOutChargingAsksForLoginFirst() throws Exception {
        MainGroupActivity main = AppRun.start();
        MainTabsAccountTest.openAccountTab(main);
        // Signed out, the 充值 row leads straight to the login screen.
        MainTabsAccountTest.row(main, "充值").performClick();
        AppRun.next(QDLoginActivity.class);

        // The charge screen itself, opened by its link, sends the user to login and closes.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("QDReader://UserCenter/Recharge?fromType=1")));
        AppRun.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The main screen starts ChargeActivity itself; that screen is then built by hand from the
        // same intent.
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        // A screen that finishes while it is created is not started or resumed.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).create().get();
        assertTrue(charge.isFinishing());
        // Before it closes, the charge screen starts login.
        AppRun.next(QDLoginActivity.class);
    }

    /** Runs a user's step and returns what the stand-in printed meanwhile (the requests it was asked). */
    private static String serverLog(Callable<?> step, String awaited) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Swaps stdout for the duration of the step only, like signIn.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            step.call();
            // Waits for the awaited request to be printed; the assertion message names it if it
            // never is.
            assertTrue(awaited, AppRun.waitFor(() -> log.toString().contains(awaited)));
            // Lets the app handle the response while the output is still captured.
            AppRun.idle();
        } finally {
            System.setOut(console);
        }
        // Returns everything printed during the step, not only the awaited line.
        return log.toString();
    }

    @Test
    public void theChargeDetailScreenListsTheBillingChannelsAmountsAndItsPaymentEndsUnpaid() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main, "13800138001");
        // AppRun.open starts the screen from the intent that ChargeHelper builds.
        Activity detail = AppRun.open(ChargeHelper.getChargeDetailIntent(main));
        assertEquals(detail.getString(R.string.chongzhi), ((TextView) detail.findViewById(R.id.mTitleTextView)).getText().toString());
        // The Google Play channel's amounts as the pay server's settings hold them (the store holds no prices of its own).
        for (String amount : new String[]{"$0.99", "$4.99", "$9.99", "499点"}) {
            assertTrue(amount, AppRun.waitFor(() -> AppRun.findText(detail, amount) != null));
        }
        TextView pay = detail.findViewById(R.id.btn_charge);
        // The first amount is preselected: the label is the pay string followed by ": $0.99".
        assertEquals(detail.getString(R.string.liji_zhifu) + ": $0.99", pay.getText().toString());
        AppRun.screenshot(detail, "charge-detail");

        // The order is placed with the pay server, then the store's purchase is not paid: the screen stays to try again.
        String log = serverLog(pay::performClick, "POST /ajax/sdk/placeorder");
        // The order carries ywamount=99, which is $0.99 counted in cents.
        assertTrue(log, log.contains("ywamount=99"));
        // The button turns enabled again once the purchase ends unpaid.
        assertTrue(AppRun.waitFor(pay::isEnabled));
        assertFalse(detail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void aPagesChargeCallOpensThePaySdkWhoseChosenChannelEndsUnpaid() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main, "13800138003");
        // 签到 opens its page in the app's browser, which hands the page the app's bridge; the page calls goToCharge.
        MainTabsAccountTest.row(main, "签到").performClick();
        AppRun.idle();
        // The row's link is delivered to the main screen, which opens the page in the app's
        // browser.
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRun.idle();
        QDBrowserActivity page = AppRun.next(QDBrowserActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        ((QidianPlugin) shadowOf(webView).getJavascriptInterface("QidianPlugin")).goToCharge();
        // A one-element array lets the lambda hand back the opened screen, since a lambda cannot
        // assign a local variable.
        YWPayDetailActivity[] opened = new YWPayDetailActivity[1];
        // The pay SDK asks for its settings as its screen opens, so the screen is taken while the
        // output is captured.
        String settings = serverLog(() -> opened[0] = AppRun.next(YWPayDetailActivity.class), "GET /ajax/sdk/getsetting");
        // The pay SDK is handed the user's guid (not the sign-in token).
        assertTrue(settings, settings.contains("userGuid=" + QDUserManager.getInstance().getGUID() + "}"));
        YWPayDetailActivity detail = opened[0];
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "支付宝") != null && AppRun.findText(detail, "3000") != null));
        AppRun.screenshot(detail, "paysdk-detail");

        // Tapping the detail info closes the detail screen and opens the channel list.
        detail.findViewById(ResourceIds.Id.layoutDetailInfo).performClick();
        assertTrue(detail.isFinishing());
        YWPayChannelsActivity channels = AppRun.next(YWPayChannelsActivity.class);
        assertNotNull(AppRun.findText(channels, "支付宝"));
        View google = AppRun.findText(channels, "Google Play");
        AppRun.screenshot(channels, "paysdk-channels");
        // Climbs from the channel's text to the ancestor that carries an Integer tag, the row that
        // takes the click.
        while (!(google.getTag() instanceof Integer)) {
            google = (View) google.getParent();
        }
        google.performClick();
        // Choosing a channel opens a new detail screen for it.
        YWPayDetailActivity chosen = AppRun.next(YWPayDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(chosen, "Google Play") != null && AppRun.findText(chosen, "9.99") != null));

        // The order is placed; nothing pays it: the detail stays open, its pay button ready again.
        String log = serverLog(chosen.findViewById(ResourceIds.Id.btnPay)::performClick, "POST /ajax/sdk/placeorder");
        // The order names the chosen channel's id.
        assertTrue(log, log.contains("channelId=22"));
        // The pay button turns enabled again once the order ends unpaid.
        assertTrue(AppRun.waitFor(() -> chosen.findViewById(ResourceIds.Id.btnPay).isEnabled()));
        AppRun.screenshot(chosen, "paysdk-unpaid");
        assertFalse(chosen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chosen).getResultCode());
    }
}
