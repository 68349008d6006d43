/*
 * Decodes an image source into a Bitmap scaled to a requested box and scaling type, and caches the
 * result together with the request that produced it. computeSize predicts the final width and
 * height without keeping pixels. getScaledBitmap decodes, resamples and scales, and reuses the
 * cached bitmap when the same request repeats. Both methods first read the source's pixel bounds
 * through decodeBitmap with inJustDecodeBounds and keep them in originalWidth and originalHeight.
 * Subclasses supply decodeBitmap and saveToFile; recycle frees the bitmap and resets the
 * remembered request so the next call decodes again.
 */
package format.epub.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextPaint;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.epubengine.setting.ReadSettingHelper;

import format.epub.EpubPaths;
import format.epub.common.image.ImageData;
import format.epub.common.utils.TextMeasureUtils;
import format.epub.paint.ZLPaintContext;

import java.io.File;

public abstract class ScaledImage implements ImageData {
    /**
     * Source pixel size, filled by the first bounds-only decode. A value of zero or less means it
     * has not been read yet, so the bounds pass runs again.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Width, height and type of the request that produced the cached bitmap; -1 and OriginalSize
     * mark that no scaled bitmap is held.
     */
    private int requestedWidth = -1;
    private int requestedHeight = -1;
    private ZLPaintContext.ScalingType scalingType =
            ZLPaintContext.ScalingType.OriginalSize;
    /**
     * Current cached bitmap. It may be replaced by a scaled copy, is freed by recycle (also when
     * BitmapCache evicts), and is returned directly by getBitmap.
     */
    protected Bitmap bitmap;

    protected ScaledImage() {
    }

    /**
     * ScaledImage calls this once with inJustDecodeBounds to get the source size and again to get
     * the pixels, so each call must read the source from its start.
     */
    protected abstract Bitmap decodeBitmap(BitmapFactory.Options options);

    /**
     * Writes the source to the given path and returns that file, or null on failure.
     */
    protected abstract File saveToFile(String string);

    /**
     * Always passes the same temporary path, so every call overwrites one shared file and a
     * returned File reflects only the latest write.
     */
    public synchronized File getCacheFile() {
        return saveToFile(EpubPaths.IMAGE_TEMP_FILE);
    }

