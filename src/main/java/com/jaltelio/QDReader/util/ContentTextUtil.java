/*
 * Converts server HTML to a Spanned and flattens line breaks into single spaces for one-paragraph
 * previews.
 */
package com.jaltelio.QDReader.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Content of reviews and posts for list rows: the server's HTML turned into text, and the line
 * breaks turned into spaces so that the preview fills its lines. Emoji tags stay for the text view.
 */
public class ContentTextUtil {

    public static Spanned parse(String html) {
        return Html.fromHtml(html);
    }

    public static CharSequence format(CharSequence text) {
        // Any run of CR and LF becomes one space, so "a\r\n\r\nb" gives "a b"; the result is a
        // plain String, so spans of a Spanned input are dropped.
        return text.toString().replaceAll("[\\r\\n]+", " ").trim();
    }
}
