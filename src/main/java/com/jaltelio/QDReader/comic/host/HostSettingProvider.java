/*
 * The host app's night mode, eye-care mode, their mask colours and window type, and the sign-in
 * check and prompt. The comic reader reads its display and login state through this interface.
 */
package com.jaltelio.QDReader.comic.host;

import android.app.Activity;
import android.content.Context;

/**
 * The host app's reading settings and sign-in, as the comic reader uses them.
 */
public interface HostSettingProvider {
    boolean isNightMode();

    void setNightMode(Context context, boolean nightMode);

    boolean isEyeCareMode();

    void setEyeCareMode(boolean eyeCare);

    int getNightMaskColor();

    int getEyeCareMaskColor();

    int getMaskWindowType();

    boolean isLoggedIn(Context context);

    void login(Activity activity);
}
