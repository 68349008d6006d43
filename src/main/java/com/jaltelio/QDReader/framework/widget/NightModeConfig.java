/*
 * Supplies night mode state, night mask visibility and mask color to ThemeManager.
 */
package com.jaltelio.QDReader.framework.widget;

public interface NightModeConfig {

	boolean isNightMode();

	boolean isNightVisible();

	int getNightColor();

}
