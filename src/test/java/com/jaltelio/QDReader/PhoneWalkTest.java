/*
 * Walks the app on a 360x740 dp xhdpi screen by dispatching real touch events at view centres, so
 * a control counts as reached only if hit-testing delivers the touch to it. After each step,
 * check() saves a screenshot and walks the whole decor view tree. A shown list must fit on the
 * screen. Every clickable view with a click listener must have a size, lie fully on screen unless
 * it sits in a scroller, and be the topmost clickable view at its own centre. Type tests match
 * class-name suffixes along the superclass chain, so subclasses of the framework lists, scrollers
 * and pagers count as those types.
 */
package com.jaltelio.QDReader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.widget.maintab.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: each main tab and the screens that a touch opens
 * from them show every control that the code listens to with a size, on the screen and reached by a touch at its
 * centre. The screens are written to target/screens/phone-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest {
    /**
     * Used as an alternation inside ".*\.(...)" against fully qualified class names. For example,
     * android.widget.ScrollView and android.support.v4.widget.NestedScrollView match, but a class
     * named com.x.MyScrollView does not, because a dot must come right before the name.
     */
    private static final String SCROLLERS = "AbsListView|ScrollView|HorizontalScrollView|RecyclerView|NestedScrollView";

    @Test
    public void eachScreenFromTheStartShowsItsControlsWithinReach() throws Exception {
        MainGroupActivity main = AppRun.start();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) main.findViewById(R.id.tabs);
        // Makes one check per child of the tab strip, saved as tab0, tab1 and so on.
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            touch(main, tabs.getChildAt(tab));
            check(main, "tab" + tab);
        }
        // The search button is looked up only after tab 0 is shown again.
        touch(main, tabs.getChildAt(0));
        check(open(main, main.findViewById(R.id.btnTopSearch)), "search");
        touch(main, tabs.getChildAt(1));
        // Waits for a book title served to the second tab, so the network-loaded entries exist
        // before they are touched. The result is not asserted: if an entry is missing, touch()
        // fails on a null view.
        AppRun.waitFor(() -> AppRun.findText(main, "星河剑途") != null);
        for (String entry : new String[]{"分类", "排行", "书库", "新书", "专题", "星河剑途"}) {
            // Each entry opens its own screen. main stays underneath, so the next findText still
            // searches the second tab.
            check(open(main, AppRun.findText(main, entry)), entry);
        }
        touch(main, tabs.getChildAt(2));
        check(open(main, AppRun.findText(main, "夜读人")), "booklist");
        // This touch stays on main, so main is checked again under its own name.
        touch(main, AppRun.findText(main, "题材"));
        check(main, "tab2-topics");
        touch(main, tabs.getChildAt(3));
        // The login entry is found by its string resource, so the test follows the text the app
        // actually shows.
        Activity login = open(main, AppRun.findText(main, main.getString(R.string.login_user_go_login)));
        check(login, "login");
        // Opens the phone-number login from the login screen.
        check(open(login, login.findViewById(R.id.mobileLayout)), "login-phone");
    }

    /** Touches a view and opens the screen that the touch starts. */
    static Activity open(Activity activity, View view) throws Exception {
        touch(activity, view);
        // A touch that only changes the current screen, without starting another, fails on the
        // next line.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + ": a touch on " + describe(view) + " started no screen", started);
        return AppRun.open(started);
    }

    /** Touches the view at its centre, as a finger does, and lets the app work. */
    static void touch(Activity activity, View view) {
        assertNotNull(activity.getClass().getSimpleName() + ": nothing to touch", view);
        int[] at = new int[2];
        // Uses window coordinates, which the decor view's dispatchTouchEvent expects because the
        // decor view sits at the window's origin.
        view.getLocationInWindow(at);
        // A view at (40, 100) measuring 200x80 is touched at (140, 140).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        // Both events share one down time. The UP comes 50 ms later, which reads as a tap rather
        // than a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    /** Fails on a shown control that is 0 px, off the screen or under another view that takes the touch. */
    static void check(Activity activity, String name) throws Exception {
        // Besides saving the image, the screenshot lays out the screen, for example at 720x1480
        // here. The size and visibility checks below depend on that layout.
        AppRun.screenshot(activity, "phone-" + name);
        View root = activity.getWindow().getDecorView();
        check(root, root, name);
    }

    private static void check(View root, View view, String name) {
        // && binds tighter than ||, so the view and its whole subtree are skipped when it is
        // hidden, or when it is a pager's child with no visible rect, meaning a page not currently
        // shown.
        if (!view.isShown() || isType(view.getParent(), "ViewPager") && !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or a page of a pager that is not the one shown
        }
        // Lists nested in another scroller, or placed under a CoordinatorLayout, are exempt from
        // the fit check.
        if (isScroller(view) && !inScroller(view) && !inside(view, "CoordinatorLayout")) {
            // (under a collapsing header a list reaches below the screen until the header scrolls away)
            boolean empty = view.getWidth() == 0 || view.getHeight() == 0;
            Rect shown = new Rect();
            assertTrue(name + ": the list " + describe(view) + " runs off the screen",
                    empty || view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
            // A list of zero width or height passes only when it holds no items.
            assertTrue(name + ": the list " + describe(view) + " is 0 px", !empty || items(view) == 0);
        }
        // Only views that both accept clicks and have a click listener are checked. A clickable
        // container without a listener is not.
        if (view.isClickable() && view.hasOnClickListeners()) {
            String control = name + ": " + describe(view);
            boolean scrolls = inScroller(view);
            Rect shown = new Rect();
            boolean onScreen = view.getGlobalVisibleRect(shown);
            // Inside a scroller, the size check still applies when the parent is visible. A row
            // whose parent is scrolled out of view is skipped.
            if (!scrolls || ((View) view.getParent()).getGlobalVisibleRect(new Rect())) {
                assertTrue(control + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            }
            // Outside scrollers, the view must be shown whole: its visible rect must match its
            // width and height exactly.
            if (!scrolls) {
                assertTrue(control + " is off the screen", onScreen && shown.width() == view.getWidth()
                        && shown.height() == view.getHeight());
            }
            if (onScreen) {
                // Hit-tests the centre of the part that is shown. The check passes when the view
                // found is the control itself, one of its descendants or one of its ancestors, for
                // example a row that takes the touch for its label.
                View hit = hit(root, shown.centerX(), shown.centerY());
                if (hit != view && !within(hit, view) && !within(view, hit)) {
                    fail(control + " is covered by " + describe(hit));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), name);
            }
        }
    }

    /** The topmost clickable view at a point of the window, as a touch finds it. */
    private static View hit(View view, int x, int y) {
        Rect shown = new Rect();
        // The point must lie inside this view's visible rect, or the whole subtree is ignored.
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first because later children are drawn on top of
            // earlier ones.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // Checks strict ancestry, so a view is not within itself. A null view is never within
        // anything.
        for (ViewParent parent = view == null ? null : view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** In a list or scrolling view: it may be scrolled out of the screen. */
    private static boolean inScroller(View view) {
        return inside(view, SCROLLERS);
    }

    private static int items(View list) {
        // A RecyclerView with no adapter counts as empty.
        if (list instanceof RecyclerView) {
            return ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
        }
        // Scrollers that are neither RecyclerView nor AbsListView always count 0, so a ScrollView
        // of zero size passes the empty-list check.
        return list instanceof AbsListView ? ((AbsListView) list).getCount() : 0;
    }

    private static boolean isScroller(Object view) {
        return isType(view, SCROLLERS);
    }

    private static boolean inside(View view, String names) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (isType(parent, names)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isType(Object view, String names) {
        // Walks the superclass chain, so ListView matches "AbsListView" through its parent class.
        // A null value matches nothing.
        for (Class<?> type = view == null ? null : view.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().matches(".*\\.(" + names + ")")) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        if (view == null) {
            return "nothing";
        }
        try {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for a
            // view without an id, and the class name alone is used instead.
            return view.getClass().getSimpleName() + "#" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }
}
