/*
 * Checks DeepLinkRouter by routing app links and JSON actions from a bare Robolectric activity,
 * then reading the Intent that activity started from its shadow. routeUri takes the host activity,
 * the link and a false flag; routeJsonAction takes an action name and its JSON arguments. Most
 * assertions check the started Intent's target class and extras. The settings test instead reads
 * QDConfig and AbTestSetting, so it depends on that shared configuration state.
 */
package com.jaltelio.QDReader.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.ui.activity.BookLastPageActivity;
import com.jaltelio.QDReader.ui.activity.BookListActivity;
import com.jaltelio.QDReader.ui.activity.MsgListActivity;
import com.jaltelio.QDReader.ui.activity.QDHomePageInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    @Test
    public void bookListLinkTurnsTypedQueryKeysIntoExtrasAndHonoursRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // The I., L. and B. prefixes pick int, long and boolean extras, with the prefix dropped
        // from the key. Title has no prefix, so it stays a string under its own name.
        // requestCode=7 is not read back as an extra; it turns the launch into a start for result
        // with code 7.
        DeepLinkRouter.routeUri(activity, Uri.parse("QDReader://BookList?I.count=3&L.id=5&B.free=true&Title=abc&requestCode=7"), false);

        // A start for result goes into its own queue, apart from plain starts, so it must be read
        // from this one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Intent intent = started.intent;
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("count", 0));
        assertEquals(5L, intent.getLongExtra("id", 0L));
        assertTrue(intent.getBooleanExtra("free", false));
        assertEquals("abc", intent.getStringExtra("Title"));
    }

    @Test
    public void bookLastPageLinkOpensTheLastPageOfThatBook() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // The last path segment, 1001, becomes the long extra QDBookId.
        DeepLinkRouter.routeUri(activity, Uri.parse("QDReader://Book/LastPage/1001"), false);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookLastPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001L, intent.getLongExtra("QDBookId", 0L));
    }

    @Test
    public void appLinkByClassNameOpensOnlyAScreenThatTheAppsLinksOpenThatWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // A link made of a class name opens only screens the router accepts: MsgListActivity opens
        // here, and AboutActivity below starts nothing.
        DeepLinkRouter.routeUri(activity, Uri.parse("QDReader://com.jaltelio.QDReader.MsgListActivity"), false);
        assertEquals(MsgListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DeepLinkRouter.routeUri(activity, Uri.parse("QDReader://com.jaltelio.QDReader.AboutActivity"), false);
        // The queue is empty because the MsgListActivity start above was already taken from it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsLinkSetsAnAbTestGroupAndNoOtherSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Seeds SettingSiteTypeId with "0", so the later link that asks for 1 can be seen to leave
        // it unchanged.
        QDConfig.getInstance().SetSetting("SettingSiteTypeId", "0");

        DeepLinkRouter.routeUri(activity, Uri.parse("qdreaderhant://UpdateSetting?S.Key=SettingAbTestGroup&S.Value=1"), false);
        assertTrue(AbTestSetting.isExperimentGroup());
        // Puts the group back to 0 before the site type link is tried.
        DeepLinkRouter.routeUri(activity, Uri.parse("qdreaderhant://UpdateSetting?S.Key=SettingAbTestGroup&S.Value=0"), false);

        DeepLinkRouter.routeUri(activity, Uri.parse("qdreaderhant://UpdateSetting?S.Key=SettingSiteTypeId&S.Value=1"), false);
        assertEquals("0", QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
    }

    @Test
    public void homePageActionOpensTheAuthorPageBeforeTheUserPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // With both userId 5 and authorId 9 given, the author page wins and gets AuthorId 9. With
        // only userId, the same action falls back to UserId 5.
        DeepLinkRouter.routeJsonAction(activity, "openHomePageInfo", new JSONObject("{\"userId\":5,\"authorId\":9}"));
        Intent author = shadowOf(activity).getNextStartedActivity();
        assertEquals(QDHomePageInfoActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(9L, author.getLongExtra("AuthorId", 0L));

        DeepLinkRouter.routeJsonAction(activity, "openHomePageInfo", new JSONObject("{\"userId\":5}"));
        assertEquals(5L, shadowOf(activity).getNextStartedActivity().getLongExtra("UserId", 0L));
    }
}
