/*
 * Measures one char with the given paint, as a one-char string.
 */
package format.epub.common.utils;

import android.text.TextPaint;

public class TextMeasureUtils {

    public static float getCharWidth(char c, TextPaint paint) {
        return paint.measureText(String.valueOf(c));
    }
}
