/*
 * Covers the store's book lists. The third main tab shows the list square, and tapping a list
 * opens its detail with its books. Collecting a list raises its count and recolours it when signed
 * in. When signed out, it starts sign-in instead. Views are found by their text through
 * StoreViews, and AppRun.next takes the next screen the app started.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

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
        // The square shows both its label tabs and its lists, checked here by one of each.
        assertTrue(StoreViews.shows(main, "题材"));
        assertTrue(StoreViews.shows(main, "深夜读完的好故事"));
        AppRun.screenshot(main, "booklist-square");

        StoreViews.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(StoreViews.shows(detail, "长街灯火"));
        assertTrue(StoreViews.shows(detail, "月光咖啡馆"));
        AppRun.screenshot(detail, "booklist-detail");
    }

    @Test
    public void collectingAListWhenSignedIn() throws Exception {
        MainGroupActivity main = AppRun.start();
        // A new reader (a phone not signed in before), so no earlier test's collecting counts.
        ChargeTest.signIn(main, "13900000211");
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        StoreViews.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(StoreViews.shows(detail, "长街灯火"));
        TextView collected = detail.findViewById(R.id.guanzhuCount);
        // The list starts with 52 collectors; one click must raise the count to exactly 53 and
        // turn it color_ed424b.
        assertEquals("52", collected.getText().toString());
        detail.findViewById(R.id.guanzhuLayout).performClick();
        // The count changes only after the request answers, so it is waited for rather than read
        // at once.
        assertTrue(AppRun.waitFor(() -> "53".equals(collected.getText().toString())));
        assertEquals(detail.getColor(R.color.color_ed424b), collected.getCurrentTextColor());
        AppRun.screenshot(detail, "booklist-collected");

        // The stand-in keeps it: the list opened again shows it collected.
        detail.finish();
        // A new detail screen loads the count afresh, so 53 and the colour here come from kept
        // state, not from the first screen's views.
        StoreViews.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity again = AppRun.next(RecomBookListDetailActivity.class);
        TextView count = again.findViewById(R.id.guanzhuCount);
        assertTrue(AppRun.waitFor(() -> "53".equals(count.getText().toString())));
        assertEquals(again.getColor(R.color.color_ed424b), count.getCurrentTextColor());
    }

    @Test
    public void collectingSignedOutAsksToSignInFirst() throws Exception {
        MainGroupActivity main = AppRun.start();
        ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        AppRun.idle();
        StoreViews.tap(main, "深夜读完的好故事");
        RecomBookListDetailActivity detail = AppRun.next(RecomBookListDetailActivity.class);
        assertTrue(StoreViews.shows(detail, "长街灯火"));
        detail.findViewById(R.id.guanzhuLayout).performClick();
        AppRun.idle();
        // Signed out, the click starts QDLoginActivity and the count stays at 52.
        assertEquals(QDLoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("52", ((TextView) detail.findViewById(R.id.guanzhuCount)).getText().toString());
    }
}
