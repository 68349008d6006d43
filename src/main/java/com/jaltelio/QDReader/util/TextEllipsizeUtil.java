/*
 * Cuts display text to a pixel width with a trailing ellipsis, through one shared instance that is
 * created on first request.
 */
package com.jaltelio.QDReader.util;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shortens a text to the width available in a TextView, ending it with an ellipsis.
 */
public class TextEllipsizeUtil {
    private static TextEllipsizeUtil instance;

    /**
     * Lazy singleton; synchronized so two threads asking at once never get two instances.
     */
    public static synchronized TextEllipsizeUtil getInstance() {
        if (instance == null) {
            instance = new TextEllipsizeUtil();
        }
        return instance;
    }

    /**
     * Fits the text into the given width, measured with the view's paint; a null text gives "".
     */
    public String ellipsize(int width, String text, TextView textView) {
        if (text == null) {
            return "";
        }
        // With no view to measure with, or no positive width, the text is returned whole.
        if (textView == null || width <= 0) {
            return text;
        }
        return TextUtils.ellipsize(text, textView.getPaint(), width, TextUtils.TruncateAt.END).toString();
    }
}
