/*
 * Sets the brightness of a single window through its layout attributes and never changes the
 * system setting. On each call the public mode field, 0 by default, chooses between a fixed level
 * and the system value.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen brightness of one activity's window. In mode 0 the window takes the given level
 * (1..255); any other mode hands brightness back to the system setting.
 */
public class BrightnessHelper {
    public int mode;
    private Activity activity;

    public BrightnessHelper(Activity activity) {
        this.activity = activity;
    }

    public void setBrightness(Activity activity, int brightness) {
        // An activity passed to the call takes precedence; the one given to the constructor is the
        // fallback.
        Activity target = activity != null ? activity : this.activity;
        if (target == null || target.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = target.getWindow().getAttributes();
        if (mode == 0) {
            // The level is clamped to 1..255 and then scaled to 0..1: 128 gives about 0.502, and 0
            // becomes 1, about 0.004, so the window never goes fully dark.
            params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        } else {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        target.getWindow().setAttributes(params);
    }
}
