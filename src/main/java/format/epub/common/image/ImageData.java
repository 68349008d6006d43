/*
 * Source of a bitmap scaled to a width and height under a ZLPaintContext scaling type.
 */
package format.epub.common.image;

import android.graphics.Bitmap;

import format.epub.paint.ZLPaintContext;

/**
 * A decoded image that can be drawn at a requested size.
 */
public interface ImageData {

    Bitmap getScaledBitmap(int width, int height, ZLPaintContext.ScalingType type);
}
