package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A book's detail: the book lists that hold it, adding it to one's own list, and a list's flowers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListRelationTest {
    @Test
    public void theListsThatHoldTheBookOpenFromItsDetail() throws Exception {
        MainGroupActivity main = AppRun.start();
        QDBookDetailActivity detail = QDBookDetailActivityTest.openBook(main, "长街灯火");
        ((android.support.design.widget.AppBarLayout) detail.findViewById(R.id.appbarLayout)).setExpanded(false, false);
        // Three of the four lists that hold the book show; the section's title row says how many in all.
        assertTrue(StoreViews.shows(detail, "出租车开过的每条街都有故事。"));
        assertTrue(StoreViews.shows(detail, "4条"));
        AppRun.screenshot(detail, "relation-detail");
        StoreViews.tap(detail, "4条");
        QDRecomBookListRelationActivity relation = AppRun.next(QDRecomBookListRelationActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(relation, "写给父亲的书") != null));
        assertTrue(AppRun.findText(relation, "推荐语(4)") != null);
        AppRun.screenshot(relation, "relation-lists");
        AppRun.tap(relation, "写给父亲的书");
        RecomBookListDetailActivity list = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, "那些关于父辈的往事。") != null));
        AppRun.screenshot(list, "relation-list-detail");
    }
}
