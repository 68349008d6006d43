package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.other.QidianPlugin;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

/**
 * Web pages: the on-the-hour square's rule page opens in the app's browser from the stand-in; its links and the
 * JS bridge's calls (open a book, share, log in) reach their screens. Robolectric's WebView runs no page: the test
 * does what the WebView would, fetching the page it was asked for and handing its title, links and bridge calls to
 * the clients that the browser set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
    /** The page as the stand-in serves it; it speaks plain HTTP, where the browser asks for https (openBrowser's rule). */
    private static String fetch(String url) throws Exception {
        // Only the leading https: becomes http:; host and path stay as they are, and any status
        // other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The body is decoded as UTF-8, so the Chinese title and the page's link and bridge
            // text compare as written.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** From the app's start: store, 红包, the square's 整点红包 entry, the hour square's 规则: the rule page. */
    private static QDBrowserActivity openRulePage() throws Exception {
        HourHongBaoSquareActivity hour = openHourSquare(AppRun.start());
        RedPacketsTest.tapLater();
        // tvRightBtn is the hour square's title-bar button that opens the rule page in the
        // browser.
        hour.findViewById(R.id.tvRightBtn).performClick();
        return AppRun.next(QDBrowserActivity.class);
    }

    /** Store, 红包, the square's 整点红包 entry: the on-the-hour square. */
    static HourHongBaoSquareActivity openHourSquare(MainGroupActivity main) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The store tab's content loads later, so the 红包 entry is waited for before
        // RedPacketsTest.tap hits it.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "红包") != null));
        RedPacketsTest.tap(AppRun.findText(main, "红包"));
        HongBaoSquareActivity square = AppRun.next(HongBaoSquareActivity.class);
        // The hour entry can exist before it is shown, so the wait requires the view to be both
        // present and shown before it is clicked.
        assertTrue(AppRun.waitFor(() -> square.findViewById(R.id.layoutHourHongBao) != null
                && square.findViewById(R.id.layoutHourHongBao).isShown()));
        square.findViewById(R.id.layoutHourHongBao).performClick();

        HourHongBaoSquareActivity hour = AppRun.next(HourHongBaoSquareActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(hour, "桃花渡") != null));
        AppRun.screenshot(hour, "hongbao-hour-square");
        return hour;
    }

    @Test
    public void theRulePageOpensFromTheStandInAndItsLinksReachTheRanks() throws Exception {
        QDBrowserActivity browser = openRulePage();
        WebView webView = browser.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the end of the path is checked; the host part depends on the server URL the app was
        // given.
        assertTrue(url, url.endsWith("statics/hongbao/rule.html"));
        String page = fetch(url);
        // The first title element's text, here 整点红包规则, is what a browser would pass to
        // onReceivedTitle.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        assertTrue(title.find());
        // Both callbacks are delivered as a WebView would deliver them; idling lets the activity
        // put the title into browser_title.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        AppRun.idle();
        assertEquals("整点红包规则", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        AppRun.screenshot(browser, "web-rule-page");

        Matcher link = Pattern.compile("href=\"(QDReader://HongBaoSquare/RichTop)\"").matcher(page);
        assertTrue(link.find());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        HongBaoRichTopActivity rich = AppRun.next(HongBaoRichTopActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(rich, "青岚") != null));
        AppRun.screenshot(rich, "hongbao-rich-top");
    }

    @Test
    public void aLanguageChangeClearsTheWebCacheOfTheNextPageOnly() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The reader changes the app's language: the app starts again at 我.
        main.onChanged();
        HourHongBaoSquareActivity hour = openHourSquare(AppRun.next(MainGroupActivity.class));
        RedPacketsTest.tapLater();
        hour.findViewById(R.id.tvRightBtn).performClick();
        QDBrowserActivity browser = AppRun.next(QDBrowserActivity.class);
        // The first browser opened after the change must have cleared its WebView cache.
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.webView)).wasClearCacheCalled());
        // The page opened again keeps its cache, history and form data.
        QDBrowserActivity again = (QDBrowserActivity) AppRun.open(browser.getIntent());
        assertFalse(shadowOf((WebView) again.findViewById(R.id.webView)).wasClearCacheCalled());
    }

    /**
     * Fixes the screen at 360 by 640 dp, xhdpi, for this test's reader page and screenshots.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theBridgeCallsOfThePageReachTheirScreens() throws Exception {
        QDBrowserActivity browser = openRulePage();
        WebView webView = browser.findViewById(R.id.webView);
        String page = fetch(shadowOf(webView).getLastLoadedUrl());
        Matcher calls = Pattern.compile("console\\.log\\('(jsbridge://app/(\\w+)\\?[^']*)'\\)").matcher(page);

        assertTrue(calls.find());
        assertEquals("openBook", calls.group(2));
        // Returning true means the chrome client took the message as a bridge call and not as
        // plain console output.
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(calls.group(1), "", 0, ConsoleMessage.MessageLevel.LOG)));
        Intent read = shadowOf(browser.getApplication()).getNextStartedActivity();
        assertEquals(QDReaderActivity.class.getName(), read.getComponent().getClassName());
        // The openBook call carries book 1001, which must reach the reader as its QDBookId extra.
        assertEquals(1001L, read.getLongExtra("QDBookId", 0));
        // The book is not on the new user's shelf: the reader asks the server for it and shows its first page.
        ActivityController<QDReaderActivity> reader = Robolectric.buildActivity(QDReaderActivity.class, read).setup();
        assertTrue(AppRun.waitFor(() -> reader.get().readerView != null
                && ((ReaderView) reader.get().readerView).getCurrentPageInfo() != null
                && ((ReaderView) reader.get().readerView).getCurrentPageInfo().getPageType() == QDRichPageType.PAGE_TYPE_COPYRIGHT
                && reader.get().findViewById(R.id.loading_layout).getVisibility() == android.view.View.GONE));
        // The first time the reader shows its guide over the page; the user taps it away.
        reader.get().findViewById(R.id.new_user_guide_layout).performClick();
        // Its card draws once the cover's text has come.
        assertTrue(AppRun.waitFor(() -> QDBookDetailActivityTest.showsMarks(reader.get().readerView)));
        AppRun.screenshot(reader.get(), "web-bridge-book");
        reader.pause().stop().destroy();

        assertTrue(calls.find());
        assertEquals("share", calls.group(2));
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(calls.group(1), "", 0, ConsoleMessage.MessageLevel.LOG)));
        // The share call shows a dialog instead of starting an activity; it must hold
        // shareContainer and is dismissed before the login call.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.shareContainer));
        share.dismiss();

        assertTrue(calls.find());
        assertEquals("openLogin", calls.group(2));
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(calls.group(1), "", 0, ConsoleMessage.MessageLevel.LOG)));
        QDLoginActivity login = AppRun.next(QDLoginActivity.class);
        assertNotNull(login);
        AppRun.screenshot(login, "web-bridge-login");
    }

    @Test
    public void aPagesCallForItsHeaderGetsTheHeaderField() throws Exception {
        QDBrowserActivity browser = openRulePage();
        WebView webView = browser.findViewById(R.id.webView);
        // A device bridge call names a JS callback and its id in the p parameter; the answer comes
        // back as a javascript: URL loaded into the WebView.
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "jsbridge://device/header?p={\"callback\":\"onHeader\",\"callbackId\":1}", "", 0, ConsoleMessage.MessageLevel.LOG)));
        AppRun.idle();
        String script = shadowOf(webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onHeader("));
        // The argument is cut out between javascript:onHeader( and the last two characters, e.g.
        // javascript:onHeader({...}); gives {...}, and its data object must hold a header field.
        org.json.JSONObject data = new org.json.JSONObject(script.substring("javascript:onHeader(".length(), script.length() - 2)).getJSONObject("data");
        assertTrue(String.valueOf(data.names()), data.has("header"));
    }

    @Test
    public void aPagesCallForANewRoleStoryOpensTheContribution() throws Exception {
        QDBrowserActivity browser = openRulePage();
        WebView webView = browser.findViewById(R.id.webView);
        // A new story: the page names the book and the role and no story.
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "jsbridge://app/RoleStoryContribute?p={\"query\":{\"bookId\":1001,\"roleId\":1}}", "", 0, ConsoleMessage.MessageLevel.LOG)));
        // With no storyId in the query the contribution screen gets storyId 0; the -1 default
        // would show up if the extra were missing.
        Intent contribute = shadowOf(browser.getApplication()).getNextStartedActivity();
        assertNotNull(contribute);
        assertEquals(QDRoleStoryContributeActivity.class.getName(), contribute.getComponent().getClassName());
        assertEquals(0L, contribute.getLongExtra("storyId", -1L));
    }

    @Test
    public void aPagesGoToOpensOnlyAScreenThatTheAppsLinksOpenByName() throws Exception {
        QDBrowserActivity browser = openRulePage();
        WebView webView = browser.findViewById(R.id.webView);
        // The browser registered this object under the name QidianPlugin for the page's
        // JavaScript; its methods are called directly here.
        QidianPlugin plugin = (QidianPlugin) shadowOf(webView).getJavascriptInterface("QidianPlugin");
        plugin.GoTo(MsgListActivity.class.getName(), "{}");
        // MsgListActivity, a screen the app's links open by name, starts; AboutActivity starts
        // nothing, so no intent follows it.
        assertEquals(MsgListActivity.class.getName(), shadowOf(browser.getApplication()).getNextStartedActivity().getComponent().getClassName());
        plugin.GoTo(AboutActivity.class.getName(), "{}");
        assertNull(shadowOf(browser.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPagesStartPackageSkipsAnExtraThatIsNotANumberAndStillLaunches() throws Exception {
        QDBrowserActivity browser = openRulePage();
        QidianPlugin plugin = (QidianPlugin) shadowOf((WebView) browser.findViewById(R.id.webView)).getJavascriptInterface("QidianPlugin");
        // count, prefixed I., is expected as a number and abc is not, so it is left out; from,
        // prefixed S., is kept as the string web, and the package's launch intent still starts.
        plugin.startPackage(browser.getPackageName(), "I.count=abc&S.from=web");
        Intent launch = shadowOf(browser.getApplication()).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals("web", launch.getStringExtra("from"));
        assertFalse(launch.hasExtra("count"));
    }

    @Test
    public void aTabPagesLeftAndRightButtonsGoToTheirOwnSides() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The tab browser is opened straight from an intent carrying the rule page's URL under
        // Url; both button setters get a null second argument.
        TabBrowserActivity tab = (TabBrowserActivity) AppRun.open(new Intent(main, TabBrowserActivity.class)
                .putExtra("Url", AppServer.url() + "statics/hongbao/rule.html"));
        tab.setRightButton(new JSONObject("{\"text\":\"规则\"}"), null);
        tab.setLeftButton(new JSONObject("{\"text\":\"关闭\"}"), null);
        // The right text must land on the title's right button and the left text on its back text,
        // not the other way round.
        assertEquals("规则", tab.titleView.rightView.getRightBtn().getText().toString());
        assertEquals("关闭", tab.titleView.leftView.getBackTv().getText().toString());
    }
}
