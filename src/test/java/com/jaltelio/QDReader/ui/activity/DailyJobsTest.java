package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Daily screens from the app's start as a user goes: the shelf's daily reading card and its list, the 我 page's
 * tasks and a task's page, the check-in page and the game it links to, and a page's call to a book's interaction (its comments).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyJobsTest {
    /** Fetches a page as a WebView would; Robolectric's WebView loads none. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8, which keeps the Chinese titles and
            // texts intact for the regex checks.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the browser's WebView would do: its page fetched from the stand-in (over plain HTTP), loaded and titled; returns the page. */
    static String showPage(QDBrowserActivity browser) throws Exception {
        WebView webView = browser.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = fetch(url.replaceFirst("^https:", "http:"));
        // "." does not match a line break, so the title must sit on one line; the greedy group
        // runs to the last "</title>" on that line.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        assertTrue(page, title.find());
        // Finishing the page and then reporting its title is the order a WebView uses; the app's
        // title bar reacts to the title callback.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        AppRun.idle();
        assertEquals(title.group(1), ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        return page;
    }

    /** 我 (signed in), a row that the app routes through its main screen, and the screen it leads to. */
    private static <T extends Activity> T openRow(String row, Class<T> screen) throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138010");
        return ChargeTest.openRow(main, row, screen);
    }

    @Test
    public void theShelfsDailyReadingCardOpensTheDailyList() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        // The card heads the shelf's grid.
        ShelfReaderTest.shelfMenu(main, 2);
        // The card shows one of the stand-in's recommendations, algorithmic ones: it leads to the list.
        TextView card = main.findViewById(R.id.txvBookName);
        // Any of the three recommended books passes, since the card shows just one of them; the
        // card must also be on screen.
        assertTrue(AppRun.waitFor(() -> card.isShown() && java.util.Arrays.asList("星河剑途", "桃花渡", "长街灯火")
                .contains(card.getText().toString())));
        AppRun.screenshot(main, "daily-shelf");
        main.findViewById(R.id.layoutDailyReading).performClick();
        DailyReadingActivity daily = AppRun.next(DailyReadingActivity.class);
        AppRun.waitFor(() -> AppRun.findText(daily, "长街灯火") != null);
        AppRun.screenshot(daily, "daily-reading");
        // Each book of the daily list must appear, so the list shows all the recommendations and
        // not only the one on the card.
        for (String book : new String[]{"星河剑途", "桃花渡", "长街灯火"}) {
            assertTrue(book, AppRun.waitFor(() -> AppRun.findText(daily, book) != null));
        }
        AppRun.screenshot(daily, "daily-reading");
    }

    @Test
    public void theTasksOfTheSignedInUserAreListed() throws Exception {
        UserTaskActivity tasks = openRow("任务", UserTaskActivity.class);
        boolean shown = AppRun.waitFor(() -> AppRun.findText(tasks, "阅读30分钟") != null);
        AppRun.screenshot(tasks, "daily-tasks");
        assertTrue(shown);

        // A task's row opens the task's page.
        AppRun.tap(tasks, "阅读30分钟");
        QDBrowserActivity page = AppRun.next(QDBrowserActivity.class);
        assertTrue(showPage(page).contains("今日阅读满30分钟"));
        assertEquals("阅读30分钟", ((TextView) page.findViewById(R.id.browser_title)).getText().toString());
        AppRun.screenshot(page, "daily-task-page");
    }

    @Test
    public void theCheckInPageLinksTheGameWhichOpensOverPlainHttp() throws Exception {
        openGame();
    }

    /** The game's page calls for its pay window, which opens in the game pay browser with the pay page. */
    @Test
    public void theGamesPayWindowOpensFromItsPage() throws Exception {
        GameBrowserActivity browser = openGame();
        WebView gameView = browser.findViewById(R.id.webView);
        // Finds the pay-window call that the game page writes with console.log; the group stops at
        // the closing quote, so it holds only the jsbridge URL.
        Matcher call = Pattern.compile("console\\.log\\('(jsbridge://JSGame/openNewWindow\\?[^']*)'\\)")
                .matcher(fetch(shadowOf(gameView).getLastLoadedUrl()));
        assertTrue(call.find());
        // Feeding the call in as a console message is how the page would reach the app's bridge; a
        // true result means the client took the message.
        assertTrue(shadowOf(gameView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(call.group(1), "", 0, ConsoleMessage.MessageLevel.LOG)));
        GamePayBrowserActivity pay = AppRun.next(GamePayBrowserActivity.class);
        WebView payView = pay.findViewById(R.id.webView);
        String payUrl = shadowOf(payView).getLastLoadedUrl();
        assertTrue(payUrl, payUrl.endsWith("statics/game/pay.html"));
        // The pay page is asked for over https, so it is fetched over HTTP like the other pages.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(fetch(payUrl.replaceFirst("^https:", "http:")));
        assertTrue(title.find());
        shadowOf(payView).getWebViewClient().onPageFinished(payView, payUrl);
        shadowOf(payView).getWebChromeClient().onReceivedTitle(payView, title.group(1));
        AppRun.idle();
        assertEquals("星河小游戏 充值", ((TextView) pay.findViewById(R.id.browser_title)).getText().toString());
        AppRun.screenshot(pay, "daily-game-pay");
    }

    /** 我's 签到 page, its game link, and the game's page in the game browser. */
    private static GameBrowserActivity openGame() throws Exception {
        QDBrowserActivity page = openRow("签到", QDBrowserActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        // The browser asks for https (openBrowser's rule); the stand-in speaks plain HTTP.
        String html = fetch(shadowOf(webView).getLastLoadedUrl().replaceFirst("^https:", "http:"));
        Matcher game = Pattern.compile("href=\"(QDGame://[^\"]+)\"").matcher(html);
        assertTrue(html, game.find());
        // A true result means the app took over the QDGame link itself, instead of letting the
        // WebView follow it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, game.group(1)));
        AppRun.idle();
        GameBrowserActivity browser = AppRun.next(GameBrowserActivity.class);
        WebView gameView = browser.findViewById(R.id.webView);
        // The game link's ishttps=false keeps the page on plain HTTP: it loads from the stand-in as it is.
        String gameUrl = shadowOf(gameView).getLastLoadedUrl();
        assertTrue(gameUrl, gameUrl.startsWith(AppServer.url() + "statics/game/"));
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(fetch(gameUrl));
        assertTrue(title.find());
        shadowOf(gameView).getWebViewClient().onPageFinished(gameView, gameUrl);
        shadowOf(gameView).getWebChromeClient().onReceivedTitle(gameView, title.group(1));
        AppRun.idle();
        assertEquals("星河小游戏", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        AppRun.screenshot(browser, "daily-game");
        return browser;
    }

    @Test
    public void aPagesCallToABooksInteractionOpensItsComments() throws Exception {
        QDBrowserActivity page = openRow("签到", QDBrowserActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        String html = fetch(shadowOf(webView).getLastLoadedUrl().replaceFirst("^https:", "http:"));
        // Same console.log route as the game's pay call, here carrying the app's openBookComments
        // bridge call.
        Matcher call = Pattern.compile("console\\.log\\('(jsbridge://app/openBookComments\\?[^']*)'\\)").matcher(html);
        assertTrue(html, call.find());
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(call.group(1), "", 0, ConsoleMessage.MessageLevel.LOG)));
        AppRun.idle();
        // The interaction entry hands the book on to its comments and closes.
        InteractionActivity interaction = AppRun.next(InteractionActivity.class);
        // The interaction screen only hands the book on: it must already be closing when the
        // comments list opens next.
        assertTrue(interaction.isFinishing());
        BookCommentListActivity comments = AppRun.next(BookCommentListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "树枝刺穿石头") != null));
        AppRun.screenshot(comments, "daily-interaction-comments");
    }
}
