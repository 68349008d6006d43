/*
 * Launches SplashActivity with the launcher's intent and checks each path it takes: a device
 * without isActiveAdd set goes to GuidActivity, an old shelf is upgraded, the splash for the next
 * start is fetched by site type, and on an old Android level the app's SDK state is set without
 * asking for permissions. Most tests first run AppRun.start, then change QDConfig settings or the
 * database to look like the device in question, and launch again through launcher(). The splash
 * tests wait for the background fetch to store SettingSplashShowingItem and for its file to reach
 * disk; only then does a second launch have to show that splash.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.GridView;

import com.ixlefen.pay.core.utils.AppState;
import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.bll.helper.SplashDownloadManager;
import com.jaltelio.QDReader.component.entity.SplashItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CategoryAdapter;
import com.jaltelio.QDReader.ui.view.ChooseCategoryView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.AppServer;

/**
 * The start screens: the guide of a first start, and the splash that a start fetches for the next one (an image for
 * the boys' site, an H5 page for the girls' site, as the stand-in's splash list targets them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {
    @Test
    public void firstStartShowsTheGuideAndItsSkipEntersTheApp() throws Exception {
        AppRun.start();
        // A new device that has been through the guide: the next start shows no guide.
        assertEquals("YES", QDConfig.getInstance().GetSetting("isActiveAdd", "NO"));
        QDConfig.getInstance().SetSetting("isActiveAdd", "NO");
        Activity splash = AppRun.open(launcher());
        GuidActivity guide = AppRun.next(GuidActivity.class);
        // The splash finishes itself once it has handed over to the guide.
        assertTrue(splash.isFinishing());
        AppRun.screenshot(guide, "start-guide");
        AppRun.tap(guide, guide.getString(R.string.tiaoguo));
        AppRun.next(MainGroupActivity.class);
        // Skipping sets the flag back to YES, so the next start will not show the guide again.
        assertEquals("YES", QDConfig.getInstance().GetSetting("isActiveAdd", "NO"));
    }

    @Test
    public void aNewDevicesCategoryListLosesOnlyItsLastCategoryWhenReloaded() throws Exception {
        AppRun.start();
        QDConfig.getInstance().SetSetting("isActiveAdd", "NO");
        AppRun.open(launcher());
        GuidActivity guide = AppRun.next(GuidActivity.class);
        // The view is built on the guide activity and called directly, with no taps. In the girls
        // test a false first argument selects the girls' categories, so true here selects the
        // boys'.
        ChooseCategoryView boys = new ChooseCategoryView(guide);
        boys.setGenderMode(true, true);
        boys.loadCategories();
        boys.reloadCategories();
        // The expected count comes from the R.string.fenlei_nansheng_jsonarray resource: after a
        // load and a reload the grid holds one fewer, e.g. 11 when the array lists 12.
        int categories = new JSONArray(guide.getString(R.string.fenlei_nansheng_jsonarray)).length();
        assertEquals(categories - 1, ((GridView) boys.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void aCategoryListSwitchedToTheGirlsShowsTheGirlsCategories() throws Exception {
        AppRun.start();
        QDConfig.getInstance().SetSetting("isActiveAdd", "NO");
        AppRun.open(launcher());
        GuidActivity guide = AppRun.next(GuidActivity.class);
        ChooseCategoryView view = new ChooseCategoryView(guide);
        view.setGenderMode(true, false);
        view.loadCategories();
        view.setGenderMode(false, false);
        view.reloadCategories();
        // The girls' resource's first Id must be the adapter's first category, which shows the
        // reload used the mode set after the first load.
        int girlsFirst = new JSONArray(guide.getString(R.string.fenlei_nvsheng_jsonarray)).getJSONObject(0).getInt("Id");
        CategoryAdapter shown = (CategoryAdapter) ((GridView) view.findViewById(R.id.gridView)).getAdapter();
        assertEquals(girlsFirst, shown.getCategory(0).getId());
    }

    @Test
    public void theShelfUpgradeMarksOnlineBooksAsMovedForSync() throws Exception {
        AppRun.start();
        // A device whose shelf is from before the upgrade: an online book, not yet changed.
        android.content.ContentValues book = new android.content.ContentValues();
        book.put("QDBookId", 1001L);
        book.put("Type", "qd");
        book.put("Status", 0);
        book.put("CategoryType", 0);
        ReaderDatabase.getInstance().insert("book", null, book);
        // 0 leaves the upgrade to be done; the launch runs it and stores 1, which the wait polls
        // for.
        QDConfig.getInstance().SetSetting("SettingUpgradBookShelf", "0");
        AppRun.open(launcher());
        assertTrue(AppRun.waitFor(() -> "1".equals(QDConfig.getInstance().GetSetting("SettingUpgradBookShelf", "0"))));
        try (android.database.Cursor row = ReaderDatabase.getInstance().query("book", null, "QDBookId=1001", null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // After the upgrade the online book's Status reads -2.
            assertEquals(-2, row.getInt(row.getColumnIndex("Status")));
        }
    }

    @Test
    public void nextStartShowsTheImageSplashUntilSkipped() throws Exception {
        AppRun.start();
        // The first start has already chosen a splash; fetched(1) waits until the chosen one is id
        // 1, and the image path derived from it must exist as a file before the next launch can
        // show it.
        File image = new File(SplashDownloadManager.imagePath(fetched(1)).getPath());
        assertTrue("the splash image is downloaded", AppRun.waitFor(image::isFile));

        AppRun.open(launcher());
        SplashImageActivity splash = AppRun.next(SplashImageActivity.class);
        // The image view must be visible, not just present, while the splash is up.
        assertTrue(splash.findViewById(R.id.imgSplashScreen).isShown());
        AppRun.screenshot(splash, "start-splash-image");
        AppRun.tap(splash, splash.getString(R.string.tiaoguo));
        AppRun.next(MainGroupActivity.class);
    }

    @Test
    public void girlsSiteShowsTheH5Splash() throws Exception {
        AppRun.start();
        // The reader has chosen the girls' site: the next start fetches the splashes meant for it.
        QDConfig.getInstance().SetSetting("SettingSiteTypeId", "1");
        AppRun.open(launcher());
        // The intent this launch started is taken off the queue, so the later AppRun.next gets the
        // one from the second launch.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File page = new File(SplashDownloadManager.indexHtmlPath(fetched(2)).getPath());
        assertTrue("the H5 splash is unpacked", AppRun.waitFor(page::isFile));

        AppRun.open(launcher());
        SplashH5Activity splash = AppRun.next(SplashH5Activity.class);
        WebView web = splash.findViewById(R.id.webView);
        assertEquals("file:///" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        AppRun.screenshot(splash, "start-splash-h5");
        AppRun.tap(splash, splash.getString(R.string.tiaoguo));
        AppRun.next(MainGroupActivity.class);
    }

    @Test
    public void aDeviceThatAsksForNoPermissionSetsTheAppUpAtItsStart() throws Exception {
        // Instead of AppRun.start, this test points the app at a freshly started and reset
        // AppServer and makes a new device, so the launch below is that device's first start.
        System.setProperty("qd.server.url", AppServer.start());
        AppServer.reset();
        AppRun.newDevice();
        // Android before 6.0 grants the permissions at install: the splash asks for none.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 22 only for the launch and restored in finally, so a failed wait
        // cannot leave the faked level in place for the code that follows.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            AppRun.open(launcher());
            // peek only looks at the started intent and leaves it for AppRun.next to take after
            // the SDK check.
            assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The start set the app's SDKs up for this app, as it does where it asks.
        assertSame(RuntimeEnvironment.getApplication(), AppState.getApplication());
        AppRun.next(GuidActivity.class);
    }

    /** The splash that the start chose for the next start, once it is the one with this id. */
    private static SplashItem fetched(long id) throws Exception {
        // The wait polls the stored JSON text for "Id":<id>, e.g. "Id":2 in the girls' test,
        // before the text is parsed into a SplashItem whose imgUrl must be set.
        assertTrue("splash " + id + " is chosen", AppRun.waitFor(() ->
                QDConfig.getInstance().GetSetting("SettingSplashShowingItem", "").contains("\"Id\":" + id)));
        SplashItem item = new SplashItem(new JSONObject(QDConfig.getInstance().GetSetting("SettingSplashShowingItem", "")));
        assertNotNull(item.imgUrl);
        return item;
    }

    private static Intent launcher() {
        // An ACTION_MAIN, CATEGORY_LAUNCHER intent aimed at SplashActivity, the same kind of
        // intent a home screen sends to start the app.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return main.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }
}
