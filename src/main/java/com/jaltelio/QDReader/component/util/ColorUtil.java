/*
 * Static helpers on packed ARGB ints, read through android.graphics.Color; nothing is kept between
 * calls.
 */
package com.jaltelio.QDReader.component.util;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * Whether dark text reads well on the colour, by its perceived brightness.
     */
    public static boolean isLightColor(int color) {
        // Alpha is ignored. Yellow (255,255,0) gives about 76 + 150 = 226, which is light; pure
        // red gives about 76, which is dark.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 160;
    }

    public static boolean isDarkColor(int color) {
        return !isLightColor(color);
    }

    /**
     * The colour seen when the second colour is laid over the first, both with their alpha.
     */
    public static int mixColors(int bottom, int top) {
        float topAlpha = Color.alpha(top) / 255f;
        float bottomAlpha = Color.alpha(bottom) / 255f;
        // Source-over compositing: an opaque bottom under a half-transparent top gives alpha 0.5 +
        // 1 × 0.5 = 1.
        float alpha = topAlpha + bottomAlpha * (1 - topAlpha);
        if (alpha == 0) {
            // Both colours are fully transparent: returns transparent black and avoids dividing by
            // zero.
            return 0;
        }
        // Each channel is weighted by its share of the alpha and divided by the result alpha; the
        // int cast truncates, so 127.9 becomes 127.
        int red = (int) ((Color.red(top) * topAlpha + Color.red(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        int green = (int) ((Color.green(top) * topAlpha + Color.green(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        int blue = (int) ((Color.blue(top) * topAlpha + Color.blue(bottom) * bottomAlpha * (1 - topAlpha)) / alpha);
        return Color.argb((int) (alpha * 255), red, green, blue);
    }
}
