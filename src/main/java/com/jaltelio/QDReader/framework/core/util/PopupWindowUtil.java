/*
 * Dismisses only a popup that is showing; a null or hidden popup is left alone.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.widget.PopupWindow;

import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * Dismisses a popup without letting a window that is already gone (its activity finishing) crash
 * the caller.
 */
public class PopupWindowUtil {

    public static void dismissSafely(PopupWindow popup) {
        if (popup == null || !popup.isShowing()) {
            return;
        }
        try {
            // Catching Exception rather than a narrower type means any runtime failure in dismiss
            // is logged and the caller carries on.
            popup.dismiss();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
