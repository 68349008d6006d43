/*
 * Robolectric tests, run with the default screen, that reach the community screens from the places
 * the app links them: a book's honours, fans, roles and author from its detail page; the column
 * square and a column from the store; a reader's dynamics, followed people and posts from the 我
 * page; and posts and book-list updates from the message centre. Each test opens a screen, takes
 * the started activity with AppRun.next, checks its texts with StoreViews.shows and saves a
 * screenshot. Links on the 我 page are started as intents, which the tests hand to main.onNewIntent
 * so that the main screen routes them. One test swaps the favoruser route and restores it in
 * finally.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Community pages, each from where the app links it: a book's honours, fans, roles and author from its detail page;
 * the special columns from the store's entry; a reader's dynamics from the 我 page, each opening as a micro-blog post.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    @Test
    public void aBooksHonoursOpenFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        assertTrue(StoreViews.shows(detail, detail.getString(R.string.zuopinrongyu)));
        // The honours row is clicked by its layout id, not by its text.
        detail.findViewById(R.id.honourLayout).performClick();

        BookHonorListActivity honours = AppRun.next(BookHonorListActivity.class);
        assertTrue(StoreViews.shows(honours, "月票榜冠军"));
        assertTrue(StoreViews.shows(honours, "首订破千"));
        assertTrue(StoreViews.shows(honours, "收藏破十万"));
        AppRun.screenshot(honours, "book-honours");
    }

    @Test
    public void aBooksFansListOpensFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        // The expected label is the fan count 4 joined to the fans string resource.
        assertTrue(StoreViews.shows(detail, "4" + detail.getString(R.string.showbook_fensi)));
        detail.findViewById(R.id.fansLayout).performClick();

        FansListActivity fans = AppRun.next(FansListActivity.class);
        assertTrue(StoreViews.shows(fans, "星河夜读"));
        // The fan's value is expected in grouped form, 52,000.
        assertTrue(StoreViews.shows(fans, "52,000"));
        // This test never signs in, so the list must show the signed-out line.
        assertTrue(StoreViews.shows(fans, fans.getString(R.string.fanci_unlogin)));
        AppRun.screenshot(fans, "book-fans");
    }

    @Test
    public void aBooksRolesOpenFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        // The roles list is opened from the title row inside the detail's role view.
        detail.findViewById(R.id.bookRoleView).findViewById(R.id.rl_title).performClick();

        BookRoleListActivity roles = AppRun.next(BookRoleListActivity.class);
        assertTrue(StoreViews.shows(roles, "削枝老人"));
        // The role's tags are expected joined as one text, 大师姐 / 冷面.
        assertTrue(StoreViews.shows(roles, "大师姐 / 冷面"));
        AppRun.screenshot(roles, "book-roles");

        // Tapping a role in the list opens that role's own detail.
        StoreViews.tap(roles, "苏璃");
        BookRoleDetailActivity role = AppRun.next(BookRoleDetailActivity.class);
        assertTrue(StoreViews.shows(role, "剑脉大师姐，冷面热心。"));
        assertTrue(StoreViews.shows(role, "冷面"));
        AppRun.screenshot(role, "book-role");
    }

    @Test
    public void anAuthorsPageOpensFromTheBooksDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        detail.findViewById(R.id.authorLayout).performClick();

        QDHomePageInfoActivity author = AppRun.next(QDHomePageInfoActivity.class);
        assertTrue(StoreViews.shows(author, "青岚"));
        assertTrue(StoreViews.shows(author, "写剑写星河"));
        assertTrue(StoreViews.shows(author, "星河剑途"));
        AppRun.screenshot(author, "author-page");
    }

    @Test
    public void theColumnSquareOpensFromTheStoresEntry() throws Exception {
        MainGroupActivity main = openStore();
        // The store page is reached through openStore, and its 专栏 entry opens the column square.
        StoreViews.tap(main, "专栏");

        SpecialColumnSquareActivity square = AppRun.next(SpecialColumnSquareActivity.class);
        assertTrue(StoreViews.shows(square, "写《星河剑途》的第一年"));
        assertTrue(StoreViews.shows(square, "星河夜读"));
        AppRun.screenshot(square, "column-square");

        // A column in the square opens its detail, which must also name the book 星河剑途.
        StoreViews.tap(square, "星河剑脉的修行体系梳理");
        SpecialColumnDetailActivity column = AppRun.next(SpecialColumnDetailActivity.class);
        assertTrue(StoreViews.shows(column, "引气、凝星、化河三大境界"));
        assertTrue(StoreViews.shows(column, "书中最爱的角色"));
        assertTrue(StoreViews.shows(column, "星河剑途"));
        AppRun.screenshot(column, "column-detail");
    }

    @Test
    public void aReadersDynamicsAndAPostOpenFromTheAccountPage() throws Exception {
        // openPost signs in and walks from the 我 page through the dynamics list to the first
        // dynamic.
        MicroBlogTrendDetailActivity post = openPost();
        assertTrue(StoreViews.shows(post, "剑在手里，也在心里"));
        assertTrue(StoreViews.shows(post, "谢谢喜欢，这句话是我父亲说过的。"));
        assertTrue(StoreViews.shows(post, "星河夜读"));
        AppRun.screenshot(post, "microblog-post");
    }

    @Test
    public void aCommentOnAPostReachesTheServerAndShows() throws Exception {
        MicroBlogTrendDetailActivity post = openPost();
        // vSend opens the comment editor for the post.
        post.findViewById(R.id.vSend).performClick();
        MicroBlogTrendCommentDeliverActivity deliver = AppRun.next(MicroBlogTrendCommentDeliverActivity.class);
        ((EditText) deliver.findViewById(R.id.edittext)).setText("这一章我也看哭了");
        AppRun.screenshot(deliver, "microblog-comment");
        deliver.findViewById(R.id.submitBtn).performClick();
        // The editor finishing is the sign that the submit went through.
        assertTrue(AppRun.waitFor(deliver::isFinishing));

        // The post takes the result and loads again: the comment is the stand-in's now.
        shadowOf(post).receiveResult(deliver.getIntent(), shadowOf(deliver).getResultCode(), null);
        // After receiving the editor's result the post loads again, and the test waits for the
        // comment to show in the reloaded content.
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(post, "这一章我也看哭了")));
        AppRun.screenshot(post, "microblog-commented");
    }

    @Test
    public void aReplyToADynamicOpensItsFeedFromTheMessageCentre() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // The message service is bound before the message centre opens, so its conversations can
        // load.
        MessagesTest.bindMessageService();
        MsgListActivity list = MessagesTest.openMessageCentre(main);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "同感！") != null));
        // A reply to a dynamic in the message centre opens the feed detail, which shows both the
        // dynamic and its reply.
        AppRun.tap(list, "同感！");

        MicroBlogFeedDetailActivity feed = AppRun.next(MicroBlogFeedDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(feed, "剑在手里，也在心里")));
        assertTrue(StoreViews.shows(feed, "谢谢喜欢，这句话是我父亲说过的。"));
        AppRun.screenshot(feed, "microblog-feed");
    }

    @Test
    public void aDynamicPublishedFromTheMessageThatAsksForItShowsAmongTheReadersOwn() throws Exception {
        MainGroupActivity main = AppRun.start();
        // A user made at their first sign-in.
        ChargeTest.signIn(main, "13900004444");
        // The message service is bound before the conversation is opened, as in the message centre
        // test.
        MessagesTest.bindMessageService();
        MsgActivity conversation = MessagesTest.openConversation(MessagesTest.openMessageCentre(main));
        assertTrue(AppRun.waitFor(() -> AppRun.findText(conversation, "分享吧") != null));
        // 分享吧 in the conversation starts the dynamic publish screen.
        AppRun.tap(conversation, "分享吧");

        QDUserDynamicPublishActivity publish = AppRun.next(QDUserDynamicPublishActivity.class);
        ((EditText) publish.findViewById(R.id.edittext)).setText("《长街灯火》第一章的雨夜写得真好");
        AppRun.screenshot(publish, "dynamic-publish");
        publish.findViewById(R.id.submitBtn).performClick();
        // The publish screen finishing is the sign that the dynamic was sent.
        assertTrue(AppRun.waitFor(publish::isFinishing));

        MainTabsAccountTest.row(main, "我的动态").performClick();
        // The 我的动态 link is routed through onNewIntent, in the same way as in openPost.
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        UserDynamicListActivity dynamics = AppRun.next(UserDynamicListActivity.class);
        assertTrue(StoreViews.shows(dynamics, "第一章的雨夜写得真好"));
        // The new dynamic is expected under the name 书友4444, whose digits match the last four of
        // the number used to sign in.
        assertTrue(StoreViews.shows(dynamics, "书友4444"));
        AppRun.screenshot(dynamics, "dynamic-published");
    }

    @Test
    public void theFollowedBookListsUpdatesOpenFromTheMessageThatTellsOfThem() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MessagesTest.bindMessageService();
        MsgActivity conversation = MessagesTest.openConversation(MessagesTest.openMessageCentre(main));
        assertTrue(AppRun.waitFor(() -> AppRun.findText(conversation, "去看看") != null));
        // 去看看 in the conversation opens the followed book lists' updates.
        AppRun.tap(conversation, "去看看");

        MicroBlogRBLUpdateActivity updates = AppRun.next(MicroBlogRBLUpdateActivity.class);
        assertTrue(StoreViews.shows(updates, "东方幻想入门"));
        assertTrue(StoreViews.shows(updates, "桃花落满石阶的时候。"));
        assertTrue(StoreViews.shows(updates, "深夜读完的好故事"));
        AppRun.screenshot(updates, "booklist-updates");
    }

    /** Signed in, from the 我 page's 我的动态 row to the reader's first dynamic, opened as a micro-blog post. */
    private static MicroBlogTrendDetailActivity openPost() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MainTabsAccountTest.row(main, "我的动态").performClick();
        // The row's link is a VIEW intent that the host resolves to the main screen (singleTask): it routes it.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // resolveActivity with no flags checks that the manifest maps the link to
        // MainGroupActivity before the test calls onNewIntent in place of a real launch.
        assertEquals(MainGroupActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        main.onNewIntent(link);

        UserDynamicListActivity dynamics = AppRun.next(UserDynamicListActivity.class);
        // The dynamics list must show the reader's own two dynamics and the reader's name before
        // one of them is opened.
        assertTrue(StoreViews.shows(dynamics, "削枝老人那句"));
        assertTrue(StoreViews.shows(dynamics, "今晚开始追《长街灯火》"));
        assertTrue(StoreViews.shows(dynamics, "书友小安"));
        AppRun.screenshot(dynamics, "dynamics-mine");

        // A dynamic is a micro-blog post: it opens with its comments.
        StoreViews.tap(dynamics, "削枝老人那句");
        return AppRun.next(MicroBlogTrendDetailActivity.class);
    }

    @Test
    public void theFollowedPeopleOpenFromTheAccountPage() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MainTabsAccountTest.row(main, "我的关注").performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The 我的关注 link is routed by hand through onNewIntent, like the 我的动态 link in openPost.
        main.onNewIntent(link);

        MicroBlogMineActivity followed = AppRun.next(MicroBlogMineActivity.class);
        assertTrue(StoreViews.shows(followed, "青岚"));
        assertTrue(StoreViews.shows(followed, "星河夜读"));
        AppRun.screenshot(followed, "microblog-followed");
    }

    /** A follow that the server confirms after the card was bound to another user marks the user it was sent for. */
    @Test
    public void aFollowConfirmedAfterTheCardWasReboundMarksTheFollowedUser() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        String favor = "argus/api/v1/feeds/favoruser";
        // The follow request always gets an empty successful answer; before keeps the previous
        // route for the restore.
        server.AppServer.Route before = server.AppServer.route(favor, r -> server.AppServer.ok(new com.google.gson.JsonObject()));
        try {
            com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser followed = new com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser(
                    new org.json.JSONObject("{\"UserId\":9001,\"Name\":\"夜读人\",\"IsFollow\":0}"), 0);
            com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser next = new com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser(
                    new org.json.JSONObject("{\"UserId\":9002,\"Name\":\"书海行舟\",\"IsFollow\":0}"), 1);
            com.jaltelio.QDReader.ui.view.MicroBlogFeedCardView card = new com.jaltelio.QDReader.ui.view.MicroBlogFeedCardView(main);
            card.bindUser(followed);
            RedPacketsTest.tapLater();
            // The follow is clicked while the card is bound to the first user, and the card is
            // bound to the second user before the answer is handled. The waits then check that
            // only the first user becomes followed.
            card.findViewById(R.id.linAttrLayout).performClick();
            card.bindUser(next);
            assertTrue(AppRun.waitFor(followed::isBeChased));
            assertTrue(!next.isBeChased());
        } finally {
            server.AppServer.route(favor, before);
        }
    }

    /**
     * The tab strip's child 1 is the store tab; idling lets the store page load before the tests
     * look for its texts.
     */
    private static MainGroupActivity openStore() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        return main;
    }

    /** From the app's start: the store tab, then the book's row, to its detail page. */
    private static QDBookDetailActivity openBook(String name) throws Exception {
        // The book's row has to show on the store page before it can be tapped.
        MainGroupActivity main = openStore();
        assertTrue(StoreViews.shows(main, name));
        StoreViews.tap(main, name);
        return AppRun.next(QDBookDetailActivity.class);
    }
}
