package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.DiscussAreaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A book's discuss area, opened from the message that links it: its messages, a message sent there through the
 * message service (which the push host has placed in the area) and kept by the stand-in, and its admins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscussAreaTest {
    @Test
    public void aMessageSentInABooksDiscussAreaReachesTheServer() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        // Binds the message service first; the discuss area sends through it, and without it the
        // send never completes.
        MessagesTest.bindMessageService();
        MsgActivity conversation = MessagesTest.openConversation(MessagesTest.openMessageCentre(main));
        // The message is shown in traditional characters; its last words read the same.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(conversation, "聊聊吧") != null));
        AppRun.tap(conversation, "聊聊吧");

        DiscussAreaActivity area = AppRun.next(DiscussAreaActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(area, "谢谢大家，明天继续两更。") != null));
        assertTrue(AppRun.findText(area, "星河夜读") != null);
        EditText input = area.findViewById(R.id.msg_edittext);
        assertTrue(AppRun.waitFor(input::isShown));
        input.setText("第一卷的结尾太燃了");
        area.findViewById(R.id.msg_send).performClick();
        // The bubble shows at once with its progress; the service sends it once the push host confirms the area.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(area, "第一卷的结尾太燃了") != null
                && !area.findViewById(R.id.message_item_sending).isShown() && !area.findViewById(R.id.message_item_sendfail).isShown()));
        AppRun.screenshot(area, "discuss-area");

        // The stand-in keeps it: the area opened again lists it.
        area.finish();
        DiscussAreaActivity again = (DiscussAreaActivity) AppRun.open(area.getIntent());
        assertTrue(AppRun.waitFor(() -> AppRun.findText(again, "第一卷的结尾太燃了") != null));

        // An admin manages the area: its admins and who may talk.
        AppRun.tap(again, again.getString(R.string.discuss_area_manage));
        DiscussAreaManageActivity manage = AppRun.next(DiscussAreaManageActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(manage, "星河夜读") != null));
        assertTrue(AppRun.findText(manage, "所有书友可以发言") != null);
        AppRun.screenshot(manage, "discuss-manage");
    }
}
