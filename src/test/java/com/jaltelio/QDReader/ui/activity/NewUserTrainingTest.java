package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The new user's task center and daily question: the stand-in's cloud settings call a new device's user new, the
 * shelf offers 新人专享福利 after sign-in, and the task center leads to the day's question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewUserTrainingTest {

    /** Starts the app, signs in with the phone and taps the shelf's new-user entry. */
    private static NewUserTrainingDetailActivity openTaskCenter(String phone) throws Exception {
        MainGroupActivity main = AppRun.start();
        assertTrue(AppRun.waitFor(() -> CloudConfig.getInstance().isFreeReadingUser()));
        ChargeTest.signIn(main, phone);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        AppRun.screenshot(main, "newuser-shelf-entry");
        AppRun.tap(main, main.getString(R.string.xinren_zhuanxiang_fuli));
        return AppRun.next(NewUserTrainingDetailActivity.class);
    }

    @Test
    public void aNewUsersTaskCenterLeadsToTheDaysQuestionAndItsAnswer() throws Exception {
        NewUserTrainingDetailActivity center = openTaskCenter("13900001111");
        String qa = center.getString(R.string.xinrenwenda_datiyouli);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(center, qa) != null));
        assertNotNull(AppRun.findText(center, "《星河剑途》的主角最先拜入的是哪个宗门？"));
        assertNotNull(AppRun.findText(center, "50点"));
        AppRun.screenshot(center, "newuser-task-center");

        AppRun.tap(center, qa);
        NewUserQaDetailActivity question = AppRun.next(NewUserQaDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(question, "青云剑宗") != null));
        AppRun.screenshot(question, "newuser-question");

        AppRun.tap(question, "青云剑宗");
        String correct = question.getString(R.string.new_user_question_answer_correct);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(question, correct) != null));
        assertNotNull(AppRun.findText(question, "青岚"));
        AppRun.screenshot(question, "newuser-question-answered");
    }

    @Test
    public void anOldUserIsToldTheCenterIsForNewUsers() throws Exception {
        NewUserTrainingDetailActivity center = openTaskCenter("13800138000");
        assertTrue(AppRun.waitFor(center::isFinishing));
        assertEquals(center.getString(R.string.bumanzuxinshou), ShadowToast.getTextOfLatestToast());
    }
}
