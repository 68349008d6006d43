/*
 * Runs the shelf, local import and reader screens through Robolectric on a 360dp × 640dp xhdpi
 * screen, which is 720 × 1280 pixels. books() writes sample files to mounted external storage, and
 * importBooks() adds them through the file browser before each shelf or reader test. Activities
 * that Robolectric only records as started are built by hand: openBook builds the reader from the
 * next started intent. Results are handed back with receiveResult along the same chain the user
 * would take. Every reader built here is kept in the static readers list, which closeReaders
 * empties after each test. The shared screenshot helpers draw an activity with a popup or dialog
 * over it.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The shelf, local import and the reader, from the app's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfReaderTest {
    static File books() throws Exception {
        // The storage is mounted with room to spare, as on a phone.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The root has 100000 blocks, with 50000 free and 50000 available, so a free-space check
        // on storage sees room.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        // Each chapter has a heading line and 30 repeated lines, enough for 春江 to span several
        // pages. The reader test relies on this when it pages through chapter one into chapter
        // two.
        write(new File(dir, "春江.txt"), "第一章 开篇\n" + "春江潮水连海平，海上明月共潮生。\n".repeat(30)
                + "第二章 月夜\n" + "江流宛转绕芳甸，月照花林皆似霰。\n".repeat(30));
        write(new File(dir, "秋兴.txt"), "第一章 秋\n玉露凋伤枫树林，巫山巫峡气萧森。\n");
        // An empty txt and a pdf sit beside the books, so the scan meets a file with no text and a
        // file that is not a book.
        write(new File(dir, "空白.txt"), "");
        write(new File(dir, "manual.pdf"), "%PDF-1.4\n");
        // The epub holds a container, an OPF package with title and creator, an NCX table of
        // contents and two chapter pages. Nothing else goes into it, which the epub test checks
        // against.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "望岳.epub")))) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\""
                    + " media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>望岳</dc:title>"
                    + "<dc:creator>杜甫</dc:creator></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            entry(zip, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>岱宗</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>凌顶</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            entry(zip, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>岱宗</h1>"
                    + "<p>岱宗夫如何？齐鲁青未了。</p></body></html>");
            entry(zip, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>凌顶</h1>"
                    + "<p>会当凌绝顶，一览众山小。</p></body></html>");
        }
        // The folder is returned, but importBooks only needs the files to exist.
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text is written as UTF-8 bytes, so the Chinese content is stored the same way
            // whatever the platform's default charset is.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry is opened, written and closed in turn. The next putNextEntry may only come
        // after closeEntry.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The first view under root whose text is the given text. */
    static View text(View root, String text) {
        // The search is depth first and in child order, so with two matches the one met first in
        // that order wins. contentEquals compares against any CharSequence, so styled text matches
        // too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches. Callers assert on that to fail with a readable
        // message.
        return null;
    }

    /** Clicks the row of the popup menu that shows the given text (a row is the text's parent). */
    static void popupItem(String text) {
        // The latest popup is taken from the application's shadow, so this must run after the
        // click that opened the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        View row = text(popup.getContentView(), text);
        assertNotNull(text + " not in the popup", row);
        ((View) row.getParent()).performClick();
        AppRun.idle();
    }

    /** Opens the shelf's more menu and clicks its row at the index. */
    static void shelfMenu(MainGroupActivity main, int index) {
        main.findViewById(R.id.btnTopMore).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.linContentview)).getChildAt(index).performClick();
        AppRun.idle();
    }

    /**
     * Clicks the nearest clickable view at or above the matching text. The loop climbs parents
     * until one is clickable, so such an ancestor has to exist.
     */
    static void click(View root, String text) {
        View view = text(root, text);
        assertNotNull(text + " not shown", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }

    /** Imports the books by the scan and by browsing, as a user does from the shelf's menu. */
    static MainGroupActivity importBooks() throws Exception {
        books();
        MainGroupActivity main = AppRun.start();
        main.findViewById(R.id.btnTopMore).performClick();
        popupItem(main.getString(R.string.daoru_bendishu));
        FileBrowserActivity browser = AppRun.next(FileBrowserActivity.class);
        AppRun.screenshot(browser, "import-1-storage");
        // 春江.txt is added by browsing into the books folder. The scan then finds the rest, and
        // those are tapped to add them one by one.
        AppRun.tap(browser, "books");
        AppRun.screenshot(browser, "import-2-folder");
        AppRun.tap(browser, "春江.txt");
        AppRun.screenshot(browser, "import-3-added");
        browser.findViewById(R.id.btnSearchFiles).performClick();
        // The wait ends only when the scan's last-listed file shows and the browser's scanning
        // flag is false. Taps made during a scan could miss rows that have not loaded yet.
        AppRun.waitFor(() -> AppRun.findText(browser, "空白.txt") != null
                && !browser.scanning);
        AppRun.idle();
        AppRun.screenshot(browser, "import-4-scan");
        for (String name : new String[]{"秋兴.txt", "望岳.epub", "空白.txt"}) {
            AppRun.tap(browser, name);
        }
        AppRun.screenshot(browser, "import-5-all-added");
        browser.findViewById(R.id.btnBack).performClick();
        // Back finishes the browser. Robolectric does not return to main on its own, so the
        // cancelled result is delivered by hand to make the shelf react as it does on return.
        assertTrue(browser.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, FileBrowserActivity.class), Activity.RESULT_CANCELED, null);
        AppRun.idle();
        return main;
    }

    @Test
    public void importedBooksShowOnTheShelfInListAndGrid() throws Exception {
        MainGroupActivity main = importBooks();
        AppRun.screenshot(main, "shelf-1-list");
        for (String name : new String[]{"春江", "秋兴", "望岳", "空白"}) {
            assertNotNull(name, AppRun.findText(main, name));
        }
        View row = AppRun.findText(main, "春江");
        // Climbs from the title to the first ancestor that takes long clicks, which is the shelf
        // row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppRun.idle();
        android.app.Dialog bookDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(bookDialog.isShowing());
        bookDialog.dismiss();
        shelfMenu(main, 2);
        AppRun.screenshot(main, "shelf-2-grid");
        for (String name : new String[]{"春江", "秋兴", "望岳", "空白"}) {
            assertNotNull(name, AppRun.findText(main, name));
        }
        // The sort setting is read before the sort row is clicked, so the assertion can check that
        // the click changed it.
        String sort = com.jaltelio.QDReader.core.config.QDConfig.getInstance().GetSetting("SettingSortType", "0");
        shelfMenu(main, 1);
        AppRun.screenshot(main, "shelf-3-sorted");
        assertTrue(!sort.equals(com.jaltelio.QDReader.core.config.QDConfig.getInstance().GetSetting("SettingSortType", "0")));
        for (String name : new String[]{"春江", "秋兴", "望岳", "空白"}) {
            assertNotNull(name, AppRun.findText(main, name));
        }
    }

    /** The readers that a test opened: the host destroys them when the test ends, so none hears later tests' events. */
    static final List<ActivityController<QDReaderActivity>> readers = new ArrayList<>();

    /** Opens a book from the shelf's list, as a tap on its row does. */
    static QDReaderActivity openBook(MainGroupActivity main, String name) throws Exception {
        AppRun.tap(main, name);
        // Robolectric only records the started intent. The reader is built and set up from it
        // here, so the test holds its controller.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no reader was started", intent);
        ActivityController<QDReaderActivity> reader = Robolectric.buildActivity(QDReaderActivity.class, intent).setup();
        readers.add(reader);
        AppRun.idle();
        return reader.get();
    }

    /** The host pauses, stops and destroys a reader that the user left. */
    static void leave(QDReaderActivity reader) {
        for (ActivityController<QDReaderActivity> controller : readers) {
            if (controller.get() == reader) {
                controller.pause().stop().destroy();
                // Removing during the for-each is allowed only because the loop breaks right
                // after. Without the break, the next step would throw
                // ConcurrentModificationException.
                readers.remove(controller);
                break;
            }
        }
        AppRun.idle();
    }

    /** Pauses, stops and destroys the readers that the test left open. */
    static void closeAll() {
        // Each reader is paused, stopped and destroyed in the order the host uses. The list is
        // cleared after the loop, so a later test starts with none.
        for (ActivityController<QDReaderActivity> reader : readers) {
            reader.pause().stop().destroy();
        }
        readers.clear();
        AppRun.idle();
    }

    @After
    public void closeReaders() {
        closeAll();
    }

    /** Taps the page at x, y as a finger does. */
    static void tap(Activity activity, float x, float y) {
        View page = ((QDReaderActivity) activity).readerView;
        // Down and up share a position and come 50 ms apart, a short tap. On the 720-pixel-wide
        // screen, x 650 turns forward, x 70 turns back and x 360 at y 640 opens the menu, as
        // aTxtBookOpensPagesAndUsesTheMenu shows.
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    static String pageText(QDReaderActivity reader) {
        StringBuilder text = new StringBuilder();
        com.jaltelio.QDReader.readerengine.entity.qd.PageInfo page =
                ((com.jaltelio.QDReader.readerengine.view.ReaderView) reader.readerView).getCurrentPageInfo();
        // With no current page, an empty list is used, so the result is "" rather than an
        // exception. Each line of the page is followed by a newline.
        for (com.jaltelio.QDReader.readerengine.entity.qd.ReadPage line : page == null
                ? new java.util.ArrayList<com.jaltelio.QDReader.readerengine.entity.qd.ReadPage>() : page.getLines()) {
            text.append(line.getText()).append('\n');
        }
        return text.toString();
    }

    /** Draws the screen with the popup that shows over it (the reader's menu fills the screen). */
    static void screenshot(Activity activity, PopupWindow popup, String name) throws Exception {
        screenshot(activity, popup.getContentView(), name);
    }

    /** Draws the screen with a window (a popup's or a dialog's view) over it. */
    static void screenshot(Activity activity, View over, String name) throws Exception {
        // 720 × 1280 matches the configured screen at xhdpi. Both views are measured and laid out
        // at that size before they are drawn on the same bitmap, so the overlay lands on top of
        // the screen.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888);
        for (View view : new View[]{activity.getWindow().getDecorView(), over}) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 1280);
            view.draw(new android.graphics.Canvas(bitmap));
        }
        // FileOutputStream does not create folders, so target/screens must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits until the page is laid again and the cover over the re-layout is lifted. */
    static void relaid(QDReaderActivity reader) {
        // Text alone can show before the re-layout ends. The loading cover must also be GONE, or
        // the next checks could read the old layout.
        assertTrue(AppRun.waitFor(() -> pageText(reader).length() > 0
                && reader.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
    }

    static Intent directoryIntentOf(Activity activity) {
        // The directory's own intent is the one the reader started, so receiveResult can match it
        // to the request the reader made.
        return activity.getIntent();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The reader, opened from the shelf at its first page, the guide dismissed as a user does. */
    static QDReaderActivity read(MainGroupActivity main, String name) throws Exception {
        QDReaderActivity reader = openBook(main, name);
        assertTrue(AppRun.waitFor(() -> pageText(reader).length() > 0));
        View guide = reader.findViewById(R.id.new_user_guide_layout);
        // The guide shows only on some opens, so it is clicked away just when it is visible.
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        return reader;
    }

    @Test
    public void aTxtBookOpensPagesAndUsesTheMenu() throws Exception {
        MainGroupActivity main = importBooks();
        QDReaderActivity reader = read(main, "春江");
        AppRun.screenshot(reader, "read-1-first-page");
        // The first page starts with the chapter heading. After one forward tap, the page holds
        // the end of chapter one (春江) together with the heading of chapter two.
        assertTrue(pageText(reader), pageText(reader).startsWith("第一章"));
        tap(reader, 650, 640);
        AppRun.screenshot(reader, "read-2-chapter-end");
        assertTrue(pageText(reader), pageText(reader).contains("春江") && pageText(reader).contains("第二章"));
        tap(reader, 650, 640);
        String third = pageText(reader);
        tap(reader, 650, 640);
        // The third page is saved, one more forward tap must change the page, and a back tap must
        // bring the saved text again.
        assertTrue(!third.equals(pageText(reader)));
        tap(reader, 70, 640);
        AppRun.screenshot(reader, "read-3-back");
        assertEquals(third, pageText(reader));

        tap(reader, 360, 640);
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        screenshot(reader, menu, "read-4-menu");
        menu.getContentView().findViewById(R.id.txvReadMenu).performClick();
        // The directory starts after the menu click, on a path that may finish later, so the test
        // waits for the started intent before taking the activity.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        QDLocalDirectoryActivity directory = AppRun.next(QDLocalDirectoryActivity.class);
        AppRun.waitFor(() -> AppRun.findText(directory, "第二章 月夜") != null);
        AppRun.screenshot(directory, "read-5-directory");
        AppRun.tap(directory, "第二章 月夜");
        assertTrue(directory.isFinishing());
        // The directory's result code and intent are fed to the reader, as the host does when the
        // directory finishes. The reader then jumps to 第二章.
        shadowOf(reader).receiveResult(directoryIntentOf(directory), shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        AppRun.idle();
        AppRun.screenshot(reader, "read-6-chapter-2");
        assertTrue(pageText(reader), pageText(reader).startsWith("第二章"));

        // Settings: a larger font and another background re-lay the page.
        com.jaltelio.QDReader.component.setting.QDReaderUserSetting setting =
                com.jaltelio.QDReader.component.setting.QDReaderUserSetting.getInstance();
        int fontSize = setting.getFontSize();
        // The line count before the font change is the baseline. A larger font fits fewer lines
        // per page, which the later assertion checks.
        int lines = pageText(reader).split("\n").length;
        tap(reader, 360, 640);
        popup().getContentView().findViewById(R.id.txvSetting).performClick();
        AppRun.idle();
        screenshot(reader, popup(), "read-7-settings");
        popup().getContentView().findViewById(R.id.imgFontSizeIncrease).performClick();
        AppRun.idle();
        assertTrue(setting.getFontSize() > fontSize);
        relaid(reader);
        AppRun.screenshot(reader, "read-8-larger-font");
        assertTrue(pageText(reader).split("\n").length < lines);
        int paper = setting.getBackColor();
        tap(reader, 360, 640);
        popup().getContentView().findViewById(R.id.txvSetting).performClick();
        popup().getContentView().findViewById(R.id.imgStylebg2).performClick();
        relaid(reader);
        AppRun.screenshot(reader, "read-9-background");
        assertTrue(setting.getBackColor() != paper);
        // The custom colour and the typefaces open their panels; auto-scroll starts, and a touch on the menu shows its panel.
        for (int[] entry : new int[][]{{R.id.imgCustomBG, R.id.layoutColorPanel}, {R.id.txvTypeface, R.id.layoutTypeface},
                {R.id.txvStartAutoScroll, R.id.layoutAutoScroll}}) {
            tap(reader, 360, 640);
            popup().getContentView().findViewById(R.id.txvSetting).performClick();
            popup().getContentView().findViewById(entry[0]).performClick();
            AppRun.idle();
            View superMenu = popup().getContentView();
            // Goes down through the first children of the popup's content until it reaches the
            // ReaderSuperMenu, which holds the panels.
            while (!(superMenu instanceof com.jaltelio.QDReader.readerengine.view.menu.ReaderSuperMenu)) {
                superMenu = ((ViewGroup) superMenu).getChildAt(0);
            }
            if (entry[0] == R.id.txvTypeface) {
                // The fonts load on a pool thread; the list has them once the progress bar is gone.
                View progress = superMenu.findViewById(R.id.progressBarTypeFace);
                assertTrue(AppRun.waitFor(() -> progress.getVisibility() == View.GONE));
            }
            if (entry[0] == R.id.txvStartAutoScroll) {
                // For auto-scroll, a touch on the menu is what brings up its panel, so the panel
                // is only checked after it.
                superMenu.performClick();
                AppRun.idle();
            }
            screenshot(reader, popup(), "read-9-panel-" + reader.getResources().getResourceEntryName(entry[1]));
            assertEquals(View.VISIBLE, superMenu.findViewById(entry[1]).getVisibility());
            // Stop, or a touch on the menu outside the panel, closes it.
            (entry[0] == R.id.txvStartAutoScroll ? superMenu.findViewById(R.id.llAutoScrollStop) : superMenu).performClick();
            AppRun.idle();
        }

        // Close from the menu's back button and open the book again: it opens at the same page.
        tap(reader, 650, 640);
        // The page after one more forward tap is remembered, so the reopened book can be compared
        // to it.
        String place = pageText(reader);
        tap(reader, 360, 640);
        popup().getContentView().findViewById(R.id.imgBack).performClick();
        assertTrue(reader.isFinishing());
        // The back button only finishes the reader. leave runs the lifecycle the host would and
        // drops the reader from the list.
        leave(reader);
        // The book just read comes first when the shelf is sorted again (春江 was imported first).
        shelfMenu(main, 1);
        AppRun.screenshot(main, "read-10-shelf-progress");
        // top gives each title's position on the shelf. 春江 must come above 空白 after the re-sort.
        assertTrue(ShelfGroupsTest.top(main, "春江") < ShelfGroupsTest.top(main, "空白"));
        QDReaderActivity again = read(main, "春江");
        AppRun.screenshot(again, "read-11-reopened");
        assertEquals(place, pageText(again));
    }

    @Test
    public void anEpubWithoutKeyAndAnEmptyTxtOpenAsTheCodeHandlesThem() throws Exception {
        MainGroupActivity main = importBooks();
        QDReaderActivity epub = openBook(main, "望岳");
        epub.findViewById(R.id.new_user_guide_layout).performClick();
        AppRun.idle();
        AppRun.screenshot(epub, "epub-1-no-key");
        // Without its key file the epub is refused: the error page shows and the file is removed.
        assertEquals("", pageText(epub));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "books/望岳.epub").exists());
        // finish is called before leave so the reader is closed as a user leaving it would close
        // it.
        epub.finish();
        leave(epub);
        QDReaderActivity empty = openBook(main, "空白");
        AppRun.idle();
        AppRun.screenshot(empty, "empty-1-open");
        assertEquals("", pageText(empty));
    }

    @Test
    public void batchManageDeletesABookAndMovesOneIntoANewGroup() throws Exception {
        MainGroupActivity main = importBooks();
        shelfMenu(main, 0);
        BookShelfActivity manage = AppRun.next(BookShelfActivity.class);
        AppRun.screenshot(manage, "manage-1-edit");
        AppRun.tap(manage, "秋兴");
        AppRun.screenshot(manage, "manage-2-selected");
        manage.findViewById(R.id.delete_layout).performClick();
        AppRun.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The delete button only asks first. The click on the dialog's shanchu_zuopin row is what
        // deletes 秋兴.
        click(dialog.getWindow().getDecorView(), manage.getString(R.string.shanchu_zuopin));
        AppRun.screenshot(manage, "manage-3-deleted");
        assertEquals(null, AppRun.findText(manage, "秋兴"));
        assertNotNull(AppRun.findText(manage, "春江"));

        // Group: 春江 moves into a new group made from the move sheet's last row.
        AppRun.tap(manage, "春江");
        manage.findViewById(R.id.move_layout).performClick();
        com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog sheet =
                AppRun.next(com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog.class);
        AppRun.screenshot(sheet, "manage-4-move-sheet");
        android.widget.ListView groups = sheet.findViewById(R.id.mListView);
        // The last row of the move sheet's list makes a new group. The index is count minus one.
        groups.performItemClick(null, groups.getCount() - 1, 0);
        BookShelfCategoryEditActivity create = AppRun.next(BookShelfCategoryEditActivity.class);
        ((TextView) create.findViewById(R.id.etText)).setText("唐诗");
        AppRun.screenshot(create, "manage-5-new-group");
        create.findViewById(R.id.tvMore).performClick();
        assertTrue(AppRun.waitFor(create::isFinishing));
        // Results go back by hand along the chain: the new group's editor to the move sheet, then
        // the sheet to batch manage. Each hand-off waits until the activity before it has
        // finished.
        shadowOf(sheet).receiveResult(new Intent(sheet, BookShelfCategoryEditActivity.class),
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(AppRun.waitFor(sheet::isFinishing));
        shadowOf(manage).receiveResult(new Intent(manage, com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog.class),
                shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        AppRun.idle();
        AppRun.screenshot(manage, "manage-6-grouped");
        assertNotNull(AppRun.findText(manage, "唐诗"));
        // Batch manage then shows the new group 唐诗, and 春江 appears inside it.
        assertNotNull(AppRun.findText(manage, "暂无更新·春江"));
    }

    /** In the grid, the shelf keeps its side padding when it reloads after the batch manage screen returns. */
    @Test
    public void theGridKeepsItsSidePaddingWhenTheShelfReloads() throws Exception {
        MainGroupActivity main = AppRun.start();
        shelfMenu(main, 2);
        View grid = ((com.jaltelio.QDReader.ui.view.bookshelfview.BookShelfMaterialView)
                main.findViewById(R.id.bookshelf_booklist)).getRecyclerView();
        // The padding is read in the grid before the batch manage round trip. The RESULT_OK
        // hand-off makes the shelf reload, and the padding must be the same afterwards.
        int padding = grid.getPaddingLeft();
        shelfMenu(main, 0);
        AppRun.next(BookShelfActivity.class);
        shadowOf(main).receiveResult(new Intent(main, BookShelfActivity.class), Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals(padding, grid.getPaddingLeft());
    }
}
