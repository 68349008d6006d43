/*
 * Finds text the way a user sees it. A root or detached view is laid out and drawn on a fixed 720
 * by 1280 screen. The tree is then walked, keeping only visible views whose screen rectangle
 * overlaps what their parents show. shows polls that search through AppRun.waitFor. tap climbs
 * from the found text to a clickable ancestor or a list row, then idles the app.
 */
package com.jaltelio.QDReader.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.AppRun;

/** Test helper for the store, book and comment screens: finds what a user sees and taps it. */
final class StoreViews {
    private StoreViews() {
    }

    /** The view on screen whose text contains {@code text} (a TextView), or null. */
    static TextView text(View root, String text) {
        // Only a root or a detached view is measured and laid out here; a view inside a hierarchy
        // keeps the size its parents gave it.
        if (root.getParent() == null || root.getRootView() == root) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            // Drawing runs what moves on draw, such as a pager's scroll to the chosen page.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        return find(root, text, new android.graphics.Rect(0, 0, 720, 1280), 0, 0);
    }

    /** Looks through the views that show inside {@code clip}, the part of the screen their parent shows. */
    private static TextView find(View view, String text, android.graphics.Rect clip, int x, int y) {
        // x and y are the view's left and top on screen, so bounds is its screen rectangle;
        // intersect cuts it to the visible part, which becomes the clip for the children.
        android.graphics.Rect bounds = new android.graphics.Rect(x, y, x + view.getWidth(), y + view.getHeight());
        if (view.getVisibility() != View.VISIBLE || !bounds.intersect(clip)) {
            return null;
        }
        // The search is depth-first in child order, so when several views hold the text the
        // earliest one in the tree is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A child's screen position is the parent's, plus its layout offset and
                // translation, less the parent's scroll. For example, a pager scrolled to x 720
                // puts its second page, laid out at left 720, at screen x 0, inside the clip.
                TextView found = find(child, text, bounds,
                        x + child.getLeft() - view.getScrollX() + (int) child.getTranslationX(),
                        y + child.getTop() - view.getScrollY() + (int) child.getTranslationY());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text; returns whether it did. */
    static boolean shows(android.app.Activity activity, String text) {
        return AppRun.waitFor(() -> text(activity.getWindow().getDecorView(), text) != null);
    }

    /** Taps the shown text, or the nearest clickable view holding it, and lets the app react. */
    static void tap(android.app.Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        // Stops at the first clickable view. If no ancestor is clickable, it stops at the root,
        // which then gets the click.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                // A row of a list or grid: the list reports the tap on it.
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppRun.idle();
                return;
            }
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        AppRun.idle();
    }
}
