package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 书单: the square with its label tabs, and a list's detail with its books. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecomBookListDetailActivityTest {
    @Test
    public void squareAndListDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        assertTrue(StoreViews.shows(main, "题材"));
        assertTrue(StoreViews.shows(main, "深夜读完的好故事"));
        AppRun.screenshot(main, "booklist-square");

        StoreViews.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(StoreViews.shows(detail, "长街灯火"));
        assertTrue(StoreViews.shows(detail, "月光咖啡馆"));
        AppRun.screenshot(detail, "booklist-detail");
    }
}
