package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SocialMsgView;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages: the message service pulls what the stand-in holds when it starts; the message centre lists the
 * interactions and the conversations, a conversation shows its messages, and the message settings decide what
 * the service notifies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {
    /** The host creates the message service when a screen binds it, and hands its binder to every binder. */
    private static MsgService bindMessageService() {
        Application app = RuntimeEnvironment.getApplication();
        MsgService service = Robolectric.setupService(MsgService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class), service.onBind(null));
        return service;
    }

    /** Signs in by SMS as SmsLoginTest does (我, login, mobile number, the code from the stand-in's log). */
    static void signIn(MainGroupActivity main) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "设置") != null));
        View entry = main.findViewById(R.id.tvLogin);
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Activity dialog = AppRun.next(QDLoginDialogActivity.class);
        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        Pattern pattern = Pattern.compile("SMS to \\d*13912345678: your code is (\\d{6})");
        try {
            AppRun.findText(register, register.getString(R.string.forget_pwd_input_phone_edit_hint)).setText("13912345678");
            AppRun.findText(register, "确定").performClick();
            assertTrue(AppRun.waitFor(() -> pattern.matcher(log.toString()).find()));
        } finally {
            System.setOut(console);
        }
        Matcher sms = pattern.matcher(log.toString());
        assertTrue(sms.find());
        ((EditText) register.findViewById(R.id.mValidateCodeEditText)).setText(sms.group(1));
        register.findViewById(R.id.mRegisterValidataTextView).performClick();
        assertTrue(AppRun.waitFor(register::isFinishing));
        shadowOf(dialog).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
        AppRun.idle();
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "书友5678") != null));
    }

    @Test
    public void theMessageCentreShowsThePulledMessagesAndAConversation() throws Exception {
        MainGroupActivity main = AppRun.start();
        signIn(main);
        bindMessageService();
        RedPacketsTest.tap(AppRun.findText(main, "消息"));
        // The row's link is a VIEW intent that the host resolves to the main screen (singleTask): it routes it.
        android.content.Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainGroupActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        main.onNewIntent(link);
        MsgListActivity list = AppRun.next(MsgListActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) list.findViewById(R.id.content_container)).getChildAt(0);
        SocialMsgView social = (SocialMsgView) pager.getChildAt(0);
        assertTrue(AppRun.waitFor(() -> social.getAdapter() != null && social.getAdapter().getItemCount() >= 2));
        AppRun.screenshot(list, "msg-list");

        pager.setCurrentItem(1);
        QDRefreshLayout senders = (QDRefreshLayout) pager.getChildAt(1);
        assertTrue(AppRun.waitFor(() -> senders.getQDRecycleView().getChildCount() == 1));
        AppRun.idle();
        AppRun.screenshot(list, "msg-senders");
        View row = senders.getQDRecycleView().getChildAt(0);
        assertEquals("起点客服", ((TextView) row.findViewById(R.id.message_list_item_title)).getText().toString());
        row.performClick();

        MsgActivity conversation = AppRun.next(MsgActivity.class);
        QDRefreshLayout messages = (QDRefreshLayout) conversation.findViewById(R.id.listview);
        assertTrue(AppRun.waitFor(() -> messages.getQDRecycleView().getChildCount() == 2));
        AppRun.idle();
        AppRun.screenshot(conversation, "msg-conversation");
    }

    @Test
    public void aPullStoresOnlyWhatCameSinceTheLastPullAndWhatIsMeantForTheInbox() throws Exception {
        AppRun.start();
        MsgService service = bindMessageService();
        assertTrue(AppRun.waitFor(() -> service.loadMessagesByType(99, 0, 0, 20, false).size() == 2));
        // A second start pulls again from the last message's time: nothing is stored twice.
        Robolectric.setupService(MsgService.class);
        AppRun.idle();
        ArrayList<Message> social = service.loadMessagesByType(99, 0, 0, 20, false);
        assertEquals(2, social.size());
        // The message whose position leaves out the inbox is not stored.
        assertEquals(0, MessageStore.getMessagesByType(4, 0, 0, 20, false).size());
    }

    @Test
    public void theSocialSwitchDecidesWhetherAnInteractionIsNotified() throws Exception {
        MainGroupActivity main = AppRun.start();
        MsgService service = bindMessageService();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> service.loadMessagesByType(99, 0, 0, 20, false).size() == 2));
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
