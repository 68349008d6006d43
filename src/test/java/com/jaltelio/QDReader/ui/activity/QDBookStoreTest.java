package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltelio.QDReader.AppRun;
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
    private static MainGroupActivity openStore() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        return main;
    }

    @Test
    public void storeHomeShowsEachSitesModulesAndBooks() throws Exception {
        MainGroupActivity main = openStore();
        assertTrue(StoreViews.shows(main, "主编力荐"));
        assertTrue(StoreViews.shows(main, "星河剑途"));
        assertTrue(StoreViews.shows(main, "限时免费"));
        AppRun.screenshot(main, "store-boy");

        StoreViews.tap(main, "女生");
        assertTrue(StoreViews.shows(main, "桃花渡"));
        AppRun.screenshot(main, "store-girl");
    }

    @Test
    public void entriesOpenCategoriesAndRankings() throws Exception {
        MainGroupActivity main = openStore();
        StoreViews.tap(main, "分类");
        Activity category = AppRun.next(QDBookCategoryActivity.class);
        assertTrue(StoreViews.shows(category, "玄幻"));
        AppRun.screenshot(category, "store-categories");

        StoreViews.tap(main, "排行");
        Activity ranking = AppRun.next(RankingActivity.class);
        assertTrue(StoreViews.shows(ranking, "月票榜"));
        assertTrue(StoreViews.shows(ranking, "星河剑途"));
        AppRun.screenshot(ranking, "store-ranking");
    }
}
