/*
 * Re-centres a dialog in the space left above the soft keyboard. attach registers a one-shot
 * layout listener on the activity's decor view. On the next global layout it compares the visible
 * window frame with the display height and, if the keyboard takes space, sets the dialog window's
 * y offset. After that the listener removes itself.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class SoftKeyboardAdjuster {

    /**
     * Full display height in pixels, compared with the bottom of the visible frame to detect the
     * keyboard.
     */
    private int screenHeight = 0;

    private View decorView;

    public static void attach(Dialog dialog, Activity activity) {
        // The instance is kept alive only by the listener it registers, so nothing needs to hold
        // the returned object.
        new SoftKeyboardAdjuster(dialog, activity);
    }

    private SoftKeyboardAdjuster(final Dialog dialog, Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The listener removes itself after its first run, so the dialog is adjusted once per
        // attach call, not on every later layout.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustDialogPosition(dialog);
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void adjustDialogPosition(Dialog dailog) {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);

        // The keyboard counts as shown when the visible frame ends above the bottom of the
        // display.
        if (screenHeight - rect.bottom > 0) {
            //键盘弹出，调整位置
            WindowManager.LayoutParams p = dailog.getWindow().getAttributes();
            // This local is the dialog's decor view; it shadows the field, which is the
            // activity's.
            View decorView = dailog.getWindow().getDecorView();
            Log.v("kbd", "UseHeight:" + rect.top + " MeasuredHeight:" + decorView.getMeasuredHeight());
            // Example: a visible height of 600 and a dialog height 400 give y = 100.
            p.y = (rect.bottom - rect.top - decorView.getMeasuredHeight()) / 2 ;
            dailog.getWindow().setAttributes(p);
        }
    }
}
