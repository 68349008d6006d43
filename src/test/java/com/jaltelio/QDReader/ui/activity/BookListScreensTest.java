/*
 * Covers the 书单 tab's square and the screens behind it: the four picture entries, creating,
 * listing and deleting a list, comments, an owner's other lists and the store's entry. square()
 * and tapEntry() are also used by other tests: square() waits until the ad strip holds exactly
 * four entries and a known list title, and tapEntry(index) clicks the picture inside that entry,
 * so it belongs after a loaded square. Some tests replace a server.AppServer route with one that
 * edits or empties the answer, and restore the saved route in finally so later requests get the
 * normal answer again. createList chains sign-in, entry 3 and the create form into the new list's
 * detail.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** 书单: the screens that the square's entries (its ads) lead to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListScreensTest {
    /** Opens the 书单 tab and waits for its entries (the square's ads, pictures only). */
    static MainGroupActivity square() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        // Both conditions must hold: exactly four ad children, the entries 0 to 3 that tapEntry
        // indexes, and a list title, so the square's lists have loaded as well.
        assertTrue(AppRun.waitFor(() -> {
            ViewGroup ads = main.findViewById(R.id.viewSquareAd);
            return ads != null && ads.getChildCount() == 4 && AppRun.findText(main, "深夜读完的好故事") != null;
        }));
        return main;
    }

    /** Taps the square's entry at the index (its picture). */
    static void tapEntry(MainGroupActivity main, int index) {
        // Each entry's imgAd view is a ViewGroup whose first child holds the picture as its own
        // first child; this path follows that layout, and a missing child gives a
        // NullPointerException.
        ViewGroup ad = ((ViewGroup) main.findViewById(R.id.viewSquareAd)).getChildAt(index).findViewById(R.id.imgAd);
        View picture = ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
        // The message carries the index, e.g. "entry 2 shows", so a hidden picture names the entry
        // that failed.
        assertTrue("entry " + index + " shows", picture.isShown());
        picture.performClick();
        AppRun.idle();
    }

    @Test
    public void squareEntriesOpenTheActivityTheTopListsAndTheTrends() throws Exception {
        MainGroupActivity main = square();
        AppRun.screenshot(main, "booklist-square-entries");

        // Entries 0, 1 and 2 are tapped in turn on the same main; each AppRun.next picks up the
        // activity that tap started.
        tapEntry(main, 0);
        QDRecomBookListActionActivity action = AppRun.next(QDRecomBookListActionActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(action, "夜读书单征集") != null
                && AppRun.findText(action, "东方幻想入门") != null));
        AppRun.screenshot(action, "booklist-action");

        tapEntry(main, 1);
        QDRecomBookActionTopActivity top = AppRun.next(QDRecomBookActionTopActivity.class);
        // The top page's tab title shows at once, while its lists arrive later and are waited for.
        assertNotNull(AppRun.findText(top, "男生书单榜"));
        assertTrue(AppRun.waitFor(() -> AppRun.findText(top, "深夜读完的好故事") != null));
        AppRun.screenshot(top, "booklist-top");

        tapEntry(main, 2);
        QDBookListLastWeekDetailActivity trend = AppRun.next(QDBookListLastWeekDetailActivity.class);
        assertNotNull(AppRun.findText(trend, "追击榜"));
        assertTrue(AppRun.waitFor(() -> AppRun.findText(trend, "深夜读完的好故事") != null));
        AppRun.screenshot(trend, "booklist-trend");
    }

    @Test
    public void aTrendWhoseAnswerHasNoListsShowsNone() throws Exception {
        MainGroupActivity main = square();
        // This request path serves the trend page's rank detail.
        String path = "atom.axd/api/booklistrank/getranklistdetail";
        // Set by the replacement route, so the test knows the request was answered before it
        // checks what shows.
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        // The rank answers with its data but without a "BookList".
        server.AppServer.Route ranks = server.AppServer.route(path, r -> {
            asked.set(true);
            // The answer is successful but its data is an empty object, so there is no list to
            // show.
            return server.AppServer.ok(new com.google.gson.JsonObject());
        });
        try {
            tapEntry(main, 2);
            QDBookListLastWeekDetailActivity trend = AppRun.next(QDBookListLastWeekDetailActivity.class);
            assertTrue(AppRun.waitFor(asked::get));
            // An idle after the request lets the page handle the answer before the checks.
            AppRun.idle();
            assertNotNull(AppRun.findText(trend, "追击榜"));
            // The title still shows while the list that normally fills the page is absent.
            assertNull(AppRun.findText(trend, "深夜读完的好故事"));
        } finally {
            server.AppServer.route(path, ranks);
        }
    }

    @Test
    public void anEntryWithoutExtraTextLeavesTheSquaresEntries() throws Exception {
        String path = "argus/api/v1/adv/getadvlistbatch";
        // The server is started here because its route is replaced before square() starts the app.
        server.AppServer.start();
        // A one-element array lets the lambda reach the route it replaced: ads[0] is only assigned
        // once route() returns, after the lambda is built, so a plain local could not be captured.
        server.AppServer.Route[] ads = new server.AppServer.Route[1];
        // The 创建书单 entry comes without its ExtraText.
        ads[0] = server.AppServer.route(path, r -> {
            // The normal answer comes from the replaced route, and this lambda only edits it.
            com.google.gson.JsonObject body = (com.google.gson.JsonObject) ads[0].handle(r);
            com.google.gson.JsonObject data = body.getAsJsonObject("Data");
            // Only batches that carry booklistsquare_4 are edited; other answers pass through
            // unchanged.
            if (data.has("booklistsquare_4")) {
                // The first item of that array loses its ExtraText field.
                data.getAsJsonArray("booklistsquare_4").get(0).getAsJsonObject().remove("ExtraText");
            }
            return body;
        });
        try {
            // The test passes if square() still finds all four entries and the title; there is no
            // other assertion.
            square();
        } finally {
            server.AppServer.route(path, ads[0]);
        }
    }

    /** Signed in, creates a list from the square's 创建书单 entry; returns its detail. */
    static RecomBookListDetailActivity createList(MainGroupActivity main, String phone, String name) throws Exception {
        ChargeTest.signIn(main, phone);
        return createList(main, name);
    }

    /**
     * Tab 2 is clicked again so the method also works when main shows another tab; nothing here
     * waits for the entries, so tapEntry's shown check is the only guard that entry 3 exists.
     */
    static RecomBookListDetailActivity createList(MainGroupActivity main, String name) throws Exception {
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        // Entry 3 is the 创建书单 entry that opens the create form.
        tapEntry(main, 3);
        CreateRecomBookListActivity create = AppRun.next(CreateRecomBookListActivity.class);
        ((android.widget.EditText) create.findViewById(R.id.etInputName)).setText(name);
        // The description field is found by its hint text rather than by an id.
        AppRun.findText(create, "介绍一下这个书单吧").setText("睡前一章，好梦一场。");
        AppRun.idle();
        AppRun.screenshot(create, "booklist-create");
        // tvDone submits the form; the page finishing is taken as success.
        create.findViewById(R.id.tvDone).performClick();
        AppRun.idle();
        assertTrue(AppRun.waitFor(create::isFinishing));
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        // The returned detail is only handed back once it shows the new list's name.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, name) != null));
        return detail;
    }

    @Test
    public void aCreatedListShowsUnderMyLists() throws Exception {
        MainGroupActivity main = square();
        RecomBookListDetailActivity detail = createList(main, "13900000231", "睡前书单");
        AppRun.screenshot(detail, "booklist-created-detail");

        // openRow reaches 我的书单 from main's rows and returns the activity it opened.
        MyBookListActivity mine = ChargeTest.openRow(main, "我的书单", MyBookListActivity.class);
        // The wait's result is not asserted here; the assertNotNull after the screenshot does the
        // check.
        AppRun.waitFor(() -> AppRun.findText(mine, "睡前书单") != null);
        AppRun.screenshot(mine, "booklist-mine");
        assertNotNull(AppRun.findText(mine, "睡前书单"));
    }

    @Test
    public void emptyMyListsLeadToTheSquare() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900000234");
        MyBookListActivity mine = ChargeTest.openRow(main, "我的书单", MyBookListActivity.class);
        // 收藏说明 appears only on the empty state, which confirms there are no lists before its
        // button is tapped.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "收藏说明") != null));
        // The R.string.quguangguang button on the empty page must lead to the square activity.
        AppRun.tap(mine, mine.getString(R.string.quguangguang));
        assertNotNull(AppRun.next(QDRecomSquareActivity.class));
    }

    @Test
    public void aListsCommentsAndPostingOne() throws Exception {
        MainGroupActivity main = AppRun.start();
        ChargeTest.signIn(main, "13900000232");
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        AppRun.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "长街灯火") != null));
        // pinlunLayout on the list's detail opens the comments page.
        detail.findViewById(R.id.pinlunLayout).performClick();
        AppRun.idle();
        QDRecomBooksCommentsActivity comments = AppRun.next(QDRecomBooksCommentsActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "一夜读完了长街灯火") != null));
        // The fixture has three comments before posting.
        assertNotNull(AppRun.findText(comments, "3条"));

        AppRun.tap(comments, "说点什么");
        QDRecomBooksCommentsDialogActivity write = AppRun.next(QDRecomBooksCommentsDialogActivity.class);
        ((android.widget.EditText) write.findViewById(R.id.edittext)).setText("收藏了，今晚就读。");
        AppRun.idle();
        write.findViewById(R.id.submitBtn).performClick();
        AppRun.idle();
        // The comment dialog's result code and data are handed back by hand so the comments page
        // can reload.
        org.robolectric.Shadows.shadowOf(comments).receiveResult(write.getIntent(),
                org.robolectric.Shadows.shadowOf(write).getResultCode(), org.robolectric.Shadows.shadowOf(write).getResultIntent());
        assertTrue(AppRun.waitFor(() -> AppRun.findText(comments, "收藏了，今晚就读。") != null));
        // The count moves from 3条 to 4条 once the new comment is in.
        assertNotNull(AppRun.findText(comments, "4条"));
        AppRun.screenshot(comments, "booklist-comments");
    }

    @Test
    public void deletingAListFromMyListsAndItsDetailThenShowsItGone() throws Exception {
        MainGroupActivity main = square();
        RecomBookListDetailActivity detail = createList(main, "13900000233", "待删书单");
        MyBookListActivity mine = ChargeTest.openRow(main, "我的书单", MyBookListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "待删书单") != null));

        // ivMoe opens a popup menu, which is read from the application shadow's latest popup.
        mine.findViewById(R.id.ivMoe).performClick();
        AppRun.idle();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // linLayout in the popup is the entry that starts the delete screen.
        menu.getContentView().findViewById(R.id.linLayout).performClick();
        AppRun.idle();
        RecomBookListDeleteActivity delete = AppRun.next(RecomBookListDeleteActivity.class);
        // The delete screen shows a confirm dialog at once; btnRight confirms.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnRight).performClick();
        assertTrue(AppRun.waitFor(delete::isFinishing));
        // After the delete screen finishes, my lists get its result and reload.
        shadowOf(mine).receiveResult(delete.getIntent(), shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        // The list is gone and, since it was the only one, the empty state's 收藏说明 shows.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(mine, "待删书单") == null && AppRun.findText(mine, "收藏说明") != null));
        AppRun.screenshot(mine, "booklist-mine-deleted");

        // The list's detail, still open behind, refreshed: the list is gone.
        detail.onRefresh();
        AppRun.idle();
        // Refreshing a deleted list moves to the abnormal page, which names why the list is gone.
        RecomBookListDetailAbnormalActivity gone = AppRun.next(RecomBookListDetailAbnormalActivity.class);
        assertNotNull(AppRun.findText(gone, "书单已被单主删除"));
        AppRun.screenshot(gone, "booklist-abnormal");
    }

    @Test
    public void aListShowsItsOwnersOtherListsAndAllOfThem() throws Exception {
        MainGroupActivity main = square();
        AppRun.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(detail, "月光咖啡馆") != null));
        // The user scrolls to the end of the books; the next page (none) settles the list and its last row.
        android.support.v7.widget.RecyclerView books = recycler(detail.getWindow().getDecorView());
        // The first scroll starts paging; the loop below keeps scrolling on every check until the
        // owner's section shows.
        books.scrollBy(0, 2000);
        assertTrue(AppRun.waitFor(() -> {
            books.scrollBy(0, 2000);
            return AppRun.findText(detail, "雨天适合读的书") != null;
        }));
        AppRun.screenshot(detail, "booklist-owner-others");
        // Three of the owner's four other lists show; 更多 opens them all.
        assertTrue(AppRun.findText(detail, "一读就停不下来") == null);
        // The section title opens the full list of the owner's other lists.
        AppRun.tap(detail, "单主的其他书单");
        RecomBookListMoreDataActivity more = AppRun.next(RecomBookListMoreDataActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(more, "雨天适合读的书") != null));
        assertNotNull(AppRun.findText(more, "一读就停不下来"));
        // The full list leaves out the list being viewed.
        assertTrue(AppRun.findText(more, "深夜读完的好故事") == null);
        AppRun.screenshot(more, "booklist-more");
    }

    @Test
    public void theStoresEntryOpensTheSquarePage() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        assertTrue(StoreViews.shows(main, "书单"));
        StoreViews.tap(main, "书单");
        QDRecomSquareActivity page = AppRun.next(QDRecomSquareActivity.class);
        // The square page counts as loaded once both its 题材 heading and a list title show.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(page, "题材") != null
                && AppRun.findText(page, "深夜读完的好故事") != null));
        AppRun.screenshot(page, "booklist-square-page");
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, the view itself
     * included, or null when there is none; the loop re-checks instanceof on each pass, so a leaf
     * view just skips it.
     */
    private static android.support.v7.widget.RecyclerView recycler(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.support.v7.widget.RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
