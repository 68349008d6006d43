/*
 * Gives two small View helpers. One renders a view's current drawing into a new bitmap of the
 * view's own size. The other changes the opacity of a view's background drawable. Both do nothing
 * for a null view.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers: drawing a laid-out view into a bitmap, and the alpha of a view's background.
 */
public class ViewUtil {

    /**
     * The view must be measured and laid out; returns null when it has no size.
     */
    public static Bitmap createBitmap(View view) {
        // Width and height are only non-zero after layout, so a view that has not been laid out
        // yields null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel; a 1080 by 1920 view takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * alpha runs from 0 (transparent) to 255 (opaque).
     */
    public static void setBackgroundAlpha(View view, int alpha) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate gives the view its own drawable state, so the alpha change does not spread to
            // other views that share the same drawable.
            background.mutate().setAlpha(alpha);
        }
    }
}
