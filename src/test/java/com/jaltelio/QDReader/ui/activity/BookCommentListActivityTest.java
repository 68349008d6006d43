/*
 * Opens a book's comments from its detail page and checks the list, a comment's replies, posting a
 * comment and a reply when signed in, and the refusal when signed out. Input screens hand their
 * result back through send, which passes the finished screen's result code and intent to the
 * caller with Robolectric, because no activity result is delivered by itself. The list and replies
 * screens must then show the posted text.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A book's comments from its detail page: the list, and a comment's replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCommentListActivityTest {
    @Test
    public void commentListAndReplies() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        // The detail's comment section must be loaded before its rlSection entry is clicked.
        assertTrue(StoreViews.shows(detail, "书评"));
        detail.findViewById(R.id.rlSection).performClick();
        BookCommentListActivity list = AppRun.next(BookCommentListActivity.class);
        assertTrue(StoreViews.shows(list, "树枝刺穿石头"));
        assertTrue(StoreViews.shows(list, "闻老人到底是什么来头"));
        AppRun.screenshot(list, "comment-list");

        StoreViews.tap(list, "树枝刺穿石头");
        BookCommentDetailActivity replies = AppRun.next(BookCommentDetailActivity.class);
        assertTrue(StoreViews.shows(replies, "同感，那一段我看了三遍。"));
        AppRun.screenshot(replies, "comment-replies");
    }

    /** Writes the text on an input screen, sends it and hands its result back to the screen that opened it. */
    private static void send(Activity input, String text, Activity caller) {
        ((EditText) input.findViewById(R.id.edittext)).setText(text);
        AppRun.idle();
        input.findViewById(R.id.submitBtn).performClick();
        // Waits until the input screen finishes, which it does after sending the text.
        assertTrue(AppRun.waitFor(input::isFinishing));
        // Robolectric does not route results between activities; receiveResult gives the caller
        // the input screen's result, matched to the request by the intent that started that
        // screen.
        shadowOf(caller).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppRun.idle();
    }

    @Test
    public void postingACommentAndAReplyWhenSignedIn() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900000212");
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(StoreViews.shows(detail, "书评"));
        detail.findViewById(R.id.rlSection).performClick();
        BookCommentListActivity list = AppRun.next(BookCommentListActivity.class);
        assertTrue(StoreViews.shows(list, "树枝刺穿石头"));
        list.findViewById(R.id.layoutSend).performClick();
        AppRun.idle();
        // The deliver screen was started by the list, so the result goes back to the list, which
        // must then show the new comment.
        send(AppRun.next(BookCommentDeliverActivity.class), "剑意一章比一章写得好", list);
        assertTrue(StoreViews.shows(list, "剑意一章比一章写得好"));
        AppRun.screenshot(list, "comment-posted");

        StoreViews.tap(list, "剑意一章比一章写得好");
        BookCommentDetailActivity replies = AppRun.next(BookCommentDetailActivity.class);
        assertTrue(StoreViews.shows(replies, "剑意一章比一章写得好"));
        replies.findViewById(R.id.vSend).performClick();
        AppRun.idle();
        // The reply screen was started by the replies screen, so its result goes back there.
        send(AppRun.next(BookCommentReplyActivity.class), "同意，最新一章尤其好", replies);
        assertTrue(StoreViews.shows(replies, "同意，最新一章尤其好"));
        AppRun.screenshot(replies, "comment-reply-posted");
    }

    @Test
    public void commentingSignedOutIsRefusedWithTheServersWord() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(StoreViews.shows(detail, "书评"));
        detail.findViewById(R.id.rlSection).performClick();
        BookCommentListActivity list = AppRun.next(BookCommentListActivity.class);
        assertTrue(StoreViews.shows(list, "树枝刺穿石头"));
        // Cleared so that only a toast from this tap counts.
        ShadowToast.reset();
        list.findViewById(R.id.layoutSend).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Besides the refusal toast, the list must start no input screen.
        assertNull("no input screen", shadowOf(list).getNextStartedActivity());
    }
}
