/*
 * Drives the main screen's store tab under Robolectric and checks its home, its entry screens, the
 * library's filter and order, the free lists, topics, label search and the failure message. Each
 * test reaches the store through openStore, finds views by their text through StoreViews and takes
 * the screen each tap starts with AppRun.next. The private helpers find the scrolling list that
 * holds a text, scroll it until a text appears, and compare two texts' heights in the window. The
 * failure test swaps two server routes for failing handlers and puts the earlier ones back in a
 * finally block.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 首页: the store home of each site with the stand-in's modules and books, and its entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QDBookStoreTest {
    /**
     * Starts the app and opens the store by tapping the tab strip's child at index 1, so the tab
     * order matters; AppRun.idle is called so the tap's queued work runs before callers look for
     * text.
     */
    private static MainGroupActivity openStore() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        return main;
    }

    @Test
    public void storeHomeShowsEachSitesModulesAndBooks() throws Exception {
        MainGroupActivity main = openStore();
        // Module titles and a book of the site shown first must all be on screen before the 女生 tab
        // switches sites.
        assertTrue(StoreViews.shows(main, "主编力荐"));
        assertTrue(StoreViews.shows(main, "星河剑途"));
        assertTrue(StoreViews.shows(main, "限时免费"));
        AppRun.screenshot(main, "store-boy");

        // Switches site by tapping the text 女生; the next check looks for a book that only that
        // site lists.
        StoreViews.tap(main, "女生");
        assertTrue(StoreViews.shows(main, "桃花渡"));
        AppRun.screenshot(main, "store-girl");
    }

    @Test
    public void entriesOpenCategoriesAndRankings() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "分类");
        // The entry screens are started from the main screen, which stays usable, so the second
        // entry below is tapped on main again after the category screen opened.
        Activity category = AppRun.next(QDBookCategoryActivity.class);
        assertTrue(StoreViews.shows(category, "玄幻"));
        AppRun.screenshot(category, "store-categories");

        StoreViews.tap(main, "排行");
        Activity ranking = AppRun.next(RankingActivity.class);
        assertTrue(StoreViews.shows(ranking, "月票榜"));
        assertTrue(StoreViews.shows(ranking, "星河剑途"));
        AppRun.screenshot(ranking, "store-ranking");
    }

    /** The list of the screen that shows the text. */
    private static RecyclerView listShowing(Activity activity, String text) {
        // Climbs from the view that shows the text through its parents to the first
        // QDRefreshLayout and returns its inner list; a text that is not shown, or not inside such
        // a layout, ends in an exception instead of a result.
        View view = StoreViews.text(activity.getWindow().getDecorView(), text);
        while (!(view instanceof QDRefreshLayout)) {
            view = (View) view.getParent();
        }
        return ((QDRefreshLayout) view).getQDRecycleView();
    }

    /** Scrolls the list down a little at a time until the text shows, at most ten times. */
    private static void scrollUntilShown(Activity activity, RecyclerView list, String text) {
        // Stops as soon as the text is found; each step scrolls 300 pixels and idles so the list
        // binds its new rows before the next check, and after ten steps, about 3000 pixels, it
        // returns quietly and the caller's assert reports the miss.
        for (int i = 0; i < 10 && StoreViews.text(activity.getWindow().getDecorView(), text) == null; i++) {
            list.scrollBy(0, 300);
            AppRun.idle();
        }
    }

    /** Whether the first text shows above the second. */
    private static boolean above(Activity activity, String first, String second) {
        View root = activity.getWindow().getDecorView();
        View a = StoreViews.text(root, first);
        View b = StoreViews.text(root, second);
        int[] pa = new int[2];
        int[] pb = new int[2];
        // Either text missing counts as not above, so a waitFor on this keeps polling while the
        // list is still reloading.
        if (a == null || b == null) {
            return false;
        }
        a.getLocationInWindow(pa);
        b.getLocationInWindow(pb);
        // Compares the y of each view's top in the window; tops at 400 and 900 make the first text
        // above the second.
        return pa[1] < pb[1];
    }

    @Test
    public void storeHomeLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        MainGroupActivity main = openStore();
        assertTrue(StoreViews.shows(main, "主编力荐"));
        // The user scrolls to the end of the list.
        scrollUntilShown(main, listShowing(main, "主编力荐"), "没有更多了");
        // The first page of recommendations follows the modules, whichever answered first; the next page is past the
        // last one: the list ends there.
        assertTrue(StoreViews.shows(main, "猜你喜欢"));
        // The loading-more-empty string is the list's footer once the next page brings nothing, so
        // seeing it shows the list reached its end.
        assertTrue(StoreViews.shows(main, main.getString(R.string.recycler_view_loading_more_empty)));
        AppRun.screenshot(main, "store-load-more");
    }

    @Test
    public void libraryFiltersAndOrdersTheBooks() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "分类");
        Activity category = AppRun.next(QDBookCategoryActivity.class);
        StoreViews.tap(category, "都市");
        Activity city = AppRun.next(BookLibraryActivity.class);
        assertTrue(StoreViews.shows(city, "长街灯火"));
        // The 都市 category's library must leave out 星河剑途, which shows the category filter reached
        // the list.
        assertNull(StoreViews.text(city.getWindow().getDecorView(), "星河剑途"));

        StoreViews.tap(main, "书库");
        Activity library = AppRun.next(BookLibraryActivity.class);
        assertTrue(StoreViews.shows(library, "长街灯火"));
        // In the default order 星河剑途 sits above 长街灯火; after 最新上架 the order flips, and waitFor
        // covers the reload in between.
        assertTrue(above(library, "星河剑途", "长街灯火"));
        StoreViews.tap(library, "最新上架");
        assertTrue(AppRun.waitFor(() -> above(library, "长街灯火", "星河剑途")));
        AppRun.screenshot(library, "store-library-newest");
        StoreViews.tap(library, "连载");
        // 连载 drops 长街灯火, the finished book of the free list below, while 星河剑途 stays listed.
        assertTrue(AppRun.waitFor(() -> StoreViews.text(library.getWindow().getDecorView(), "长街灯火") == null));
        assertTrue(StoreViews.shows(library, "星河剑途"));
        AppRun.screenshot(library, "store-library-serial");
    }

    @Test
    public void freeListsOpenFromTheStore() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "免费");
        Activity free = AppRun.next(FreeReadListActivity.class);
        // Free to read: the site's finished book.
        assertTrue(StoreViews.shows(free, "长街灯火"));
        AppRun.screenshot(free, "store-free-read");

        // The 限时免费 module lies lower on the home, so the list is scrolled until its title shows
        // before it is tapped.
        scrollUntilShown(main, listShowing(main, "主编力荐"), "限时免费");
        StoreViews.tap(main, "限时免费");
        Activity limit = AppRun.next(BookLimitListActivity.class);
        assertTrue(StoreViews.shows(limit, "长街灯火"));
        assertTrue(StoreViews.shows(limit, "星河剑途"));
        AppRun.screenshot(limit, "store-limit-free");
    }

    @Test
    public void newBooksAndTopicsOpenFromTheStore() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "新书");
        Activity newBooks = AppRun.next(NewBookZoneActivity.class);
        assertTrue(StoreViews.shows(newBooks, "新书速递"));
        assertTrue(StoreViews.shows(newBooks, "长街灯火"));
        AppRun.screenshot(newBooks, "store-new-books");

        StoreViews.tap(main, "专题");
        Activity topics = AppRun.next(BookStoreSpecialTopicActivity.class);
        assertTrue(StoreViews.shows(topics, "玄幻新纪元：剑与星河"));
        AppRun.screenshot(topics, "store-topics");
        StoreViews.tap(topics, "玄幻新纪元：剑与星河");
        // The topic's tap must lead to the book detail screen; the screen itself is not checked
        // further.
        AppRun.next(QDBookDetailActivity.class);
    }

    @Test
    public void aLabelFoundBySearchListsItsBooks() throws Exception {
        MainGroupActivity main = openStore();
        main.findViewById(R.id.search).performClick();
        QDSearchActivity search = AppRun.next(QDSearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.booksview_activity_search_edittext)).setText("玄幻");
        // Idles so the new text is handled before the search button is pressed.
        AppRun.idle();
        search.findViewById(R.id.booksview_search_btn).performClick();
        // Searching 玄幻 must bring up the 东方玄幻 label card, whose tap opens that label's book list.
        assertTrue(StoreViews.shows(search, "东方玄幻"));
        AppRun.screenshot(search, "store-label-card");
        StoreViews.tap(search, "东方玄幻");
        Activity label = AppRun.next(LabelBookListActivity.class);
        assertTrue(StoreViews.shows(label, "星河剑途"));
        AppRun.screenshot(label, "store-label-books");
    }

    /** When the store home's modules and its recommendations both fail, the server's message shows. */
    @Test
    public void storeHomeShowsTheServersMessageWhenItFails() throws Exception {
        MainGroupActivity main = AppRun.start();
        String square = "argus/api/v1/booksquare/getsquarepage";
        String recommend = "argus/api/v1/individual/getQdPersonalRecBookList";
        // AppServer.route installs a handler for the path and returns the route it replaced; both
        // failing handlers answer with code -1 and their own message.
        server.AppServer.Route squareRoute = server.AppServer.route(square, r -> server.AppServer.fail(-1, "书城维护中"));
        server.AppServer.Route recommendRoute = server.AppServer.route(recommend, r -> server.AppServer.fail(-1, "推荐维护中"));
        try {
            ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
            // With both requests failing, the modules' message 书城维护中 is the one expected on
            // screen, not 推荐维护中.
            assertTrue(StoreViews.shows(main, "书城维护中"));
            AppRun.screenshot(main, "store-error");
        } finally {
            // Runs even when an assertion fails, so the tests after this one get the earlier
            // handlers back.
            server.AppServer.route(square, squareRoute);
            server.AppServer.route(recommend, recommendRoute);
        }
    }
}
