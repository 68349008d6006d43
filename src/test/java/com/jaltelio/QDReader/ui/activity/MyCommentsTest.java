/*
 * Signs a reader in, opens 我的评论 from the account page and waits for the list of commented books to
 * load. It then taps one title and checks that the detail screen shows that book's comment and its
 * chapter. AppRun.next picks up each screen the previous tap started.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The signed-in reader's own comments from the 我 page: the books commented on, then one book's comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCommentsTest {
    @Test
    public void myCommentsOpenFromTheAccountPage() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // MainTabsAccountTest.row finds the account-page row by its label.
        MainTabsAccountTest.row(main, "我的评论").performClick();

        MyCommentListActivity books = AppRun.next(MyCommentListActivity.class);
        // The list loads asynchronously, so only the first title is waited for.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(books, "长街灯火") != null));
        assertTrue(AppRun.findText(books, "星河剑途") != null);
        AppRun.screenshot(books, "my-comments");

        AppRun.tap(books, "星河剑途");
        MyCommentDetailActivity comments = AppRun.next(MyCommentDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "削枝老人这一招，原来是在教他收剑。") != null));
        assertTrue(AppRun.findText(comments, "第二章 一根树枝") != null);
        AppRun.screenshot(comments, "my-comments-book");
    }
}