    /**
     * Returns the {width, height} expected from getScaledBitmap for the same arguments, or null
     * when a scaled type is asked for with a zero dimension. An OutOfMemoryError during the bounds
     * pass is logged and leaves the array as {0, 0}.
     */
    public synchronized int[] computeSize(int width, int height, ZLPaintContext.ScalingType type) {
        int[] size = null;
        if (type != ZLPaintContext.ScalingType.OriginalSize && (width == 0 || height == 0)) {
            // 目标尺寸为 0 时无法计算，返回 null
        } else {
            int realWidth;
            int realHeight;
            size = new int[2];
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds pass decodes no pixels and only fills outWidth and outHeight, so it
                // runs once per instance as long as originalWidth stays positive.
                if (originalWidth <= 0) {
                    options.inJustDecodeBounds = true;
                    decodeBitmap(options);
                    originalWidth = options.outWidth;
                    originalHeight = options.outHeight;
                }
                int sampleSize = 1;
                options.inJustDecodeBounds = false;
                // Finds the smallest factor k with both sides within k times the target, then
                // steps back one, giving the largest whole divisor that still leaves one side
                // above the target. Example: 1000x800 into 300x300 stops at k = 4 (800 ≤ 1200,
                // 1000 ≤ 1200) and yields 3, so the real size becomes 333x266.
                if (type == ZLPaintContext.ScalingType.IntegerCoefficient) {
                    while (originalHeight > sampleSize * height
                            || originalWidth > sampleSize * width) {
                        sampleSize += 1;
                    }
                    sampleSize -= 1;
                }
                // An image already inside the box ends the loop at k = 1, giving 0 here; the
                // factor is raised to 1 for the divisions below, and BitmapFactory treats sample
                // sizes below 1 as 1.
                options.inSampleSize = sampleSize;
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                // Sizes after whole-factor resampling; for every type except IntegerCoefficient
                // the factor is 1, so these equal the source size.
                realWidth = originalWidth / sampleSize;
                realHeight = originalHeight / sampleSize;
                switch (type) {
                    case OriginalSize:
                        height = realHeight;
                        width = realWidth;
                        break;
                    // Keeps the requested width and derives the height from the aspect ratio; for
                    // example, 400x300 at width 200 gives height 150. A zero-sized source falls
                    // back to its own size, as in the other cases.
                    case SCALEWIDTH:/*调整图片宽度*/
                        if (!(realWidth <= 0 || realHeight <= 0)) {
                            height = (int) ((((float) width) / ((float) realWidth)) * ((float) realHeight));
                            break;
                        }
                        width = realWidth;
                        height = realHeight;
                        break;
                    // Mirror of SCALEWIDTH: keeps the requested height and derives the width.
                    case SCALEHEIGHT:
                        if (!(realWidth <= 0 || realHeight <= 0)) {
                            width = (int) ((((float) height) / ((float) realHeight)) * ((float) realWidth));
                            break;
                        }
                        width = realWidth;
                        height = realHeight;
                        break;
                    // Uses the requested box unchanged, stretching the image to it; only a
                    // zero-sized source keeps its own size.
                    case SCALEWH:
                        if (realWidth <= 0 || realHeight <= 0) {
                            width = realWidth;
                            height = realHeight;
                            break;
                        }
                        break;
                    // Fits the whole image inside the box. In screen mode 0 it first fits the
                    // width and switches to fitting the height if that overflows; otherwise it
                    // starts from the height. Example: 400x300 into 1080x1920 in mode 0 gives
                    // height 810 at width 1080; in the other mode the height-fitted width of 2560
                    // overflows, so the height becomes 810 and the width stays 1080.
                    case FULLSCREEN:
                        if (realWidth <= 0 || realHeight <= 0) {
                            width = realWidth;
                            height = realHeight;
                            break;
                        } else if (ScreenUtil.getScreenMode() == 0) {
                            int fitHeight = scaleUp(width, realWidth, realHeight);
                            if (fitHeight > height) {
                                width = scaleDown(height, realWidth, realHeight);
                                break;
                            }
                            height = fitHeight;
                            break;
                        } else {
                            int fitWidth = scaleDown(height, realWidth, realHeight);
                            if (fitWidth > width) {
                                height = scaleUp(width, realWidth, realHeight);
                                break;
                            }
                            width = fitWidth;
                            break;
                        }
                    // Only shrinks: a source inside the box, or matching the box in either
                    // dimension, keeps its size. Otherwise cross-multiplying finds the side that
                    // overflows more and pins it to the box. Example: 800x600 into 400x400
                    // compares 320000 with 240000 and gives 400x300.
                    case FitMaximum:
                        if (realWidth <= 0 || realHeight <= 0 || realWidth == width
                                || realHeight == height || realWidth <= width
                                && realHeight <= height) {
                            width = realWidth;
                            height = realHeight;
                            break;
                        }
                        if (realWidth * height > realHeight * width) {
                            height = Math.max(1, (realHeight * width) / realWidth);
                            break;
                        }
                        width = Math.max(1, (realWidth * height) / realHeight);
                        break;
                    // Applies the same shrink as FitMaximum to the resampled size, so the 333x266
                    // above into 300x300 becomes 300x239. A minimum width of one character at the
                    // current reading text size follows.
                    case IntegerCoefficient:
                        if (realWidth <= 0 || realHeight <= 0
                                || realWidth <= width && realHeight <= height) {
                            width = realWidth;
                            height = realHeight;
                        } else {
                            if (realWidth * height > realHeight * width) {
                                height = Math.max(1, (realHeight * width) / realWidth);
                            } else {
                                width = Math.max(1, (realWidth * height) / realHeight);
                            }
                        }
                        // 宽度不足一个汉字时按比例放大到一个汉字宽
                        TextPaint textPaint = new TextPaint();
                        textPaint.setTextSize(ReadSettingHelper.getSettingValue());
                        int fontWidth = (int) TextMeasureUtils.getCharWidth('中', textPaint);
                        // Example: width 10 with a character width of 40 and height 15 becomes
                        // 40x60, keeping the ratio.
                        if (width < fontWidth) {
                            height = (int) ((((float) fontWidth) / ((float) width))
                                    * ((float) height));
                            width = fontWidth;
                        }
                        break;
                    // Any type without its own case, FILLSCREEN included, reports the resampled
                    // size unchanged.
                    default:
                        width = realWidth;
                        height = realHeight;
                        break;
                }
                size[0] = width;
                size[1] = height;
            } catch (OutOfMemoryError outOfMemoryError) {
                System.gc();
                Logger.e("OutOfMemoryError", "" + outOfMemoryError);
            }
        }
        return size;
    }

    /**
     * Given a width, returns the matching height for an imageWidth-by-imageHeight image; scaleDown
     * does the reverse, from height to width. Both truncate toward zero.
     */
    private static int scaleUp(int width, float imageWidth, float imageHeight) {
        return (int) ((((float) width) / imageWidth) * imageHeight);
    }

    private static int scaleDown(int height, float imageWidth, float imageHeight) {
        return (int) ((((float) height) / imageHeight) * imageWidth);
    }

    /**
     * Returns the cached bitmap when the request matches the last one and it is still live.
     * Otherwise it frees the old bitmap, decodes again with the same whole-factor resampling as
     * computeSize, then scales to the type's target. Null comes back for a scaled type with a zero
     * dimension, when decoding fails, or after an OutOfMemoryError that left no bitmap.
     */
    public synchronized Bitmap getScaledBitmap(int width, int height, ZLPaintContext.ScalingType type) {
        Bitmap bitmap = null;
        if (type == ZLPaintContext.ScalingType.OriginalSize || width != 0 && height != 0) {
            boolean wasRecycled = false;
            // A bitmap recycled elsewhere is dropped here, so it is neither drawn nor recycled
            // twice, and a fresh decode is forced.
            if (this.bitmap != null && this.bitmap.isRecycled()) {
                this.bitmap = null;
                wasRecycled = true;
            }
            if (wasRecycled || this.bitmap == null
                    || width != requestedWidth
                    || height != requestedHeight
                    || type != scalingType) {
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
                try {
                    int sampleSize = 1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Same one-time bounds pass as in computeSize; the loop below then picks the
                    // same sample factor for the same arguments.
                    if (this.originalWidth <= 0) {
                        options.inJustDecodeBounds = true;
                        decodeBitmap(options);
                        originalWidth = options.outWidth;
                        originalHeight = options.outHeight;
                    }
                    options.inJustDecodeBounds = false;
                    if (type == ZLPaintContext.ScalingType.IntegerCoefficient) {
                        while (originalHeight > sampleSize * height
                                || originalWidth > sampleSize * width) {
                            sampleSize += 1;
                        }
                        sampleSize -= 1;
                    }
                    options.inSampleSize = sampleSize;
                    options.inInputShareable = true;
                    options.inPurgeable = true;

                    this.bitmap = decodeBitmap(options);

                    // A failed decode skips scaling and leaves the remembered request unchanged;
                    // the null bitmap makes the next call try again.
                    if (this.bitmap != null && !this.bitmap.isRecycled()) {
                        int realWidth;
                        int realHeight;
                        float sx;
                        switch (type) {
                            // Scales both axes by width divided by the bitmap width, so the result
                            // has about the requested width, with the height following the ratio.
                            case SCALEWIDTH:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0) {
                                    sx = ((float) width) / ((float) realWidth);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(sx, sx);
                                    Bitmap scaledBitmap =
                                            Bitmap.createBitmap(this.bitmap, 0, 0, realWidth, realHeight,
                                                    matrix, true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // As in SCALEWIDTH, but the factor comes from the requested height.
                            case SCALEHEIGHT:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0) {
                                    sx = ((float) height) / ((float) realHeight);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(sx, sx);
                                    Bitmap scaledBitmap =
                                            Bitmap.createBitmap(this.bitmap, 0, 0, realWidth, realHeight,
                                                    matrix, true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // Stretches to exactly width x height, ignoring the aspect ratio.
                            case SCALEWH:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0) {
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, width, height,
                                            true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // Picks a target width that keeps the whole image inside the box. In
                            // screen mode 0 that is the full width, unless the matching height
                            // overflows, in which case it is the height-fitted width. In the other
                            // mode it is the height-fitted width, capped at the box width. One
                            // factor then scales both axes.
                            case FULLSCREEN:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0) {
                                    int targetWidth;
                                    if (ScreenUtil.getScreenMode() == 0) {
                                        if (scaleUp(width, realWidth, realHeight) > height) {
                                            targetWidth = scaleDown(height, realWidth, realHeight);
                                        } else {
                                            targetWidth = width;
                                        }
                                    } else {
                                        targetWidth = scaleDown(height, realWidth, realHeight);
                                        if (targetWidth > width) {
                                            scaleUp(width, realWidth, realHeight);
                                            targetWidth = width;
                                        }
                                    }
                                    sx = ((float) targetWidth) / ((float) realWidth);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(sx, sx);
                                    Bitmap scaledBitmap =
                                            Bitmap.createBitmap(this.bitmap, 0, 0, realWidth, realHeight,
                                                    matrix, true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // Shrinks to fit only when neither side already matches and at least
                            // one side overflows, the same rule computeSize uses, with the
                            // overflowing side pinned to the box.
                            case FitMaximum:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0
                                        && realWidth != width && realHeight != height
                                        && (realWidth > width || realHeight > height)) {
                                    int targetWidth;
                                    int targetHeight;
                                    if (realWidth * height > realHeight * width) {
                                        targetHeight = Math.max(1, (realHeight * width) / realWidth);
                                        targetWidth = width;
                                    } else {
                                        targetWidth = Math.max(1, (realWidth * height) / realHeight);
                                        targetHeight = height;
                                    }
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, targetWidth,
                                            targetHeight, true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // After resampling, a bitmap still larger than the box is scaled down
                            // to fit and returned at once; the one-character minimum width below
                            // applies only when no shrink was needed.
                            case IntegerCoefficient:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0
                                        && (realWidth > width || realHeight > height)) {
                                    int targetWidth;
                                    int targetHeight;
                                    if (realWidth * height > realHeight * width) {
                                        targetHeight = Math.max(1, (realHeight * width) / realWidth);
                                        targetWidth = width;
                                    } else {
                                        targetWidth = Math.max(1, (realWidth * height) / realHeight);
                                        targetHeight = height;
                                    }
                                    Bitmap scaledBitmap =
                                            Bitmap.createScaledBitmap(this.bitmap, targetWidth, targetHeight,
                                                    true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                    break;
                                }
                                // 宽度不足一个汉字时按比例放大到一个汉字宽
                                TextPaint textPaint = new TextPaint();
                                textPaint.setTextSize(ReadSettingHelper.getSettingValue());
                                int gridSize = (int) TextMeasureUtils.getCharWidth('中', textPaint);
                                if (realWidth < gridSize) {
                                    Bitmap scaledBitmap =
                                            Bitmap.createScaledBitmap(this.bitmap, gridSize,
                                                    (int) ((((float) gridSize) / ((float) realWidth))
                                                            * ((float) realHeight)),
                                                    true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            // Scales both axes so the width matches the box; the height follows
                            // the ratio and may exceed the box height.
                            case FILLSCREEN:
                                realWidth = this.bitmap.getWidth();
                                realHeight = this.bitmap.getHeight();
                                if (realWidth > 0 && realHeight > 0) {
                                    sx = ((float) width) / ((float) realWidth);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(sx, sx);
                                    Bitmap scaledBitmap =
                                            Bitmap.createBitmap(this.bitmap, 0, 0, realWidth, realHeight,
                                                    matrix, true);
                                    if (scaledBitmap != null) {
                                        this.bitmap = scaledBitmap;
                                    }
                                }
                                break;
                            case OriginalSize:
                            default:
                                break;
                        }
                        // Recorded only after a successful decode, so a later call with the same
                        // arguments reuses this bitmap instead of decoding again.
                        requestedWidth = width;
                        requestedHeight = height;
                        scalingType = type;
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    Logger.e("OutOfMemoryError", "" + outOfMemoryError);
                }
            }
            bitmap = this.bitmap;
        }
        return bitmap;
    }

    /**
     * Does nothing when no live bitmap is held. Otherwise it frees the bitmap and clears the
     * remembered request so the next getScaledBitmap decodes anew; BitmapCache calls this when
     * evicting or clearing.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            requestedWidth = -1;
            requestedHeight = -1;
            scalingType = ZLPaintContext.ScalingType.OriginalSize;
        }
    }

    public static void initStatic() {
    }

    /**
     * Returns the cached bitmap as it is: null before any decode and after recycle.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
