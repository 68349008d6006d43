/*
 * Exercises the new-user reward flow and the read-time store behind it. openTaskCenter starts the
 * app, waits for the cloud setting that marks new users and signs in. It can also write one
 * reading stretch starting at today's midnight through ReadDurationDao, then opens the shelf tab
 * and its new-user entry. The tests check how a stretch crossing midnight is split between days,
 * the claiming of a reading reward, the daily question and its answer, and that an older account
 * is turned away with a toast.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.entity.readduration.ReadDurationItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The new user's task center and daily question: the stand-in's cloud settings call a new device's user new, the
 * shelf offers 新人专享福利 after sign-in, the task center claims the day's reading reward and leads to the day's question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewUserTrainingTest {

    /** Starts the app, signs in with the phone, reads for the minutes today and taps the shelf's new-user entry. */
    private static NewUserTrainingDetailActivity openTaskCenter(String phone, long minutesRead) throws Exception {
        MainGroupActivity main = AppRun.start();
        // Sign-in and the shelf entry come only after the cloud setting has loaded and reports a
        // new user.
        assertTrue(AppRun.waitFor(() -> CloudConfig.getInstance().isFreeReadingUser()));
        ChargeTest.signIn(main, phone);
        if (minutesRead > 0) {
            // The reader saves each stretch read as it goes: here one from the day's start.
            java.util.Calendar day = java.util.Calendar.getInstance();
            // Hours, minutes and seconds are set to zero; milliseconds keep their current value,
            // which is still within the day's first second.
            day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DATE), 0, 0, 0);
            ReadDurationItem read = new ReadDurationItem(1, 1001, "星河剑途");
            read.StartTime = day.getTimeInMillis();
            // Minutes become milliseconds: the 12 minutes read give 720000.
            read.TotalTime = minutesRead * 60000L;
            long userId = QDUserManager.getInstance().getUserId();
            ReadDurationDao.saveReadDuration(userId, read, true);
            // Today is formatted as an integer date, the form getReadTimeTotal takes for its day
            // range. The save lands asynchronously, so the test waits for a positive total.
            int today = Integer.parseInt(DateUtils.formatDate(System.currentTimeMillis()));
            assertTrue(AppRun.waitFor(() -> ReadDurationDao.getReadTimeTotal(userId, today, today, false) > 0));
        }
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        AppRun.idle();
        AppRun.screenshot(main, "newuser-shelf-entry");
        AppRun.tap(main, main.getString(R.string.xinren_zhuanxiang_fuli));
        return AppRun.next(NewUserTrainingDetailActivity.class);
    }

    @Test
    public void aStretchReadOverAMonthsLastMidnightCountsItsRestForTheNextMonthsFirstDay() throws Exception {
        AppRun.start();
        java.util.Calendar start = java.util.Calendar.getInstance();
        // The stretch starts ten minutes before a month's last midnight and runs 20 minutes, so it
        // crosses into the next month.
        start.set(2024, java.util.Calendar.JANUARY, 31, 23, 50, 0);
        start.set(java.util.Calendar.MILLISECOND, 0);
        ReadDurationItem read = new ReadDurationItem(1, 1001, "星河剑途");
        read.StartTime = start.getTimeInMillis();
        read.TotalTime = 20 * 60000L;
        long userId = QDUserManager.getInstance().getUserId();
        ReadDurationDao.saveReadDuration(userId, read, true);
        // Ten minutes fall on January 31, the other ten on February 1.
        assertTrue(AppRun.waitFor(() -> ReadDurationDao.getReadTimeTotal(userId, 20240101, 20240301, false) == 20 * 60000L));
        // Over the two-month range all 20 minutes, or 1200000 ms, count. On the next month's first
        // day alone only 600000 ms count, the part after midnight.
        assertEquals(10 * 60000L, ReadDurationDao.getReadTimeTotal(userId, 20240201, 20240201, false));
    }

    @Test
    public void aNewUsersTaskCenterLeadsToTheDaysQuestionAndItsAnswer() throws Exception {
        NewUserTrainingDetailActivity center = openTaskCenter("13900001111", 12);
        String qa = center.getString(R.string.xinrenwenda_datiyouli);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(center, qa) != null));
        assertNotNull(AppRun.findText(center, "《星河剑途》的主角最先拜入的是哪个宗门？"));
        assertNotNull(AppRun.findText(center, "50点"));
        AppRun.screenshot(center, "newuser-task-center");

        // 12 minutes read today earn the first reading reward: 领取奖励 claims it from the stand-in.
        AppRun.tap(center, center.getString(R.string.lingqujiangli));
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.findText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), center.getString(R.string.wanchengyuedurenwu) + "10点") != null));
        RedPacketsTest.shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "newuser-reward-claimed");
        ShadowDialog.getLatestDialog().dismiss();
        // Opened again, the center shows it claimed: the next reward is 18 minutes of reading away.
        NewUserTrainingDetailActivity again = (NewUserTrainingDetailActivity) AppRun.open(center.getIntent());
        // With 12 minutes read and 18 still needed, the next tier sits at 30 minutes in total.
        String next = again.getString(R.string.julijianglihaixuyuedu_fenzhong, "18");
        assertTrue(AppRun.waitFor(() -> AppRun.findText(again, next) != null));
        AppRun.screenshot(again, "newuser-reward-shown-claimed");

        // The question is opened from the first center instance, not the reopened one.
        AppRun.tap(center, qa);
        NewUserQaDetailActivity question = AppRun.next(NewUserQaDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(question, "青云剑宗") != null));
        AppRun.screenshot(question, "newuser-question");

        // Picking 青云剑宗 must show the correct-answer text together with 青岚.
        AppRun.tap(question, "青云剑宗");
        String correct = question.getString(R.string.new_user_question_answer_correct);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(question, correct) != null));
        assertNotNull(AppRun.findText(question, "青岚"));
        AppRun.screenshot(question, "newuser-question-answered");
    }

    @Test
    public void anOldUserIsToldTheCenterIsForNewUsers() throws Exception {
        NewUserTrainingDetailActivity center = openTaskCenter("13800138000", 0);
        // An account that is not new sees the center finish itself and show the bumanzuxinshou
        // toast.
        assertTrue(AppRun.waitFor(center::isFinishing));
        assertEquals(center.getString(R.string.bumanzuxinshou), ShadowToast.getTextOfLatestToast());
    }
}
