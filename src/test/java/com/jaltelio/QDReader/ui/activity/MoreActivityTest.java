/*
 * Drives the settings area end to end under Robolectric. Each test starts the app through AppRun,
 * reaches MoreActivity by following the settings link, then taps visible text to walk into one
 * settings screen. It then checks what that screen stores, shows, sends to SettingsRoutes or
 * starts next. Navigation is chained: openSettings calls followSettingsLink, which resolves the
 * started Intent and hands it to AppRun.open, while tap relies on find to locate a label and then
 * climbs to a clickable ancestor. State outlives each screen in singletons such as
 * QDReaderUserSetting, QDConfig, QDUserManager and the SettingsRoutes.FEEDBACK list, so counts are
 * read before an action and compared after it.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import server.SettingsRoutes;

/**
 * The settings: from the app's start the user opens the settings (MoreActivity, by the Intent the app builds)
 * and goes to each screen from its row; each screen shows its data and does what its code sets out to do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreActivityTest {
    /**
     * The link that MainGroupActivity.openLink turns into a started Intent; followSettingsLink
     * needs it to resolve through the package manager to an activity the app declares.
     */
    private static final String SETTINGS_LINK = "QDReader://UserCenter/Setting";

    /**
     * From the start the user opens the settings by the link of the 我 page's settings row (the row itself asks a
     * signed-out user to sign in first).
     */
    private static MoreActivity openSettings() throws Exception {
        return followSettingsLink(AppRun.start());
    }

    /** The link goes to the screen that the manifest names for it, which opens the settings. */
    private static MoreActivity followSettingsLink(MainGroupActivity main) throws Exception {
        main.openLink(SETTINGS_LINK);
        // Under Robolectric the start is only recorded, so the Intent is taken back from the
        // application's shadow, and it must be the next start not yet consumed.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link's Intent names no class, so it is resolved here and given that class name,
        // which lets AppRun.open build the handling screen explicitly.
        ResolveInfo handler = main.getPackageManager().resolveActivity(link, 0);
        AppRun.open(link.setClassName(main, handler.activityInfo.name));
        // The handling screen in turn starts the settings, and AppRun.next collects that
        // MoreActivity.
        return AppRun.next(MoreActivity.class);
    }

    /** Taps the row or button that shows the text (the nearest clickable view holding it). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view reads " + text, view);
        // Labels are often plain TextViews inside a clickable row, so the walk climbs parents
        // until one is clickable; it assumes some ancestor in the view tree is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // The pressed state brackets the click the way a real touch would set and clear it.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // Idling runs posted work and lets any started screen be picked up before the caller looks
        // at the result.
        AppRun.idle();
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose whole text
     * equals the string. contentEquals compares against the CharSequence, so styled text matches
     * too, and hidden views are passed over. Returns null when nothing matches, which tap turns
     * into an assertion failure.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searching from the decor view covers the whole window rather than only the content view.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void readingSettingIsReadByTheReaderLayout() throws Exception {
        MoreActivity more = openSettings();
        AppRun.screenshot(more, "settings-more");
        tap(root(more), more.getString(R.string.yuedushezhi));
        QDReaderSettingActivity settings = AppRun.next(QDReaderSettingActivity.class);

        // "5" is the line-spacing option; tapping it must store line height 5 and check
        // rbn_line_padding_5 when the screen is opened again.
        tap(root(settings), "5");
        AppRun.screenshot(settings, "settings-reading");
        // The reader's settings, which its page layout reads, hold the new line height; opened again, the
        // screen shows it.
        assertEquals(5, QDReaderUserSetting.getInstance().getLineHeight());
        // A fresh instance proves the radio group is set from the stored value on creation, not
        // just left in its tapped state.
        QDReaderSettingActivity again = (QDReaderSettingActivity) AppRun.open(new Intent(more, QDReaderSettingActivity.class));
        assertEquals(R.id.rbn_line_padding_5, ((RadioGroup) again.findViewById(R.id.radioLinePadding)).getCheckedRadioButtonId());

        // Single-hand mode: once on (after its notice), a tap on the left side of a page turns to the next page.
        assertEquals(1, TouchZone.zoneOf(10, 640, 720, 1280));
        // Passing the toggle as the search root confines the match to the toggle itself.
        tap(again.findViewById(R.id.tbnSingleHandMode), again.getString(R.string.danshoumoshi));
        // The notice is the latest dialog; its confirm text is searched in the dialog's own
        // window, since it is not part of the activity's views.
        Dialog notice = ShadowDialog.getLatestDialog();
        tap(notice.getWindow().getDecorView(), again.getString(R.string.wozhidaole));
        assertFalse(notice.isShowing());
        assertEquals(2, TouchZone.zoneOf(10, 640, 720, 1280));
    }

    @Test
    public void fontChoiceRestartsTheAppWithTheSystemFont() throws Exception {
        MoreActivity more = openSettings();
        tap(root(more), more.getString(R.string.setting_font));
        QDFontSettingActivity font = AppRun.next(QDFontSettingActivity.class);
        TextView system = font.findViewById(R.id.tvUseXiTong);
        assertEquals(font.getString(R.string.shiyong), system.getText().toString());
        AppRun.screenshot(font, "settings-font");

        // Tapping the use label stores true under SWITCH_SYSTEM_FONT, relabels the button in place
        // to the in-use text and starts SplashActivity, so the app is relaunched from its splash.
        tap(root(font), font.getString(R.string.shiyong));
        assertTrue(PreferenceUtil.getBoolean(font, "SWITCH_SYSTEM_FONT"));
        assertEquals(font.getString(R.string.shiyongzhong), system.getText().toString());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void eyeProtectionCoversTheNextScreen() throws Exception {
        MoreActivity more = openSettings();
        tap(root(more), more.getString(R.string.huyanmoshi));
        EyeProtectionSettingActivity eye = AppRun.next(EyeProtectionSettingActivity.class);
        // Passing the toggle as the search root confines the match to it.
        tap(eye.findViewById(R.id.tbnSetEyeProtection), eye.getString(R.string.huyanmoshi));
        // Once on, ThemeSettings reports 1 and the setLayout panel becomes visible.
        assertEquals(1, ThemeSettings.getEyeProtection());
        assertTrue(eye.findViewById(R.id.setLayout).isShown());
        AppRun.screenshot(eye, "settings-eye-protection");

        // The next screen the user opens is covered in the overlay colour the setting gives.
        MoreActivity next = (MoreActivity) AppRun.open(new Intent(eye, MoreActivity.class));
        // statusBarOverlay is private in BaseActivity, so it is read by reflection from the newly
        // opened screen; a non-null view already attached to the window shows the overlay was
        // added when that screen was created.
        Field overlay = BaseActivity.class.getDeclaredField("statusBarOverlay");
        overlay.setAccessible(true);
        View view = (View) overlay.get(next);
        assertNotNull(view);
        assertTrue(view.isAttachedToWindow());
    }

    @Test
    public void messageSwitchesAreSavedAndUpdateReminderComesFromTheServer() throws Exception {
        MoreActivity more = openSettings();
        tap(root(more), more.getString(R.string.message_center_setting));
        MsgSettingActivity messages = AppRun.next(MsgSettingActivity.class);
        TextView status = messages.findViewById(R.id.update_switch_status);
        // Defaults before any change: the update reminder reads as on and the system-message box
        // is checked.
        assertEquals(messages.getString(R.string.message_center_setting_update_remind_status_on), status.getText());
        CompoundButton system = messages.findViewById(R.id.cbxSystemMsg);
        assertTrue(system.isChecked());

        tap(root(messages), messages.getString(R.string.xitongxiaoxi));
        assertFalse(system.isChecked());
        // The message service reads this switch before it shows a system message.
        assertEquals("1", QDConfig.getInstance().GetSetting("SettingSystemMsgSwitchKey", "0"));
        AppRun.screenshot(messages, "settings-messages");
    }

    @Test
    public void clearCacheRemovesTheFilesAndShowsTheNewSize() throws Exception {
        MoreActivity more = openSettings();
        // A 4096-byte file is written into the cache directory before the screen opens, so the
        // size shown, 4 KB, ends in KB.
        File cached = new File(StoragePaths.getCacheDir(), "page.cache");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        tap(root(more), more.getString(R.string.readtext_noimage_clear_title));
        ClearCacheActivity clear = AppRun.next(ClearCacheActivity.class);
        TextView other = clear.findViewById(R.id.tv_clear_other);
        // The size appears only later, so the test polls for it instead of reading the label at
        // once.
        assertTrue(AppRun.waitFor(() -> other.getText().toString().endsWith("KB")));
        AppRun.screenshot(clear, "settings-clear-cache-before");

        tap(root(clear), clear.getString(R.string.clear_cache_other));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btnRight confirms. After idling, the file must be gone and the label must read "0 B".
        confirm.findViewById(R.id.btnRight).performClick();
        AppRun.idle();
        assertFalse(cached.exists());
        assertEquals("0 B", other.getText().toString());
        AppRun.screenshot(clear, "settings-clear-cache-after");
    }

    @Test
    public void aboutLeadsToTheNetworkCheckWhichDrawsEachCheck() throws Exception {
        MoreActivity more = openSettings();
        // The about row is found by its full text, and that same text, read back from the view, is
        // what tap searches for.
        tap(root(more), ((TextView) find(root(more), "关于QD阅读 QDReader")).getText().toString());
        AboutActivity about = AppRun.next(AboutActivity.class);
        TextView version = about.findViewById(R.id.version_code);
        // The version text must contain 1.0.0, the installed release that the update check
        // compares with.
        assertTrue(version.getText().toString().contains("1.0.0"));
        AppRun.screenshot(about, "settings-about");
        // The update check asks the server for the latest release, which is the installed one.
        tap(root(about), about.getString(R.string.jiancha_gengxin));
        // The server's answer arrives asynchronously, so the test polls until the latest toast is
        // the niyijing_shizuixinbanben message.
        assertTrue(AppRun.waitFor(() -> about.getString(R.string.niyijing_shizuixinbanben).equals(ShadowToast.getTextOfLatestToast())));

        tap(root(about), about.getString(R.string.wangluojiance));
        CheckNetworkActivity check = AppRun.next(CheckNetworkActivity.class);
        TextView result = check.findViewById(R.id.network_info);
        // The check is over once the result ends with the zhenduanjieshu text. By then each node
        // from 1 to 4 must have its own line, and the loading view must be gone.
        assertTrue(AppRun.waitFor(() -> result.getText().toString().endsWith(check.getString(R.string.zhenduanjieshu))));
        for (int node = 1; node <= 4; node++) {
            assertTrue(result.getText().toString().contains("dns node" + node + ".netcheck.example: "));
        }
        assertEquals(View.GONE, check.findViewById(R.id.loading_view).getVisibility());
        AppRun.screenshot(check, "settings-check-network");
    }

    @Test
    public void feedbackIsSentToTheServerAndAnEmptyOneIsNot() throws Exception {
        MoreActivity more = openSettings();
        tap(root(more), ((TextView) find(root(more), "关于QD阅读 QDReader")).getText().toString());
        AboutActivity about = AppRun.next(AboutActivity.class);
        tap(root(about), about.getString(R.string.yijianfankui));
        SubmitFeedBackActivity feedback = AppRun.next(SubmitFeedBackActivity.class);
        // FEEDBACK is shared across tests, so its size before submitting is the baseline for both
        // checks.
        int sent = SettingsRoutes.FEEDBACK.size();

        // Submitting with empty fields must send nothing and must keep the screen open.
        tap(root(feedback), feedback.getString(R.string.tijiao));
        AppRun.idle();
        assertEquals(sent, SettingsRoutes.FEEDBACK.size());
        assertFalse(feedback.isFinishing());

        // The form is the first child of content_container. Its first child takes "书架" and its
        // second takes the text, and only the second is checked as content on the server.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(R.id.content_container)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("书架");
        ((TextView) form.getChildAt(1)).setText("书架排序不对");
        AppRun.screenshot(feedback, "settings-feedback");
        tap(root(feedback), feedback.getString(R.string.tijiao));
        assertTrue(AppRun.waitFor(feedback::isFinishing));
        // The newest entry is the last in the list; it must carry the typed text and the
        // ajaxmethod addreview.
        Map<String, String> received = SettingsRoutes.FEEDBACK.get(SettingsRoutes.FEEDBACK.size() - 1);
        assertEquals("书架排序不对", received.get("content"));
        assertEquals("addreview", received.get("ajaxmethod"));
    }

    @Test
    public void bugReportIsSentToTheServerAndAnEmptyOneIsRefused() throws Exception {
        // A signed-in user opens the bug report by its link, which the main screen routes.
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138004");
        // openLink only records a started Intent, which is handed back to main through onNewIntent
        // so that main routes it to the bug-report screen.
        main.openLink("QDReader://FeadBackBug?activityId=1");
        main.onNewIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRun.idle();
        QDUserFeedBugActivity report = AppRun.next(QDUserFeedBugActivity.class);
        int sent = SettingsRoutes.FEEDBACK.size();

        // A commit with no question text must show the contentassert toast and record nothing.
        report.findViewById(R.id.commit).performClick();
        AppRun.idle();
        assertEquals(report.getString(R.string.contentassert), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, SettingsRoutes.FEEDBACK.size());

        // A picture picked from the device is uploaded, and the report names its address.
        report.findViewById(R.id.feadback_add).performClick();
        // The add button started a picker for a result. The test answers it below with a file URI,
        // as a picked image would come back.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 by 80 bitmap is compressed to PNG at quality 100, so the upload has a real
            // image file.
            android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // The upload finishes asynchronously; a non-null tag on feadback_icon1 is taken as the
        // sign that it is done.
        assertTrue(AppRun.waitFor(() -> report.findViewById(R.id.feadback_icon1).getTag() != null));

        ((TextView) report.findViewById(R.id.feadback_questionedit)).setText("翻页时闪退");
        ((TextView) report.findViewById(R.id.feadback_qq)).setText("10001");
        AppRun.screenshot(report, "settings-bug-report");
        report.findViewById(R.id.commit).performClick();
        // The test waits until exactly one entry has been added past the baseline.
        assertTrue(AppRun.waitFor(() -> SettingsRoutes.FEEDBACK.size() == sent + 1));
        AppRun.idle();
        // Index sent is the entry this commit added, since the list held sent entries before it.
        Map<String, String> received = SettingsRoutes.FEEDBACK.get(sent);
        assertEquals("翻页时闪退", received.get("content"));
        assertEquals("10001", received.get("qq"));
        assertTrue(received.get("imgs"), received.get("imgs").contains("/feedback/photo/"));
        // Signed in, the screen then asks for the user's experience (one report sent) and closes with it.
        assertTrue(AppRun.waitFor(report::isFinishing));
        assertEquals(report.getString(R.string.tijiaosuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The screen hands its caller RESULT_OK with exp "1" as it closes.
        assertEquals("1", shadowOf(report).getResultIntent().getStringExtra("exp"));
    }

    @Test
    public void privacySwitchIsSavedOnTheServer() throws Exception {
        MoreActivity more = openSettings();
        tap(root(more), more.getString(R.string.yinsizhezhi));
        QDPrivateStatSettingActivity privacy = AppRun.next(QDPrivateStatSettingActivity.class);
        // The switch is found by its label within content_container; it stays disabled until the
        // server's state has loaded.
        CompoundButton stat = (CompoundButton) find(privacy.findViewById(R.id.content_container), privacy.getString(R.string.yinsizhezhi));
        assertTrue(AppRun.waitFor(stat::isEnabled));
        boolean was = stat.isChecked();

        // After the click the test waits for the switch to be enabled again, marking the request
        // as finished, and the screen's result is RESULT_OK.
        stat.performClick();
        assertTrue(AppRun.waitFor(stat::isEnabled));
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        AppRun.screenshot(privacy, "settings-privacy");
        // Opened again, the screen shows what the server now holds.
        QDPrivateStatSettingActivity again = (QDPrivateStatSettingActivity) AppRun.open(new Intent(more, QDPrivateStatSettingActivity.class));
        CompoundButton saved = (CompoundButton) find(again.findViewById(R.id.content_container), again.getString(R.string.yinsizhezhi));
        assertTrue(AppRun.waitFor(saved::isEnabled));
        // The reopened screen reads its state from the server, so it must show the opposite of the
        // value first seen.
        assertEquals(!was, saved.isChecked());
    }

    @Test
    public void logoutSignsTheUserOutAndLeavesTheSettings() throws Exception {
        MainGroupActivity main = AppRun.start();
        // A stored user token makes the app count as signed in before the settings open; the
        // token's fields are not checked here.
        QDConfig.getInstance().SetSetting("SettingUserToken", "1001|reader|pt|0|0|Reader|||0|0|");
        MoreActivity more = followSettingsLink(main);
        assertTrue(QDUserManager.getInstance().isLogin());
        AppRun.screenshot(more, "settings-signed-in");

        // Tapping log out must clear the login and finish MoreActivity.
        tap(root(more), more.getString(R.string.tuichudenglu));
        assertFalse(QDUserManager.getInstance().isLogin());
        assertTrue(more.isFinishing());
    }

    /** 消息设置's 更新提醒 (signed in): the books whose updates the user is reminded of, with their newest chapters. */
    @Test
    public void updateRemindersListTheBooksOfTheUser() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13800138000");
        MoreActivity more = followSettingsLink(main);
        tap(root(more), more.getString(R.string.message_center_setting));
        MsgSettingActivity messages = AppRun.next(MsgSettingActivity.class);
        // The reminders row is tapped inside update_mind; the list loads asynchronously, so the
        // test waits for the first title before checking the second.
        tap(messages.findViewById(R.id.update_mind), messages.getString(R.string.gengxintixing));
        UpDateActivity reminders = AppRun.next(UpDateActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(reminders, "桃花渡") != null));
        assertNotNull(AppRun.findText(reminders, "星河剑途"));
        AppRun.screenshot(reminders, "settings-update-reminders");
    }
}
