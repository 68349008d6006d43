package com.jaltelio.QDReader.ui.activity;

import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.click;
import static com.jaltelio.QDReader.ui.activity.ShelfReaderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The shelf's book dialog (a long press on a book) and its groups, from the app's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShelfGroupsTest {

    /** Long-presses the shelf's row that shows the name and returns the dialog that opens. */
    static Dialog longPress(Activity activity, String name) {
        View row = text(activity.findViewById(R.id.bookshelf_booklist), name);
        assertNotNull(name + " not on the shelf", row);
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Draws the screen and, at the bottom over it, the dialog's window as the phone shows it. */
    static void screenshot(Activity activity, Dialog dialog, String name) throws Exception {
        AppRun.screenshot(activity, name);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activity.getWindow().getDecorView().draw(canvas);
        canvas.drawColor(0x66000000);
        View window = dialog.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 720, window.getMeasuredHeight());
        canvas.translate(0, 1280 - window.getMeasuredHeight());
        window.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view with the text, shown under root with a size. */
    static View shown(View root, String word) {
        View view = text(root, word);
        assertNotNull(word + " not in the dialog", view);
        assertTrue(word + " not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** Where the text shows on the screen, from its top. */
    static int top(Activity activity, String name) {
        int[] at = new int[2];
        text(activity.findViewById(R.id.bookshelf_booklist), name).getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void aLocalBookDialogShowsItsActionsAndEachWorks() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        Dialog dialog = longPress(main, "春江");
        screenshot(main, dialog, "book-dialog-1-local");
        shown(dialog.findViewById(R.id.book), "春江");
        shown(dialog.findViewById(R.id.book), main.getString(R.string.booktype_local));
        for (int word : new int[]{R.string.chongmingming, R.string.zhiding_benshu, R.string.fenzu, R.string.shanchu}) {
            shown(dialog.findViewById(R.id.bottom_btn_local_layout), main.getString(word));
        }
        assertFalse(text(dialog.getWindow().getDecorView(), main.getString(R.string.yue_piao)).isShown());

        // Rename: the name is edited in the rename dialog and the shelf shows the new name.
        dialog.findViewById(R.id.localRenameLayout).performClick();
        AppRun.idle();
        assertFalse(dialog.isShowing());
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.mEditText)).setText("春江花月夜");
        screenshot(main, rename, "book-dialog-2-rename");
        rename.findViewById(R.id.sure).performClick();
        AppRun.idle();
        AppRun.screenshot(main, "book-dialog-3-renamed");
        assertNotNull(text(main.getWindow().getDecorView(), "春江花月夜"));

        // Pin: the switch's tap puts the book at the top of the shelf.
        dialog = longPress(main, "秋兴");
        View pin = dialog.findViewById(R.id.tbLocalShowTop);
        pin.setPressed(true);
        pin.performClick();
        AppRun.idle();
        AppRun.screenshot(main, "book-dialog-4-pinned");
        assertFalse(dialog.isShowing());
        assertTrue("秋兴 first", top(main, "秋兴") < top(main, "空白"));

        // Delete: the delete row asks, and the book leaves the shelf.
        dialog = longPress(main, "空白");
        dialog.findViewById(R.id.localDeleteLayout).performClick();
        AppRun.idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        screenshot(main, ask, "book-dialog-5-delete");
        click(ask.getWindow().getDecorView(), main.getString(R.string.shanchu_benshu));
        AppRun.waitFor(() -> text(main.getWindow().getDecorView(), "空白") == null);
        AppRun.screenshot(main, "book-dialog-6-deleted");
        assertNull(text(main.getWindow().getDecorView(), "空白"));
        assertNotNull(text(main.getWindow().getDecorView(), "望岳"));
    }

    /** The user leaves the screen for another and comes back to it (its onPause and onResume run). */
    static void back(Activity activity) {
        android.app.Instrumentation instrumentation = new android.app.Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        AppRun.idle();
    }

    /** Names the group in the group editor (opened last), saves, and hands its result to the screen that opened it. */
    static void nameGroup(Activity opener, String name, String shot) throws Exception {
        BookShelfCategoryEditActivity edit = AppRun.next(BookShelfCategoryEditActivity.class);
        ((TextView) edit.findViewById(R.id.etText)).setText(name);
        AppRun.screenshot(edit, shot);
        edit.findViewById(R.id.tvMore).performClick();
        assertTrue(AppRun.waitFor(edit::isFinishing));
        shadowOf(opener).receiveResult(new Intent(opener, BookShelfCategoryEditActivity.class),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.idle();
    }

    /** From the book's dialog, the book moves into a new group of that name; the shelf shows the group. */
    static void moveIntoNewGroup(MainGroupActivity main, String book, String group) throws Exception {
        longPress(main, book).findViewById(R.id.localMoveLayout).performClick();
        AppRun.idle();
        com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog sheet =
                AppRun.next(com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog.class);
        android.widget.ListView groups = sheet.findViewById(R.id.mListView);
        groups.performItemClick(null, groups.getCount() - 1, 0);
        nameGroup(sheet, group, "group-1-new");
        assertTrue(AppRun.waitFor(sheet::isFinishing));
        shadowOf(main).receiveResult(new Intent(main, com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog.class),
                shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        back(main);
        AppRun.screenshot(main, "group-2-on-shelf");
        assertNotNull(text(main.getWindow().getDecorView(), group));
        assertNull(text(main.getWindow().getDecorView(), book));
    }

    @Test
    public void aGroupIsRenamedAndDeletedByALongPressOnTheShelf() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        moveIntoNewGroup(main, "春江", "唐诗");

        Dialog menu = longPress(main, "唐诗");
        screenshot(main, menu, "group-3-menu");
        click(menu.getWindow().getDecorView(), main.getString(R.string.rename_category));
        nameGroup(main, "宋词", "group-4-rename");
        back(main);
        AppRun.screenshot(main, "group-5-renamed");
        assertNotNull(text(main.getWindow().getDecorView(), "宋词"));
        assertNull(text(main.getWindow().getDecorView(), "唐诗"));

        menu = longPress(main, "宋词");
        click(menu.getWindow().getDecorView(), main.getString(R.string.cancel_category));
        Dialog ask = ShadowDialog.getLatestDialog();
        screenshot(main, ask, "group-6-delete");
        click(ask.getWindow().getDecorView(), main.getString(R.string.cancel_category));
        AppRun.waitFor(() -> text(main.getWindow().getDecorView(), "春江") != null);
        AppRun.screenshot(main, "group-7-deleted");
        assertNull(text(main.getWindow().getDecorView(), "宋词"));
        assertNotNull(text(main.getWindow().getDecorView(), "春江"));
    }

    @Test
    public void aGroupIsRenamedAndDeletedFromItsOwnScreen() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        moveIntoNewGroup(main, "秋兴", "唐诗");
        click(main.getWindow().getDecorView(), "唐诗");
        BookShelfGroupActivity group = AppRun.next(BookShelfGroupActivity.class);
        AppRun.screenshot(group, "group-screen-1");
        assertNotNull(text(group.getWindow().getDecorView(), "秋兴"));

        group.findViewById(R.id.mMoreTextView).performClick();
        AppRun.idle();
        ShelfReaderTest.popupItem(main.getString(R.string.rename_category));
        nameGroup(group, "宋词", "group-screen-2-rename");
        AppRun.screenshot(group, "group-screen-3-renamed");
        assertNotNull(AppRun.findText(group, "宋词"));

        group.findViewById(R.id.mMoreTextView).performClick();
        AppRun.idle();
        ShelfReaderTest.popupItem(main.getString(R.string.cancel_category));
        Dialog ask = ShadowDialog.getLatestDialog();
        click(ask.getWindow().getDecorView(), main.getString(R.string.cancel_category));
        assertTrue(AppRun.waitFor(group::isFinishing));
        shadowOf(main).receiveResult(new Intent(main, BookShelfGroupActivity.class), shadowOf(group).getResultCode(), null);
        back(main);
        AppRun.screenshot(main, "group-screen-4-deleted");
        assertNull(text(main.getWindow().getDecorView(), "宋词"));
        assertNotNull(text(main.getWindow().getDecorView(), "秋兴"));
    }

    @Test
    public void aPdfIsNotOfferedForImport() throws Exception {
        ShelfReaderTest.books();
        MainGroupActivity main = AppRun.start();
        main.findViewById(R.id.btnTopMore).performClick();
        ShelfReaderTest.popupItem(main.getString(R.string.daoru_bendishu));
        FileBrowserActivity browser = AppRun.next(FileBrowserActivity.class);
        click(browser.getWindow().getDecorView(), "books");
        AppRun.screenshot(browser, "pdf-1-folder");
        assertNotNull(AppRun.findText(browser, "春江.txt"));
        assertNull(AppRun.findText(browser, "manual.pdf"));
        browser.findViewById(R.id.btnSearchFiles).performClick();
        assertTrue(AppRun.waitFor(() -> !browser.scanning && AppRun.findText(browser, "空白.txt") != null));
        AppRun.screenshot(browser, "pdf-2-scan");
        assertNotNull(AppRun.findText(browser, "4"));
        assertNull(AppRun.findText(browser, "manual.pdf"));
    }

    /** The user adds 星河剑途 to the shelf from its detail page in the store and goes back to the shelf. */
    static void addFromStore(MainGroupActivity main) throws Exception {
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "星河剑途");
        assertTrue(AppRun.waitFor(() -> StoreViews.shows(detail, "山村少年陆远")));
        detail.findViewById(R.id.addBookShelfLayout).performClick();
        assertTrue(StoreViews.shows(detail, detail.getString(R.string.yizaishujia)));
        detail.finish();
        ((com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        assertTrue(AppRun.waitFor(() -> text(main.findViewById(R.id.bookshelf_booklist), "星河剑途") != null));
    }

    @Test
    public void aStoreBookDialogShowsItsActionsAndEachWorks() throws Exception {
        MainGroupActivity main = AppRun.start();
        addFromStore(main);
        AppRun.screenshot(main, "store-dialog-0-shelf");

        Dialog dialog = longPress(main, "星河剑途");
        assertTrue(AppRun.waitFor(() -> dialog.findViewById(R.id.mLoadingBar).getVisibility() != View.VISIBLE));
        screenshot(main, dialog, "store-dialog-1");
        shown(dialog.findViewById(R.id.book), "青岚");
        for (int word : new int[]{R.string.yue_piao, R.string.tuijianpiao, R.string.hongbao, R.string.dashang,
                R.string.shuping, R.string.fenxiang, R.string.xiazai, R.string.fenzu, R.string.shanchu,
                R.string.zidong_dingyue, R.string.gengxintixing, R.string.zhiding_benshu}) {
            shown(dialog.getWindow().getDecorView(), main.getString(word));
        }
        assertFalse(dialog.findViewById(R.id.bottom_btn_local_layout).isShown());

        // The book's comments.
        dialog.findViewById(R.id.chatLayout).performClick();
        assertFalse(dialog.isShowing());
        BookCommentListActivity comments = AppRun.next(BookCommentListActivity.class);
        AppRun.screenshot(comments, "store-dialog-2-comments");
        comments.finish();

        // Share asks a signed-out user to sign in.
        Dialog again = longPress(main, "星河剑途");
        again.findViewById(R.id.share_layout).performClick();
        AppRun.next(QDLoginActivity.class).finish();

        // The book's name opens its detail page.
        longPress(main, "星河剑途").findViewById(R.id.book).performClick();
        assertNotNull(AppRun.findText(AppRun.next(QDBookDetailActivity.class), "山村少年陆远"));

        // In the grid the book shows with its cover and name.
        ShelfReaderTest.shelfMenu(main, 2);
        AppRun.screenshot(main, "store-dialog-4-grid");
        assertNotNull(AppRun.findText(main, "星河剑途"));
    }

    @Test
    public void theSortPutsTheBookAddedLastFirstByUpdateButNotByReading() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        // No book has been read: by reading they keep the shelf's order, by update the book added last comes first.
        addFromStore(main);
        boolean byReading = !"0".equals(com.jaltelio.QDReader.core.config.QDConfig.getInstance().GetSetting("SettingSortType", "0"));
        AppRun.screenshot(main, "sort-1");
        assertEquals(byReading, top(main, "春江") < top(main, "星河剑途"));

        ShelfReaderTest.shelfMenu(main, 1);
        assertTrue(AppRun.waitFor(() -> text(main.findViewById(R.id.bookshelf_booklist), "星河剑途") != null));
        AppRun.screenshot(main, "sort-2-toggled");
        assertEquals(!byReading, top(main, "春江") < top(main, "星河剑途"));
    }

    @Test
    public void theFilterShowsOnlyTheBooksOfTheChosenKind() throws Exception {
        MainGroupActivity main = ShelfReaderTest.importBooks();
        addFromStore(main);
        main.findViewById(R.id.btnTopChoose).performClick();
        BookStatisticsActivity filter = AppRun.next(BookStatisticsActivity.class);
        AppRun.screenshot(filter, "filter-1");
        TextView serial = AppRun.findText(filter, main.getString(R.string.lianzai));
        assertNotNull(serial);
        android.widget.GridView status = filter.findViewById(R.id.gvBookStatus);
        status.performItemClick(null, 0, 0);
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, BookStatisticsActivity.class),
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertTrue(AppRun.waitFor(() -> text(main.findViewById(R.id.bookshelf_booklist), "春江") == null));
        AppRun.screenshot(main, "filter-2-serial");
        assertNotNull(text(main.findViewById(R.id.bookshelf_booklist), "星河剑途"));
        assertEquals(main.getString(R.string.lianzai), ((TextView) main.findViewById(R.id.btnTopChoose)).getText().toString());
    }

    @Test
    public void aComicsDialogShowsItsActionsAndOpensItsDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        ComicJobsTest.click(main, "首页");
        ComicJobsTest.click(main, "漫画");
        assertTrue(AppRun.waitFor(() -> ComicJobsTest.find(main.getWindow().getDecorView(), "猫咪侦探社") != null));
        ComicJobsTest.click(main, "猫咪侦探社");
        DalsaTorDetailActivity detail = AppRun.next(DalsaTorDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> ComicJobsTest.find(detail.getWindow().getDecorView(),
                "一只橘猫和一只黑猫，在老街的屋顶上破解邻里的小谜案。") != null));
        detail.findViewById(R.id.addBookShelfLayout).performClick();
        assertTrue(AppRun.waitFor(() -> ComicJobsTest.find(detail.getWindow().getDecorView(),
                detail.getString(R.string.yizaishujia)) != null));
        detail.finish();
        ((com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0).performClick();
        assertTrue(AppRun.waitFor(() -> text(main.findViewById(R.id.bookshelf_booklist), "猫咪侦探社") != null));

        Dialog dialog = longPress(main, "猫咪侦探社");
        screenshot(main, dialog, "comic-dialog-1");
        for (int word : new int[]{R.string.fenxiang, R.string.xiazai, R.string.fenzu, R.string.shanchu,
                R.string.zidong_dingyue, R.string.zhiding_benshu}) {
            shown(dialog.getWindow().getDecorView(), main.getString(word));
        }
        assertFalse(dialog.findViewById(R.id.bottom_btn_layout1).isShown());
        dialog.findViewById(R.id.book).performClick();
        assertFalse(dialog.isShowing());
        AppRun.next(DalsaTorDetailActivity.class);
    }
}
