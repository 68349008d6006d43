package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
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
    static MsgService bindMessageService() {
        Application app = RuntimeEnvironment.getApplication();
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
        // Its messages (shown in traditional characters), the newest at the bottom.
        assertTrue(AppRun.waitFor(() -> messages.getQDRecycleView().getChildCount() >= 4
                && AppRun.findText(conversation, "看看吧") != null && AppRun.findText(conversation, "去看看") != null));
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
    public void theSocialSwitchDecidesWhetherAnInteractionIsNotified() throws Exception {
        MainGroupActivity main = AppRun.start();
        MsgService service = bindMessageService();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> service.loadMessagesByType(99, 0, 0, 20, false).size() == 3));
        Message message = service.loadMessagesByType(99, 0, 0, 20, false).get(0);

        MsgSettingActivity settings = (MsgSettingActivity) AppRun.open(new android.content.Intent(main, MsgSettingActivity.class));
        View socialSwitch = settings.findViewById(R.id.cbxSocialityMsg);
        socialSwitch.setPressed(true);
        socialSwitch.performClick();
        AppRun.screenshot(settings, "msg-settings");
        service.onMessageReceived(message);
        assertEquals(0, shadowOf(notifications).size());

        socialSwitch.setPressed(true);
        socialSwitch.performClick();
        service.onMessageReceived(message);
        assertEquals(1, shadowOf(notifications).size());
    }
}
