package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Community pages, each from where the app links it: a book's honours from its detail page (the badge the detail
 * carries, then the stand-in's other honours).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {
    @Test
    public void aBooksHonoursOpenFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        assertTrue(StoreViews.shows(detail, detail.getString(R.string.zuopinrongyu)));
        detail.findViewById(R.id.honourLayout).performClick();

        BookHonorListActivity honours = AppRun.next(BookHonorListActivity.class);
        assertTrue(StoreViews.shows(honours, "月票榜冠军"));
        assertTrue(StoreViews.shows(honours, "首订破千"));
        assertTrue(StoreViews.shows(honours, "收藏破十万"));
        AppRun.screenshot(honours, "book-honours");
    }

    @Test
    public void aBooksFansListOpensFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        assertTrue(StoreViews.shows(detail, "4" + detail.getString(R.string.showbook_fensi)));
        detail.findViewById(R.id.fansLayout).performClick();

        FansListActivity fans = AppRun.next(FansListActivity.class);
        assertTrue(StoreViews.shows(fans, "星河夜读"));
        assertTrue(StoreViews.shows(fans, "52,000"));
        assertTrue(StoreViews.shows(fans, fans.getString(R.string.fanci_unlogin)));
        AppRun.screenshot(fans, "book-fans");
    }

    @Test
    public void aBooksRolesOpenFromItsDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        detail.findViewById(R.id.bookRoleView).findViewById(R.id.rl_title).performClick();

        BookRoleListActivity roles = AppRun.next(BookRoleListActivity.class);
        assertTrue(StoreViews.shows(roles, "削枝老人"));
        assertTrue(StoreViews.shows(roles, "大师姐 / 冷面"));
        AppRun.screenshot(roles, "book-roles");
    }

    @Test
    public void anAuthorsPageOpensFromTheBooksDetail() throws Exception {
        QDBookDetailActivity detail = openBook("星河剑途");
        detail.findViewById(R.id.authorLayout).performClick();

        QDHomePageInfoActivity author = AppRun.next(QDHomePageInfoActivity.class);
        assertTrue(StoreViews.shows(author, "青岚"));
        assertTrue(StoreViews.shows(author, "写剑写星河"));
        assertTrue(StoreViews.shows(author, "星河剑途"));
        AppRun.screenshot(author, "author-page");
    }

    @Test
    public void theColumnSquareOpensFromTheStoresEntry() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "专栏");

        SpecialColumnSquareActivity square = AppRun.next(SpecialColumnSquareActivity.class);
        assertTrue(StoreViews.shows(square, "写《星河剑途》的第一年"));
        assertTrue(StoreViews.shows(square, "星河夜读"));
        AppRun.screenshot(square, "column-square");
    }

    private static MainGroupActivity openStore() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        return main;
    }

    /** From the app's start: the store tab, then the book's row, to its detail page. */
    private static QDBookDetailActivity openBook(String name) throws Exception {
        MainGroupActivity main = openStore();
        assertTrue(StoreViews.shows(main, name));
        StoreViews.tap(main, name);
        return AppRun.next(QDBookDetailActivity.class);
    }
}
