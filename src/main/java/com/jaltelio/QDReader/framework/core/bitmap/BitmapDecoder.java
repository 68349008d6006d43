/*
 * Creates or decodes Bitmaps and shares them through ImageCache. Every method first looks up its
 * key and returns the cached bitmap unless it is missing or recycled; otherwise it builds one by
 * cropping, scaling, drawing or decoding, and stores it under that key. Only the key decides a
 * hit, so a later call with the same key but another source or size gets the first bitmap back.
 * The five methods that build from a source or from dimensions print an OutOfMemoryError instead
 * of throwing it.
 */
package com.jaltelio.QDReader.framework.core.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.InputStream;

public class BitmapDecoder {
    /**
     * Returns null for a non-positive size or a null or recycled source before the cache is read.
     * The region must lie inside source, or createBitmap throws IllegalArgumentException, which is
     * not caught. For a whole-bitmap region with an identity matrix and an immutable source,
     * Android returns source itself, and that object gets cached.
     */
    public static Bitmap cropBitmapWithMatrix(String imageUrl, Bitmap source, int x,
                                              int y, int width, int height, Matrix m, boolean filter) {
        if (width <= 0 || height <= 0 || source == null || source.isRecycled()) {
            return null;
        }
        Bitmap newImage = ImageCache.get(imageUrl);
        if (newImage == null || newImage.isRecycled()) {
            try {
                newImage = Bitmap.createBitmap(source, x, y, width, height, m, filter);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (newImage == null) {
                return null;
            }
            ImageCache.put(imageUrl, newImage);
        }
        return newImage;
    }

    /**
     * Same flow without a transform. For example, x 10, y 20, width 100, height 50 copies the
     * 100x50 block whose top-left pixel is (10,20).
     */
    public static Bitmap cropBitmap(String imageUrl, Bitmap source, int x,
                                    int y, int width, int height) {
        if (width <= 0 || height <= 0 || source == null || source.isRecycled()) {
            return null;
        }
        Bitmap newImage = ImageCache.get(imageUrl);
        if (newImage == null || newImage.isRecycled()) {
            try {
                newImage = Bitmap.createBitmap(source, x, y, width, height);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (newImage == null) {
                return null;
            }
            ImageCache.put(imageUrl, newImage);
        }
        return newImage;
    }

    /**
     * The new bitmap is blank and mutable, for callers to draw into. On a cache hit the same
     * object comes back with whatever was drawn on it before.
     */
    public static Bitmap createEmptyBitmap(String imageUrl, int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap newImage = ImageCache.get(imageUrl);
        if (newImage == null || newImage.isRecycled()) {
            try {
                newImage = Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (newImage == null) {
                return null;
            }
            ImageCache.put(imageUrl, newImage);
        }
        return newImage;
    }

    /**
     * Reads the whole file into memory through FileUtil.readBytes and decodes the bytes; a failed
     * read returns null. The key is keyUrl, not bitmapPath, so different paths under one key share
     * a bitmap.
     */
    public static Bitmap loadEncodedBitmap(Context context, String keyUrl, String bitmapPath, int dstWidth, int dstHeight) {
        Bitmap bitmap = ImageCache.get(keyUrl);
        if (bitmap == null || bitmap.isRecycled()) {
            byte[] vals = FileUtil.readBytes(context, bitmapPath);
            if (vals == null) {
                return null;
            }
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.outWidth = dstWidth;
            bfOptions.outHeight = dstHeight;
            bitmap = BitmapFactory.decodeByteArray(vals, 0, vals.length, bfOptions);
            ImageCache.put(keyUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Sizes are not checked here. createScaledBitmap throws IllegalArgumentException for a target
     * width or height of zero or less, and that is not caught.
     */
    public static Bitmap scaleBitmap(String imageUrl, Bitmap source, int dstWidth, int dstHeight, boolean filter) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap newImage = ImageCache.get(imageUrl);
        if (newImage == null || newImage.isRecycled()) {
            try {
                newImage = Bitmap.createScaledBitmap(source, dstWidth, dstHeight, filter);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (newImage == null) {
                return null;
            }
            ImageCache.put(imageUrl, newImage);
        }
        return newImage;
    }

    /**
     * The output is radius by radius pixels in ARGB_8888, and the circle drawn has radius radius /
     * 2 in integer math. For example, radius 100 scales the source to 100x100 and keeps a disc of
     * radius 50 centred at (50,50); outside it the pixels stay transparent.
     */
    public static Bitmap createCircleBitmap(String imageUrl, Bitmap source, int radius, boolean filter) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap destImage = ImageCache.get(imageUrl);
        if (destImage == null || destImage.isRecycled()) {
            ImageCache.remove(imageUrl);
            try {
                Bitmap newImage = Bitmap.createScaledBitmap(source, radius, radius, filter);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                destImage = Bitmap.createBitmap(radius, radius,
                        Bitmap.Config.ARGB_8888);
                // Draw a circle first, then keep only the scaled image's pixels inside it.
                Canvas canvas = new Canvas(destImage);
                canvas.drawCircle(radius / 2, radius / 2, radius / 2, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(newImage, 0, 0, paint);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (destImage == null) {
                return null;
            }
            ImageCache.put(imageUrl, destImage);
        }
        return destImage;
    }

    public static Bitmap loadResourceBitmap(
            Resources resources, String keyUrl, int resourceId) {

        Bitmap bitmap = ImageCache.get(keyUrl);
        if (bitmap == null || bitmap.isRecycled()) {

            bitmap = BitmapFactory.decodeResource(resources, resourceId);
            if (bitmap == null) {
                return null;
            }
            ImageCache.put(keyUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Decodes from the stream's current position and does not close the stream. A stream that has
     * been read cannot be decoded again, so a later miss for this key needs a fresh stream.
     */
    public static Bitmap loadStreamBitmap(
            Resources resources, String keyUrl, InputStream stream, BitmapFactory.Options options) {

        Bitmap bitmap = ImageCache.get(keyUrl);
        if (bitmap == null || bitmap.isRecycled()) {

            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return null;
            }
            ImageCache.put(keyUrl, bitmap);
        }
        return bitmap;
    }

    /**
     * Keyed by the path itself. A missing or undecodable file gives null, and nothing is cached.
     */
    public static Bitmap loadFileSized(String bitmapPath, int dstWidth, int dstHeight) {
        Bitmap bitmap = ImageCache.get(bitmapPath);
        if (bitmap == null || bitmap.isRecycled()) {

            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.outWidth = dstWidth;
            bfOptions.outHeight = dstHeight;
            bitmap = BitmapFactory.decodeFile(bitmapPath, bfOptions);
            if (bitmap == null) {
                return null;
            }
            ImageCache.put(bitmapPath, bitmap);
        }
        return bitmap;
    }

    /**
     * The options come from the caller, for example an inSampleSize from
     * ImageUrlUtil.calculateInSampleSize, and take no part in the key. A path cached at one sample
     * size is therefore returned for any later options.
     */
    public static Bitmap loadFileWithOptions(String bitmapPath, BitmapFactory.Options options) {
        Bitmap bitmap = ImageCache.get(bitmapPath);
        if (bitmap == null || bitmap.isRecycled()) {
            // Removing the entry first means a failed decode leaves no recycled bitmap under this
            // path.
            ImageCache.remove(bitmapPath);
            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            if (bitmap == null) {
                return null;
            }
            ImageCache.put(bitmapPath, bitmap);
        }
        return bitmap;
    }

}
