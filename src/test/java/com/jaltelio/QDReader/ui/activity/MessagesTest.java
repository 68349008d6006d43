package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.bll.BookUpdateNotifier;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.push.PushMessageManager;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SocialMsgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Messages: the message service pulls what the stand-in holds when it starts; the message centre lists the
 * interactions and the conversations, a conversation shows its messages, and the message settings decide what
 * the service notifies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {
    /** The host creates the message service when a screen binds it, and hands its binder to every binder. */
    static MsgService bindMessageService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The JVM keeps the message manager that an earlier test's service made: this device's service makes its own.
        Field manager = PushMessageManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        MsgService service = Robolectric.setupService(MsgService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class), service.onBind(null));
        return service;
    }

    /** Signs in by SMS as a user does (ChargeTest.signIn); 我 then shows the user. */
    static void signIn(MainGroupActivity main) throws Exception {
        ChargeTest.signIn(main, "13912345678");
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "书友5678") != null));
    }

    /** From 我: the 消息 row's link, which the main screen routes to the message centre. */
    static MsgListActivity openMessageCentre(MainGroupActivity main) throws Exception {
        AppRun.tap(main, "消息");
        // The row's link is a VIEW intent that the host resolves to the main screen (singleTask): it routes it.
        android.content.Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        main.onNewIntent(link);
        return AppRun.next(MsgListActivity.class);
    }

    /** The message centre's second page lists who wrote to the user; the first row (起点客服) opens its conversation. */
    static MsgActivity openConversation(MsgListActivity list) throws Exception {
        ViewPager pager = (ViewPager) ((ViewGroup) list.findViewById(R.id.content_container)).getChildAt(0);
        pager.setCurrentItem(1);
        QDRefreshLayout senders = (QDRefreshLayout) pager.getChildAt(1);
        assertTrue(AppRun.waitFor(() -> senders.getQDRecycleView().getChildCount() == 1));
        AppRun.idle();
        AppRun.screenshot(list, "msg-senders");
        View row = senders.getQDRecycleView().getChildAt(0);
        assertEquals("起点客服", ((TextView) row.findViewById(R.id.message_list_item_title)).getText().toString());
        row.performClick();
        return AppRun.next(MsgActivity.class);
    }

    @Test
    public void theMessageCentreShowsThePulledMessagesAndAConversation() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main);
        bindMessageService();
        MsgListActivity list = openMessageCentre(main);
        ViewPager pager = (ViewPager) ((ViewGroup) list.findViewById(R.id.content_container)).getChildAt(0);
        SocialMsgView social = (SocialMsgView) pager.getChildAt(0);
        assertTrue(AppRun.waitFor(() -> social.getAdapter() != null && social.getAdapter().getItemCount() >= 2));
        AppRun.screenshot(list, "msg-list");

        MsgActivity conversation = openConversation(list);
        QDRefreshLayout messages = (QDRefreshLayout) conversation.findViewById(R.id.listview);
        // Its messages (shown in traditional characters), down to the newest.
        assertTrue(AppRun.waitFor(() -> messages.getQDRecycleView().getChildCount() >= 3
                && AppRun.findText(conversation, "去看看") != null));
        AppRun.idle();
        AppRun.screenshot(conversation, "msg-conversation");
    }

    @Test
    public void aPullStoresOnlyWhatCameSinceTheLastPullAndWhatIsMeantForTheInbox() throws Exception {
        AppRun.start();
        MsgService service = bindMessageService();
        assertTrue(AppRun.waitFor(() -> service.loadMessagesByType(99, 0, 0, 20, false).size() == 3));
        // A second start pulls again from the last message's time: nothing is stored twice.
        Robolectric.setupService(MsgService.class);
        AppRun.idle();
        ArrayList<Message> social = service.loadMessagesByType(99, 0, 0, 20, false);
        assertEquals(3, social.size());
        // The message whose position leaves out the inbox is not stored.
        assertEquals(0, MessageStore.getMessagesByType(4, 0, 0, 20, false).size());
    }

    @Test
    public void aBookUpdateNoticeWithoutAMessagePostsNothing() throws Exception {
        AppRun.start();
        MsgService service = bindMessageService();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service makes this notifier without a message to clear a book's notices; tracked, it shows nothing.
        new BookUpdateNotifier(service, null).track();
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The message service's broadcasts that a batch of messages was taken in (pulled or pushed). */
    private static long batches() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.jaltelio.QDReader.message.NEW_UPDATE".equals(intent.getAction())).count();
    }

    @Test
    public void aPushedReplyIsNotifiedUntilTheSocialSwitchIsOffAndListed() throws Exception {
        MainGroupActivity main = AppRun.start();
        MsgService service = bindMessageService();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Signed in, the service connects anew under the user, and the push host pushes the reply it holds for them.
        signIn(main);
        assertTrue(AppRun.waitFor(() -> shadowOf(notifications).size() == 1));
        assertEquals("第二卷也一起追吧！", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The user clears it, and in 我 → 设置 → 消息设置 turns the social messages' switch off.
        notifications.cancelAll();
        MainTabsAccountTest.row(main, "设置").performClick();
        android.content.Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRun.open(link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name));
        MoreActivity more = AppRun.next(MoreActivity.class);
        AppRun.tap(more, more.getString(R.string.message_center_setting));
        MsgSettingActivity settings = AppRun.next(MsgSettingActivity.class);
        View socialSwitch = settings.findViewById(R.id.cbxSocialityMsg);
        socialSwitch.setPressed(true);
        socialSwitch.performClick();
        AppRun.screenshot(settings, "msg-settings");

        // The connection reopens (its alarm): the reply is pushed again, and nothing is notified.
        long before = batches();
        service.onStartCommand(new android.content.Intent("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION"), 0, 2);
        assertTrue(AppRun.waitFor(() -> batches() > before));
        AppRun.idle();
        assertEquals(0, shadowOf(notifications).size());
        // The message centre lists it.
        MsgListActivity list = openMessageCentre(main);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "第二卷也一起追吧！") != null));
        AppRun.screenshot(list, "msg-pushed");
    }
}
