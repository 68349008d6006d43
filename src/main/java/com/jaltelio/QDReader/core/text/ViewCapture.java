/*
 * Renders the view onto a new ARGB_8888 bitmap, hands it to FileUtil.saveBitmap, and recycles it
 * whatever the result.
 */
package com.jaltelio.QDReader.core.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltelio.QDReader.framework.core.file.FileUtil;

/**
 * Draws a laid-out view into a bitmap and saves it as an image file.
 */
public class ViewCapture {

    /** false when the view is missing or has no size, or the file can't be written */
    public static boolean saveToFile(View view, String path) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // Four bytes per pixel: a 1080 by 1920 view takes 8294400 bytes while the bitmap is held.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        boolean saved = FileUtil.saveBitmap(bitmap, path);
        bitmap.recycle();
        return saved;
    }
}
