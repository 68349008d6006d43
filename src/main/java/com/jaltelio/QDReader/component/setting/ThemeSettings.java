/*
 * Stores the theme choices (day or night mode, and the eye-protection filter with its alpha and
 * blue strengths) as string settings in QDConfig, and derives the filter's overlay color from
 * them. Night mode and eye protection are kept mutually exclusive because each setter switches the
 * other off. Only setNightMode sends the theme-switch broadcast, so turning eye protection on
 * sends one only when it forces night mode off.
 */
package com.jaltelio.QDReader.component.setting;

import android.content.Intent;

import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * 管理主题(日间模式、夜间模式、护眼模式)
 */
public class ThemeSettings {

    /**
     * 0 日间模式 1 夜间模式
     */
    public static int getNightMode() {
        // The value is stored as a string; a stored value that is not an integer makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt(QDConfig.getInstance().GetSetting("SettingIsNight", "0"));
    }

    public static void setNightMode(int res) {
        QDConfig.getInstance().SetSetting("SettingIsNight", res + "");
        // night mode and eye protection exclude each other
        if (res == 1 && getEyeProtection() == 1) {
            setEyeProtection(0);
        }
        Intent intent = new Intent("com.jaltelio.QDReader.ACTION_SWITCH_THEME");
        AppContext.getContext().getApplicationContext().sendBroadcast(intent);
    }


    /**
     * 0 关闭 1 开启
     */
    public static int getEyeProtection() {
        return Integer.parseInt(QDConfig.getInstance().GetSetting("SettingIsEyeProtection", "0"));
    }

    public static void setEyeProtection(int res) {
        QDConfig.getInstance().SetSetting("SettingIsEyeProtection", String.valueOf(res));
        // night mode and eye protection exclude each other
        if (res == 1 && getNightMode() == 1) {
            setNightMode(0);
        }
    }

    public static void setEyeProtectAlpha(int alphaValue) {
        QDConfig.getInstance().SetSetting("SettingEyeProAlphaValue", String.valueOf(alphaValue));
    }

    public static void setEyeProtectBlue(int blueValue) {
        QDConfig.getInstance().SetSetting("SettingEyeProBlueValue", String.valueOf(blueValue));
    }

    public static int getEyeProtectColor() {
        return 0x7f000000;
    }

    public static int getEyeProtectOverlayColor() {
        // Both stored values are percentages; Integer.valueOf throws on non-numeric text.
        float alpha = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingEyeProAlphaValue", "5")) / 100f;
        float blue = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingEyeProBlueValue", "30")) / 100f;
        // With the defaults, alpha 5 gives 0.05 × 0.5 × 255 = 6.375, truncated to 6, and blue 30
        // gives 0.3 × 0.2 × 255 = 15.3, truncated to 15; & 0xFF keeps each within one byte before
        // it is shifted into the top byte of its color.
        int a = (int) (alpha * 0.5 * 255) & 0xFF;
        int b = (int) (blue * 0.2 * 255) & 0xFF;
        return ColorUtil.mixColors(0x00000000 | (a << 24), 0x00ff7800 | (b << 24));
    }

    public static int getRequestCode() {
        return 1002;
    }
}
