/*
 * Drives the comic flows of the app end to end under Robolectric, moving screen by screen as taps
 * would, waiting on polled conditions before asserting, and saving screenshots. openDetail is the
 * shared entry that reaches the 猫咪侦探社 detail, and ComicScreensTest uses it too. The download,
 * click, find and tapMiddle helpers supply the gestures the reading and download tests build on.
 * The reader tests check readState.picList and currentSectionId rather than pixels, since a
 * section counts as loaded only once its pictures carry bitmaps. Downloads land in a storage
 * folder that outlives a single test, so download clears it first.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingBaseActivity;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingLandActivity;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingVerticalActivity;
import com.jaltelio.QDReader.component.api.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comic jobs, from the app's start as a user goes: the square, a comic's detail, its sections, reading, downloading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ComicJobsTest {
    @Test
    public void comicSquareShowsTheComics() throws Exception {
        MainGroupActivity main = AppRun.start();
        AppRun.tap(main, "首页");
        AppRun.tap(main, "漫画");
        // The comic's title appearing is the sign that the square's data has arrived, so the
        // screenshot does not catch an empty list.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "猫咪侦探社") != null));
        AppRun.screenshot(main, "comic-square");
    }

    @Test
    public void comicDetailShowsTheComic() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.screenshot(detail, "comic-detail");
    }

    @Test
    public void directoryListsTheSections() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.tap(detail, "目录");
        DalsaTorDirectoryActivity directory = AppRun.next(DalsaTorDirectoryActivity.class);
        // 第3话 is the last of the comic's three sections, so its row appearing means the whole list
        // is bound.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(directory, "第3话") != null));
        AppRun.screenshot(directory, "comic-directory");
    }

    @Test
    public void readingShowsTheSectionPages() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.tap(detail, "立即阅读");
        Activity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        assertTrue(AppRun.waitFor(() -> {
            // readState is reached by a cast from the plain Activity that next returns; the check
            // passes only when all three pages exist and the third has its bitmap.
            List<ComicSectionPicInfo> pics = ((DalsaTorReadingBaseActivity) reader).readState.picList;
            return pics != null && pics.size() == 3 && pics.get(2).bitmap != null;
        }));
        // Lets pending main-thread work run before checking that the reader did not close itself
        // after loading.
        AppRun.idle();
        assertFalse(reader.isFinishing());
        AppRun.screenshot(reader, "comic-reading");
    }

    /** From the reader's settings (a tap shows the bars, then 阅读设置), 横屏滚动 opens the landscape reader at the same section. */
    @Test
    public void landscapeReadingShowsTheSectionPages() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.tap(detail, "立即阅读");
        DalsaTorReadingVerticalActivity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        // Only the first page's bitmap is awaited here, which is enough for the reader's list to
        // be laid out before the tap.
        assertTrue(AppRun.waitFor(() -> reader.readState.picList != null && reader.readState.picList.get(0).bitmap != null));
        // The first tap on the page shows the bars, and 阅读设置 sits in them.
        tapMiddle(reader.scrollReaderList);
        AppRun.tap(reader, "阅读设置");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The option lives in the dialog's own window, not the activity's, so the search starts
        // from the dialog's decor view.
        View land = find(menu.getWindow().getDecorView(), "横屏滚动");
        assertNotNull(land);
        // The matched text view may not take clicks itself; climbing its parents reaches the row
        // that does.
        while (!land.isClickable()) {
            land = (View) land.getParent();
        }
        land.performClick();
        AppRun.idle();
        // The landscape reader asks for landscape: the device turns.
        RuntimeEnvironment.setQualifiers("+land");
        DalsaTorReadingLandActivity landReader = AppRun.next(DalsaTorReadingLandActivity.class);
        assertTrue(AppRun.waitFor(() -> {
            List<ComicSectionPicInfo> pics = landReader.readState.picList;
            return pics != null && pics.size() == 3 && pics.get(0).bitmap != null
                    && landReader.scrollReaderList.getVisibility() == View.VISIBLE;
        }));
        // 立即阅读 from the detail starts at the first section, 300101, and the switch to landscape
        // must keep it.
        assertEquals("300101", landReader.readState.currentSectionId);
        View root = landReader.getWindow().getDecorView();
        // The view is measured and laid out at exactly 1280 by 720 pixels, the 640 by 360 dp
        // landscape screen at xhdpi's factor of 2, so the drawing fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap shot = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // FileOutputStream throws FileNotFoundException when the target/screens folder does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screens/comic-reading-land.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * From 第3话 (from the directory) 上一话 opens 第2话's pages and 下一话 第3话's again; past the last section
     * 下一话 opens the comic's last page.
     */
    @Test
    public void nextAndPreviousOpenTheSectionsAndTheLastPageFollowsTheLast() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        AppRun.tap(detail, "目录");
        DalsaTorDirectoryActivity directory = AppRun.next(DalsaTorDirectoryActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(directory, "第3话") != null));
        AppRun.tap(directory, "第3话");
        DalsaTorReadingVerticalActivity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        assertTrue(AppRun.waitFor(() -> reader.readState.picList != null && reader.readState.picList.get(0).bitmap != null));
        // The directory's 第3话 row opens section 300103; the section ids are the comic id 3001
        // followed by a two-digit section number.
        assertEquals("300103", reader.readState.currentSectionId);
        switchSection(reader, "上一话", "300102");
        AppRun.screenshot(reader, "comic-previous-section");
        // Switching forward again from 300102 shows that 下一话 lands back on 300103, the last
        // section.
        switchSection(reader, "下一话", "300103");
        AppRun.screenshot(reader, "comic-next-section");
        // The last section has no next one, so this tap leaves the reader for the last-page screen
        // instead of switching.
        AppRun.tap(reader, "下一话");
        AppRun.idle();
        DalsaTorLastPageActivity last = AppRun.next(DalsaTorLastPageActivity.class);
        // Looking the text up from the app's resources keeps the check in step with its strings.
        assertNotNull(AppRun.findText(last, last.getString(com.jaltelio.QDReader.traditional.R.string.weiwandaixu)));
        AppRun.screenshot(last, "comic-last-page");
    }

    /** With the bars shown (a tap on the page shows them; they stay after a switch), the bar's button opens that section's pages. */
    private static void switchSection(DalsaTorReadingVerticalActivity reader, String button, String sectionId) {
        // The bars stay up after a switch, so the page is tapped only when the button is not
        // found.
        if (AppRun.findText(reader, button) == null) {
            tapMiddle(reader.scrollReaderList);
        }
        AppRun.tap(reader, button);
        // Besides the id, the first picture's id must start with the section id (300102_1 for
        // 300102) and carry a bitmap, so a list still holding the old section's pictures does not
        // pass.
        assertTrue(AppRun.waitFor(() -> sectionId.equals(reader.readState.currentSectionId) && reader.readState.picList != null
                && reader.readState.picList.get(0).picId.startsWith(sectionId) && reader.readState.picList.get(0).bitmap != null));
    }

    /**
     * 下载 on the detail: the user ticks 第1话 and 第2话, 下载 (on mobile data, after 确定) stores their pictures,
     * the rows then read 已经下载, the toast counts the two, and the reader opens the stored pictures.
     */
    @Test
    public void downloadedSectionsAreStoredAndTheReaderOpensThem() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        // Cleared so the toast text read below belongs to this download and not to an earlier one.
        ShadowToast.reset();
        DalsaTorDownloadActivity download = download(detail, "第1话", "第2话");
        // Two ticked sections give the count 2 in the toast text.
        assertTrue(AppRun.waitFor(() -> "已下载2章".equals(ShadowToast.getTextOfLatestToast())));
        File section = new File(ComicDownloadPaths.getSectionPath(download, "3001", "300101"));
        // Each downloaded section folder holds one file per page, which is three for each of this
        // comic's sections.
        assertEquals(3, section.list().length);
        assertEquals(3, new File(ComicDownloadPaths.getSectionPath(download, "3001", "300102")).list().length);
        // 第3话 was not ticked, so its folder is never made.
        assertFalse(new File(ComicDownloadPaths.getSectionPath(download, "3001", "300103")).exists());
        AppRun.screenshot(download, "comic-download");

        // A stored picture that the server does not have: the reader shows what the storage holds.
        Bitmap mark = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // Overwrites the first page of section 300101 with a 7 by 5 image; the width read back
        // below ties the reader's first bitmap to this stored file.
        try (FileOutputStream out = new FileOutputStream(new File(section, "300101_1"))) {
            mark.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRun.tap(download, download.getString(com.jaltelio.QDReader.traditional.R.string.back));
        AppRun.tap(detail, "立即阅读");
        DalsaTorReadingVerticalActivity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        assertTrue(AppRun.waitFor(() -> reader.readState.picList != null && reader.readState.picList.get(0).bitmap != null));
        assertEquals(7, reader.readState.picList.get(0).bitmap.getWidth());
    }

    /** From the detail's 下载, ticks the sections and downloads them (on mobile data, after 确定), once one is stored. */
    static DalsaTorDownloadActivity download(DalsaTorDetailActivity detail, String... names) throws Exception {
        // A new device holds no downloads (an earlier test's may still be in the shared storage folder).
        delete(new File(ComicDownloadPaths.getDownloadDir()));
        AppRun.tap(detail, "下载");
        DalsaTorDownloadActivity download = AppRun.next(DalsaTorDownloadActivity.class);
        // The 第3话 row shows once the section list is bound, so ticking can start.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(download, "第3话") != null));
        for (String name : names) {
            AppRun.tap(download, name);
        }
        // The selection counter must equal the number of ticked names, for example "2" for 第1话 and
        // 第2话.
        assertEquals(String.valueOf(names.length), ((android.widget.TextView) download.findViewById(com.jaltelio.QDReader.traditional.R.id.buy_chapter_count)).getText().toString());
        click(download, "下载");
        // The latest dialog is the mobile-data confirmation when one was shown; otherwise there
        // may be none, or only an older one that is no longer showing, and the download goes on
        // without it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            View ok = find(confirm.getWindow().getDecorView(), "确定");
            assertNotNull(ok);
            ok.performClick();
            AppRun.idle();
        }
        // Waits until some row reads the yijing_xiazai text, which marks at least one section as
        // stored; callers wait for the rest as they need.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(download, download.getString(com.jaltelio.QDReader.traditional.R.string.yijing_xiazai)) != null));
        return download;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion ends there and
        // a run with no folder passes.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        // Children are deleted first because File.delete leaves a non-empty folder in place; the
        // result is not checked.
        file.delete();
    }

    /**
     * The user downloads 第1话, then the device is offline (no network, the server out of reach): 立即阅读 opens the
     * section's stored pictures.
     */
    @Test
    public void downloadedSectionsReadOffline() throws Exception {
        DalsaTorDetailActivity detail = openDetail();
        DalsaTorDownloadActivity download = download(detail, "第1话");
        AppRun.tap(download, download.getString(com.jaltelio.QDReader.traditional.R.string.back));
        // With no active network, the app sees the device as offline.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The API base is set before Urls.init, so the init builds its URLs on a loopback port
        // where no server answers.
        Urls.apiTestBaseUrl = "http://127.0.0.1:1/";
        Urls.init(true);
        AppRun.tap(detail, "立即阅读");
        DalsaTorReadingVerticalActivity reader = AppRun.next(DalsaTorReadingVerticalActivity.class);
        assertTrue(AppRun.waitFor(() -> {
            List<ComicSectionPicInfo> pics = reader.readState.picList;
            return pics != null && pics.size() == 3 && pics.get(2).bitmap != null;
        }));
        // The first picture id is the stored file's name, 300101_1, from the downloaded first
        // section.
        assertEquals("300101_1", reader.readState.picList.get(0).picId);
        AppRun.screenshot(reader, "comic-reading-offline");
    }

    /** A tap in the middle of the page, as a finger gives it. */
    static void tapMiddle(View view) {
        // Both events share the down time, and the up comes 50 ms later, making a short press
        // rather than a long one.
        long now = android.os.SystemClock.uptimeMillis();
        // Coordinates are relative to the view, so a view of 720 by 1280 pixels is tapped at (360,
        // 640).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the touch posts, such as showing the bars, before the caller looks for
        // them.
        AppRun.idle();
    }

    /** A comic the server does not know: its detail shows the server's failure, not a blank page. */
    @Test
    public void unknownComicShowsTheError() throws Exception {
        MainGroupActivity main = AppRun.start();
        // Starts the detail directly with the id 9999, which no comic in the square has.
        DalsaTorDetailActivity.start(main, "9999");
        DalsaTorDetailActivity detail = AppRun.next(DalsaTorDetailActivity.class);
        // The text is the server's message, so the page must pass its failure on rather than stay
        // blank.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "no such comic") != null));
    }

    static DalsaTorDetailActivity openDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        AppRun.tap(main, "首页");
        AppRun.tap(main, "漫画");
        // Waiting for the title makes sure the row is there to tap.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(main, "猫咪侦探社") != null));
        AppRun.tap(main, "猫咪侦探社");
        DalsaTorDetailActivity detail = AppRun.next(DalsaTorDetailActivity.class);
        // The synopsis appearing shows the detail has loaded its data, which the callers' taps on
        // 目录, 下载 and 立即阅读 rely on.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "一只橘猫和一只黑猫，在老街的屋顶上破解邻里的小谜案。") != null));
        return detail;
    }

    /**
     * Clicks the shown view whose text is exactly this one (or its clickable parent), where AppRun.tap, which takes
     * the first view holding the text, would find another (批量下载 above the 下载 button).
     */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs to the first clickable ancestor and stops at the root, whose parent is not a
        // View; performClick then falls on the last view reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }

    /** The shown view under this root (a dialog's too) whose text is exactly this one, or null. */
    static View find(View view, String text) {
        // An invisible or gone view is skipped with its whole subtree, so hidden copies of a text
        // never match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters exactly, so 批量下载 does not match a search for 下载.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child index order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
