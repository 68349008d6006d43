/*
 * Applies one of two bundled asset fonts to a TextView. Each Typeface is loaded on first use and
 * reused afterwards.
 */
package com.jaltelio.QDReader.core.text;

import android.graphics.Typeface;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.AppContext;

public class TextViewUtil {
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;

    public static void applyRegularFont(TextView view) {
        applyRegularFont(view, 0);
    }

    /**
     * Sets the font only when the application context is non-null; otherwise the view keeps its
     * current typeface.
     */
    public static void applyRegularFont(TextView view, int style) {
        if (AppContext.getApplication().getApplicationContext() != null) {
            view.setTypeface(getRegularTypeface(), style);
        }
    }

    public static void applyBoldFont(TextView view) {
        applyBoldFont(view, 0);
    }

    public static void applyBoldFont(TextView view, int style) {
        if (AppContext.getApplication().getApplicationContext() != null) {
            view.setTypeface(getBoldTypeface(), style);
        }
    }

    /**
     * Cached in a static field, so the asset is parsed once per process. createFromAsset throws if
     * the asset path is missing.
     */
    private static Typeface getRegularTypeface() {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(AppContext.getApplication().getAssets(), "fonts/IxlefenFont_Regular.ttf");
        }

        return regularTypeface;
    }

    private static Typeface getBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(AppContext.getApplication().getAssets(), "fonts/SourceHanSerif_Bold.ttf");
        }

        return boldTypeface;
    }
}
