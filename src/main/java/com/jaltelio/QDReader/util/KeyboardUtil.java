/*
 * Wraps InputMethodManager to show the keyboard for an EditText, hide it for an EditText or any
 * view, and test whether a touch lands outside the focused EditText, which an activity can use to
 * decide when to hide. The methods return quietly on null arguments or a missing input service.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtil {

    public static void showKeyboard(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        // The view is made focusable and given focus first because the input method shows only for
        // the focused view; SHOW_IMPLICIT is a request the system may decline.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideEditTextKeyboard(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        // Focus is cleared before hiding so the field does not keep the cursor; hiding uses the
        // window token, which the view has only while attached.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard of the given view, or of the activity's focused view when the view is
     * null.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // With a null view and nothing focused there is no token, and nothing happens.
        View target = view != null ? view : activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * True when the focused view is an EditText and the touch falls outside its bounds on screen.
     */
    public static boolean isTouchOutsideEditText(View focused, MotionEvent event) {
        if (!(focused instanceof EditText) || event == null) {
            return false;
        }
        // The bounds come from the view's window position while the touch uses getX and getY, so
        // the event must be in the same window coordinates, as in an activity's
        // dispatchTouchEvent. Example: an EditText at (40, 300) sized 200 by 80; touch (100, 350)
        // is inside and gives false, touch (100, 400) is below 380 and gives true; points on the
        // border count as inside.
        int[] location = new int[2];
        focused.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return event.getX() < left || event.getX() > left + focused.getWidth()
                || event.getY() < top || event.getY() > top + focused.getHeight();
    }
}
