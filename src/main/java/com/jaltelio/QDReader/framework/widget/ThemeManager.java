/*
 * Holds one process-wide NightModeConfig and FontProvider in static fields and answers theme
 * queries through them, falling back to false, 0 or null while either is unset. A later setter
 * call replaces the earlier one, and passing null restores the fallbacks.
 */
package com.jaltelio.QDReader.framework.widget;

import android.graphics.Typeface;

public class ThemeManager {
	/**
	 * DialogHelper reads this when each dialog's layout is inflated, so it must be set before
	 * dialogs are built to affect them.
	 */
	private static NightModeConfig config;
	private static FontProvider fontProvider;

	public static void setNightModeConfig(NightModeConfig config) {
		ThemeManager.config = config;
	}

	public static void setFontProvider(FontProvider fontProvider) {
		ThemeManager.fontProvider = fontProvider;
	}

	public static boolean isNightMode() {
		return config != null && config.isNightMode();
	}

	public static boolean isNightVisible() {
		return config != null && config.isNightVisible();
	}

	public static int getNightColor() {
		if (config != null) {
			return config.getNightColor();
		} else {
			return 0;
		}
	}

	public static Typeface getTitleTypeface() {
		if (fontProvider != null) {
			return fontProvider.getTitleTypeface();
		} else {
			return null;
		}
	}

	public static Typeface getBodyTypeface() {
		if (fontProvider != null) {
			return fontProvider.getBodyTypeface();
		} else {
			return null;
		}
	}
}
