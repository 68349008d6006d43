/*
 * Checks the red packet screens end to end: the square reached from the store, a book's panel,
 * sending an ordinary or on-the-hour packet, the user's own packets, and the rank screens. Three
 * helpers are shared with other tests. tap climbs to a clickable ancestor. tapLater clears
 * ClickUtil's repeat guard. shoot renders a dialog's window over several frames. Dialogs are
 * always read as the latest one Robolectric recorded, and a wait compares identity so that a
 * confirm dialog is not mistaken for its answer.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Red packets: the square from the store's 红包 entry, with the on-the-hour entry and the stand-in's red packets;
 * the ranks of books and of senders, week and all time; sending, with its help page and confirm.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPacketsTest {
    /** A tap on a word reaches the row or button that holds it. */
    static void tap(android.view.View view) {
        // Climbs parents until a clickable view or the root; if none is clickable, performClick
        // runs on the topmost view reached.
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first search for a TextView whose text contains the string; visibility is not checked,
     * so hidden views also count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps within half a second of the last one are dropped; the last tap's time is static and outlives an earlier test. */
    static void tapLater() throws Exception {
        // Reflection writes 0 into the static lastClickTime, so the next tap counts as long after
        // the last one whatever the clock reads; a renamed field fails with NoSuchFieldException.
        java.lang.reflect.Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @Test
    public void theSquareOpensFromTheStoreAndListsTheRedPackets() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "红包") != null));
        RedPacketsTest.tap(AppRun.findText(main, "红包"));

        HongBaoSquareActivity square = AppRun.next(HongBaoSquareActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "桃花开了") != null));
        assertNotNull(AppRun.findText(square, "星河剑途"));
        // The amount shows with a thousands separator, so the check also covers its formatting.
        assertNotNull(AppRun.findText(square, "10,000"));
        AppRun.screenshot(square, "hongbao-square");
    }

    /** The book detail's 月票 opens the book's interaction panel; its 红包 tab lists the book's red packets. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aBooksRedPacketsShowInItsPanel() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(detail, "星河剑途")));
        tapLater();
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        View window = panel.getWindow().getDecorView();
        // The 红包 tab is tapped through its clickable ancestor, then the panel is waited on.
        tap(window.findViewById(R.id.interaction_hb));
        AppRun.idle();
        assertTrue(AppRun.waitFor(() -> shows(window, "书友小安")));
        assertTrue(shows(window, "青岚"));
        // 林晚 must be absent, so the panel lists only some of the square's packets, not all of
        // them.
        assertTrue(!shows(window, "林晚"));
        shoot(window, "hongbao-book-panel");
    }

    /**
     * 发红包 on a book's panel (signed in): the kinds of red packet, an ordinary one with its count and points, and
     * the send ends at the stand-in's answer: nothing is paid in, so no money moves.
     */
    @Test
    public void sendingAnOrdinaryRedPacketEndsAtTheStandInsAnswer() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(detail, "星河剑途")));
        tapLater();
        detail.findViewById(R.id.yuepiaoLayout).performClick();
        AppRun.idle();
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(panel.findViewById(R.id.interaction_hb));
        AppRun.idle();
        tapLater();
        // tapLater before every tap that follows another within half a second, or ClickUtil drops
        // it.
        tap(panel.findViewById(R.id.sendHongbaoTv));
        AppRun.idle();
        ChooseHongbaoTypeActivity kinds = AppRun.next(ChooseHongbaoTypeActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(kinds, kinds.getString(R.string.putonghongbao)) != null));
        AppRun.screenshot(kinds, "hongbao-kinds");
        // 帮助 opens the red packets' help page.
        tapLater();
        kinds.findViewById(R.id.tvRightBtn).performClick();
        QDBrowserActivity help = AppRun.next(QDBrowserActivity.class);
        // The help page's shown content must mention 月票红包.
        assertTrue(DailyJobsTest.showPage(help).contains("月票红包"));
        AppRun.screenshot(help, "hongbao-help");
        tapLater();
        tap(AppRun.findText(kinds, kinds.getString(R.string.putonghongbao)));
        SendHongBaoActivity send = AppRun.next(SendHongBaoActivity.class);
        // The rules and a blessing from the stand-in's words.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(send, "红包个数") != null
                && ((TextView) send.findViewById(R.id.send_word)).getText().length() > 0));
        ((TextView) send.findViewById(R.id.hongbao_num)).setText("10");
        ((TextView) send.findViewById(R.id.total_sum)).setText("200");
        // Ten packets sharing 200 points are typed into the two fields before the screenshot.
        AppRun.idle();
        AppRun.screenshot(send, "hongbao-send-ordinary");
        tapLater();
        send.findViewById(R.id.tvRightBtn).performClick();
        assertTrue(DailyJobsTest.showPage(AppRun.next(QDBrowserActivity.class)).contains("月票红包"));
        tapLater();
        send.findViewById(R.id.send_hongbao).performClick();
        // The send raises a confirm dialog first; the wait matches its queren button by text.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ComicJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), send.getString(R.string.queren)) != null));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        tap(ComicJobsTest.find(confirm.getWindow().getDecorView(), send.getString(R.string.queren)));
        // The answer is a new dialog, so the wait first rules out the confirm itself and then
        // reads the balance text.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前余额 0 点")));
        shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "hongbao-send-ordinary-answer");
    }

    /** Draws a dialog's window as the device shows it (at least 720 wide) into target/screens/NAME.png, after the frames that end a page's slide. */
    static void shoot(View window, String name) throws Exception {
        // A dialog that sizes itself is laid out 720 wide, as tall as its content.
        boolean fit = window.getWidth() < 720;
        // Draws five frames 100 ms of looper time apart and keeps only the last bitmap, so a
        // sliding page has settled before the one that is saved.
        android.graphics.Bitmap bitmap = null;
        for (int frame = 0; frame < 5; frame++) {
            // A narrower dialog is measured exactly 720 wide and at most 1280 tall on every frame,
            // since its content may change size between frames.
            if (fit) {
                window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            }
            bitmap = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            window.draw(new android.graphics.Canvas(bitmap));
            // No idle after the fifth draw, so the saved bitmap is the one just drawn.
            if (frame < 4) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        // Written to target/screens, which must already exist.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 我的 on the square (signed in): the red packets received, with their senders, and on the next page those sent. */
    @Test
    public void myRedPacketsListTheReceivedAndTheSentOnes() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "红包") != null));
        tap(AppRun.findText(main, "红包"));
        HongBaoSquareActivity square = AppRun.next(HongBaoSquareActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(square, "桃花开了") != null));
        tapLater();
        tap(AppRun.findText(square, square.getString(R.string.minebar)));
        MyHongBaoActivity mine = AppRun.next(MyHongBaoActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "来自青岚") != null));
        assertNotNull(AppRun.findText(mine, "共2个红包"));
        assertNotNull(AppRun.findText(mine, "+36"));
        AppRun.screenshot(mine, "hongbao-mine-received");

        // A swipe to the sent ones.
        View page = AppRun.findText(mine, "来自青岚");
        // Climbs from a row's text to the enclosing ViewPager; setCurrentItem(1) selects the
        // second page, as a swipe would.
        while (!(page instanceof android.support.v4.view.ViewPager)) {
            page = (View) page.getParent();
        }
        ((android.support.v4.view.ViewPager) page).setCurrentItem(1);
        // The second page must show a sent total of -200 and a count of one.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "-200") != null));
        assertNotNull(AppRun.findText(mine, "共1个红包"));
        AppRun.screenshot(mine, "hongbao-mine-sent");
    }

    @Test
    public void theRanksOrderBooksAndSendersByTheAmountOfTheirRedPackets() throws Exception {
        MainGroupActivity main = AppRun.start();
        // The rank screens open from deep links; each AppRun.next takes the screen its link
        // started.
        DeepLinkRouter.updateConfig(main, Uri.parse("QDReader://HongBaoSquare/BookTop"));
        HongBaoBookTopActivity books = AppRun.next(HongBaoBookTopActivity.class);
        // Rows are prefixed with their rank and a dot, so 1. and 3. check the order by amount.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(books, "1. 星河剑途") != null));
        assertNotNull(AppRun.findText(books, "3. 月光咖啡馆"));
        AppRun.screenshot(books, "hongbao-book-top");

        DeepLinkRouter.updateConfig(main, Uri.parse("QDReader://HongBaoSquare/RichTop"));
        HongBaoRichTopActivity senders = AppRun.next(HongBaoRichTopActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(senders, "青岚") != null));
        TextView first = AppRun.findText(senders, "1,000");
        assertNotNull(first);
        AppRun.screenshot(senders, "hongbao-rich-top");
        assertEquals(senders.getString(R.string.title_rich_top), ((TextView) senders.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void sendingOneEndsAtTheStandInsAnswerAndMovesNoMoney() throws Exception {
        MainGroupActivity main = AppRun.start();
        MessagesTest.signIn(main);
        // openHourSquare brings up the on-the-hour square, whose tvBtn starts the send screen.
        HourHongBaoSquareActivity hour = WebPagesTest.openHourSquare(main);
        tapLater();
        hour.findViewById(R.id.tvBtn).performClick();
        SendHourHongBaoActivity send = AppRun.next(SendHourHongBaoActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(send, "10,000") != null));

        // The book: the picker hands back the one the user chose.
        tapLater();
        send.findViewById(R.id.layoutBook).performClick();
        // getNextStartedActivityForResult returns the picker's intent, and receiveResult answers
        // it with result code 1011 and book 1001 by id and name, which the send screen then shows.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(QDBookListAddBookActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(send).receiveResult(pick, 1011, new Intent().putExtra("BookId", 1001L).putExtra("BookName", "星河剑途"));
        assertNotNull(AppRun.findText(send, "星河剑途"));
        AppRun.screenshot(send, "hongbao-send");

        tapLater();
        // The first preset; its confirm reads as 10 packets totalling 1000.
        send.findViewById(R.id.layoutNormal1).performClick();
        AppRun.idle();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定发出10个红包，共1000？"));
        shoot(confirm.getWindow().getDecorView(), "hongbao-send-confirm");
        confirm.findViewById(R.id.btnRight).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前余额 0 点")));
        android.app.Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        View window = answer.getWindow().getDecorView();
        // Laid out 720 wide like shoot, but drawn once with no frames waited, straight to
        // hongbao-send-answer.png under target/screens.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/hongbao-send-answer.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
