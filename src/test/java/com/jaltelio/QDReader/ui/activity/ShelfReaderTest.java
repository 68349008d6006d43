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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The shelf, local import and the reader, from the app's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfReaderTest {
    static File books() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        write(new File(dir, "春江.txt"), "第一章 开篇\n" + "春江潮水连海平，海上明月共潮生。\n".repeat(30)
                + "第二章 月夜\n" + "江流宛转绕芳甸，月照花林皆似霰。\n".repeat(30));
        write(new File(dir, "秋兴.txt"), "第一章 秋\n玉露凋伤枫树林，巫山巫峡气萧森。\n");
        write(new File(dir, "空白.txt"), "");
        write(new File(dir, "manual.pdf"), "%PDF-1.4\n");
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
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The first view under root whose text is the given text. */
    static View text(View root, String text) {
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
        return null;
    }

    /** Clicks the row of the popup menu that shows the given text (a row is the text's parent). */
    static void popupItem(String text) {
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
        click(browser.getWindow().getDecorView(), "books");
        AppRun.screenshot(browser, "import-2-folder");
        click(browser.getWindow().getDecorView(), "春江.txt");
        AppRun.screenshot(browser, "import-3-added");
        browser.findViewById(R.id.btnSearchFiles).performClick();
        AppRun.waitFor(() -> text(browser.getWindow().getDecorView(), "空白.txt") != null
                && !browser.scanning);
        AppRun.idle();
        AppRun.screenshot(browser, "import-4-scan");
        for (String name : new String[]{"秋兴.txt", "望岳.epub", "空白.txt"}) {
            click(browser.getWindow().getDecorView(), name);
        }
        AppRun.screenshot(browser, "import-5-all-added");
        browser.findViewById(R.id.btnBack).performClick();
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
            assertNotNull(name, text(main.getWindow().getDecorView(), name));
        }
        shelfMenu(main, 2);
        AppRun.screenshot(main, "shelf-2-grid");
        for (String name : new String[]{"春江", "秋兴", "望岳", "空白"}) {
            assertNotNull(name, text(main.getWindow().getDecorView(), name));
        }
    }
}
