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
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        AppRun.idle();
        assertTrue(StoreViews.shows(main, "星河剑途"));
        StoreViews.tap(main, "星河剑途");
        QDBookDetailActivity detail = AppRun.next(QDBookDetailActivity.class);
        assertTrue(StoreViews.shows(detail, detail.getString(R.string.zuopinrongyu)));
        detail.findViewById(R.id.honourLayout).performClick();

        BookHonorListActivity honours = AppRun.next(BookHonorListActivity.class);
        assertTrue(StoreViews.shows(honours, "月票榜冠军"));
        assertTrue(StoreViews.shows(honours, "首订破千"));
        assertTrue(StoreViews.shows(honours, "收藏破十万"));
        AppRun.screenshot(honours, "book-honours");
    }
}
