/*
 * Walks the main screen's four tabs, the signed-out 我 tab and the login screens, finding views by
 * the text they show and saving a screenshot at each step. row and openAccountTab are
 * package-visible so other tests can tap 我 rows as a user would; MessagesTest uses row. The last
 * test signs in, gives the 消息 item a point version, rebinds the list twice and checks that tapping
 * the row clears the tab's red dot.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UserCenterAdapter;
import com.jaltelio.QDReader.ui.widget.maintab.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The main tabs, the 我 page signed out, the login screens and the shared screen parts, from the app's start as a user
 * goes. Screens are written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsAccountTest {
    /**
     * Screenshot names indexed by tab position, from 0 for the shelf to 3 for the account tab.
     */
    private static final String[] TABS = {"tab-shelf", "tab-store", "tab-booklists", "tab-account"};

    /** The clickable row (or button) that shows the text, on the page in front: on the main tabs, the 我 page. */
    static View row(Activity activity, String text) {
        AppRun.findText(activity, text);
        // On the main screen the search is limited to the 我 page, taken as the grandparent of the
        // user-name view, so the same text on another tab is not matched; any other activity is
        // searched across its whole window.
        View page = activity instanceof MainGroupActivity
                ? (View) activity.findViewById(R.id.tvUserName).getParent().getParent() : activity.getWindow().getDecorView();
        View view = find(page, text);
        assertNotNull(text, view);
        // Climbs from the text to the first view with a click listener, the text view itself
        // included, which is the view a tap on that text triggers.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first in child order: only a shown TextView whose whole text equals the argument
     * matches, the first match wins, and null means none was found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void openAccountTab(MainGroupActivity main) {
        ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        // 充值 is the first row signed in or out; 设置, the last, is below a small screen's fold when signed in.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "充值") != null));
    }

    @Test
    public void theFourTabsSwitchAndShowTheirPages() throws Exception {
        MainGroupActivity main = AppRun.start();
        android.view.ViewGroup tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.pager);
        // Visits tabs 1, 2 and 3, then returns to 0, so the start page is also checked after a
        // switch; the pager and the static currentScreen must both follow each click.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.getChildAt(i).performClick();
            AppRun.idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, MainGroupActivity.currentScreen);
            AppRun.screenshot(main, TABS[i]);
        }
    }

    @Test
    public void signedOutAccountOffersLoginAndItsRowsOpenTheirScreens() throws Exception {
        MainGroupActivity main = AppRun.start();
        openAccountTab(main);
        TextView name = main.findViewById(R.id.tvUserName);
        assertEquals(main.getString(R.string.denglu), name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvLogin).getVisibility());
        // Each of these texts must be present on the signed-out page.
        for (String shown : new String[]{"充值", "登录后充值", "消息", "浏览记录", "夜间模式", "设置"}) {
            assertNotNull(shown, AppRun.findText(main, shown));
        }
        AppRun.screenshot(main, "account-signed-out");

        // Browsing history opens without an account.
        row(main, "浏览记录").performClick();
        Activity history = AppRun.next(BrowserHistoryActivity.class);
        assertEquals(history.getString(R.string.liulan_jilu), ((TextView) history.findViewById(R.id.mTitleTextView)).getText().toString());
        AppRun.screenshot(history, "account-history");

        // The other rows ask for an account first: the account login screen.
        row(main, "消息").performClick();
        QDLoginActivity login = AppRun.next(QDLoginActivity.class);
        assertEquals(login.getString(R.string.zhanghaodenglu), ((TextView) login.findViewById(R.id.mTitleTextView)).getText().toString());
        assertNotNull(AppRun.findText(login, login.getString(R.string.login_account_hint)));
        // The login button must start disabled, before anything is typed.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        AppRun.screenshot(login, "login-account");
    }

    @Test
    public void theLoginDialogLeadsToPhoneLoginAndAnEmptyNumberShowsItsPrompt() throws Exception {
        MainGroupActivity main = AppRun.start();
        openAccountTab(main);
        // The go-login row opens the login options as their own activity.
        row(main, main.getString(R.string.login_user_go_login)).performClick();
        QDLoginDialogActivity dialog = AppRun.next(QDLoginDialogActivity.class);
        for (String shown : new String[]{"手机登录", "Facebook", "LINE", "账号登录"}) {
            assertNotNull(shown, AppRun.findText(dialog, shown));
        }
        View content = dialog.findViewById(R.id.layoutContent);
        // The content must be shorter than 640 pixels, so the options take only part of the
        // screen.
        assertTrue("the options sit at the bottom, not over the screen", content.getHeight() < 640);
        AppRun.screenshot(dialog, "login-dialog");

        dialog.findViewById(R.id.mobileLayout).performClick();
        RegisterActivity register = AppRun.next(RegisterActivity.class);
        assertNotNull(AppRun.findText(register, register.getString(R.string.forget_pwd_input_phone_edit_hint)));
        AppRun.screenshot(register, "login-phone-number");

        // Pressing 确定 with no number typed must show the phone hint as a toast.
        AppRun.findText(register, register.getString(R.string.queding)).performClick();
        AppRun.idle();
        assertEquals(register.getString(R.string.forget_pwd_input_phone_edit_hint), ShadowToast.getTextOfLatestToast());
        // No code is asked for: the number page stays.
        assertNull(register.getValidateParamItem());
    }

    /** A row's new point, bound again as the page is drawn anew, clears the 我 tab's dot once the row is tapped. */
    @Test
    public void aNewPointBoundAgainClearsTheTabDotWhenItsRowIsTapped() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900005555");
        // 签到 appearing marks the signed-in 我 page as loaded before its list is searched.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "签到") != null));
        View list = AppRun.findText(main, "消息");
        while (!(list instanceof android.support.v7.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        UserCenterAdapter adapter = (UserCenterAdapter) ((android.support.v7.widget.RecyclerView) list).getAdapter();
        // Loops until getUserCenterItem returns null for the index past the last item; every item
        // keyed XIAOXI gets point version 1.
        for (int i = 0; adapter.getUserCenterItem(i) != null; i++) {
            if ("XIAOXI".equals(adapter.getUserCenterItem(i).Key)) {
                adapter.getUserCenterItem(i).PointVersion = 1;
            }
        }
        // The tab's dot is turned on before the rows are rebound, so the tap below has a dot to
        // clear.
        main.postProfileTabRedDot(true);
        // Two rebinds, each followed by a text lookup, bind the row's point again as the page is
        // drawn anew.
        for (int i = 0; i < 2; i++) {
            adapter.notifyDataSetChanged();
            AppRun.findText(main, "消息");
        }
        row(main, "消息").performClick();
        AppRun.idle();
        // The tab's state is kept in the tab view's tag; after the tap its red-dot state must be
        // 0.
        assertEquals(0, ((TabItem) ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).getTag()).getRedDotState());
    }
}
