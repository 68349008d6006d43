/*
 * Supplies the typefaces ThemeManager hands out for titles and body text.
 */
package com.jaltelio.QDReader.framework.widget;

import android.graphics.Typeface;

public interface FontProvider {

	Typeface getTitleTypeface();

	Typeface getBodyTypeface();
}
