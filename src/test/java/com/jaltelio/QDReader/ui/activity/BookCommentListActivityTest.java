package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A book's comments from its detail page: the list, and a comment's replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCommentListActivityTest {
    @Test
    public void commentListAndReplies() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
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
}
